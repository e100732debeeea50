/*
 * Holds the fixed catalogue of achievements and works out which ids a user's data unlocks.
 * evaluate only computes and returns the set; it stores nothing.
 */
package com.example.focuscabin.data

import java.util.Calendar

object Achievements {
    val ALL = listOf(
        Achievement("first", "第一次进舱", "完成 1 次专注", 0),
        Achievement("h1", "热身", "累计专注满 1 小时", 1),
        Achievement("h10", "渐入佳境", "累计专注满 10 小时", 2),
        Achievement("h50", "深海潜行", "累计专注满 50 小时", 5),
        Achievement("streak7", "七日不断", "连续 7 天有专注记录", 3),
        Achievement("night", "夜航者", "在 22:00 后开始一次专注", 3),
        Achievement("early", "晨光", "在 07:00 前开始一次专注", 4),
        Achievement("long", "深度一小时", "单次专注达到 60 分钟", 1),
        Achievement("habit7", "习惯成形", "任一习惯连续打卡 7 天", 4)
    )

    fun find(id: String) = ALL.find { it.id == id }

    /**
     * Minute totals count every session, completed or not, and only first requires a completed
     * session. Example: 650 total minutes unlocks h1 and h10 but not h50.
     */
    fun evaluate(data: AppData): Set<String> {
        val u = mutableSetOf<String>()
        val done = data.sessions.filter { it.completed }
        if (done.any()) u += "first"
        val totalMin = data.sessions.sumOf { it.minutes }
        if (totalMin >= 60) u += "h1"
        if (totalMin >= 600) u += "h10"
        if (totalMin >= 3000) u += "h50"
        if (CabinStats.longestStreak(data) >= 7) u += "streak7"
        for (s in data.sessions) {
            val c = Calendar.getInstance().apply { timeInMillis = s.startWall }
            val h = c.get(Calendar.HOUR_OF_DAY)
            // Night covers local start hours 22:00 through 04:59, and early covers 05:00 to 06:59.
            if (h >= 22 || h < 5) u += "night"
            if (h in 5..6) u += "early"
            if (s.minutes >= 60) u += "long"
        }
        // Unlocks when any single habit's streak, per CabinStats.habitStreak, reaches seven.
        if (data.habits.any { CabinStats.habitStreak(it) >= 7 }) u += "habit7"
        return u
    }
}
