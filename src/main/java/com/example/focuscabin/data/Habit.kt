package com.example.focuscabin.data

/** Привычка-нить: не цель, а связка, за которой смотришь глазами дней. */
data class Habit(
    val id: String,
    val name: String,
    val emoji: String,         // "🌿"
    val targetPerWeek: Int,    // сколько раз хочешь видеть её в неделю
    val createdAt: Long,
    val done: Set<String> = emptySet(),   // отметки выполнения как dayKey
)
