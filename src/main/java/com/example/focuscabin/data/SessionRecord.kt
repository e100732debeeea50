package com.example.focuscabin.data

/** One finished or abandoned focus session; id is the wall time it was recorded at. */
data class SessionRecord(
    val id: Long,
    val startWall: Long,
    val endWall: Long,
    val minutes: Int,
    val mode: String = FocusMode.COUNTDOWN,
    val completed: Boolean = true,
)
