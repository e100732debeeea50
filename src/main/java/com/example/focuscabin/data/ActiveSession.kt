/*
 * Times a focus session, leaving out finished pauses and any pause still open at now.
 */
package com.example.focuscabin.data

// ---------- 进行中专注（支持暂停/继续）----------
data class ActiveSession(
    val startWall: Long,
    val pausedTotalMs: Long,
    val pauseStartWall: Long,
    val targetMin: Int,
    val mode: String,
    val running: Boolean
) {
    fun elapsedMs(now: Long): Long {
        // Example: startWall 0, pausedTotalMs 60000, pause began at 300000 and now is 400000, so
        // elapsed is 240000 ms.
        val current = if (running) 0L else (now - pauseStartWall).coerceAtLeast(0L)
        return (now - startWall - pausedTotalMs - current).coerceAtLeast(0L)
    }

    fun remainingMs(now: Long): Long = (targetMin * 60_000L - elapsedMs(now)).coerceAtLeast(0L)
}
