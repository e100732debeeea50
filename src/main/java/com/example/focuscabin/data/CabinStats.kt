/*
 * Derives focus statistics from stored sessions and habit marks by turning each session's end time
 * into a day key and comparing those keys with keys for today and for offsets from it. Daily
 * totals, the recent-days series and the current streaks use minutesOfDay or sets of keys, while
 * longestStreak walks the sorted keys. Nothing is cached, so every call rescans all sessions.
 */
package com.example.focuscabin.data

/** Все производные цифры кабинки — считаются из реестра dayKey. */
object CabinStats {
    fun todayMinutes(data: AppData): Int = minutesOfDay(data, todayKey())

    fun minutesOfDay(data: AppData, key: String): Int =
        data.sessions.filter { dayKey(it.endWall) == key }.sumOf { it.minutes }

    fun totalMinutes(data: AppData): Int = data.sessions.sumOf { it.minutes }

    /** Последние n дней as (ключ, минуты), от старых к новым. */
    fun lastNDays(data: AppData, n: Int): List<Pair<String, Int>> {
        val list = ArrayList<Pair<String, Int>>(n)
        // back runs from n-1 down to 0, so for n = 3 the offsets are -2, -1, 0 and the list ends
        // with today.
        for (back in n - 1 downTo 0) {
            val k = dayKeyOffset(-back)
            list.add(k to minutesOfDay(data, k))
        }
        return list
    }

    /** Текущий стрик: идут ли дни подряд с сегодня назад (сегодня может быть пустым). */
    fun streakDays(data: AppData): Int {
        val days = data.sessions.map { dayKey(it.endWall) }.toHashSet()
        if (days.isEmpty()) return 0
        // If today has no session but yesterday has one, counting starts at yesterday: sessions
        // only on the two previous days give 2, and a gap at yesterday gives 0.
        var offset = if (todayKey() in days) 0 else -1
        // если сегодня пусто — считаем стрик от вчерашнего дня
        if (offset == -1 && dayKeyOffset(-1) !in days) return 0
        var streak = 0
        while (dayKeyOffset(offset) in days) { streak++; offset-- }
        return streak
    }

    /** Стрик дней по навыку (как streakDays, но по done набора). */
    fun habitStreak(habit: Habit): Int {
        if (habit.done.isEmpty()) return 0
        // Same rule as streakDays, applied to the habit's done keys instead of session days.
        var offset = if (todayKey() in habit.done) 0 else -1
        if (offset == -1 && dayKeyOffset(-1) !in habit.done) return 0
        var s = 0
        while (dayKeyOffset(offset) in habit.done) { s++; offset-- }
        return s
    }

    /** Отметки по навыку за 7 последних дней, от старых к новым. */
    fun habitWeek(habit: Habit): List<Boolean> =
        (6 downTo 0).map { habit.done.contains(dayKeyOffset(-it)) }

    /** Процент завершённых сессий от всех. */
    fun completionRate(data: AppData): Int {
        if (data.sessions.isEmpty()) return 0
        // Integer division truncates, so 2 completed out of 3 gives 200 / 3 = 66.
        return data.sessions.count { it.completed } * 100 / data.sessions.size
    }

    /** Самый длинный стрик — по реестру dayKey (ровно посуточный). */
    fun longestStreak(data: AppData): Int {
        val days = data.sessions.map { dayKey(it.endWall) }.toSortedSet()
        if (days.isEmpty()) return 0
        var best = 1; var cur = 1
        var prev: String? = null
        for (d in days) {
            if (prev != null) {
                // Keys are read as year-month-day parts, and Calendar months start at zero, hence
                // the minus one. Adding one day and formatting it gives the key that must follow
                // prev for the run to continue.
                val parts = prev.split("-")
                val cal = java.util.Calendar.getInstance().apply {
                    set(parts[0].toInt(), parts[1].toInt() - 1, parts[2].toInt())
                    add(java.util.Calendar.DAY_OF_YEAR, 1)
                }
                val expect = dayFmt.format(cal.time)
                if (d == expect) { cur++; if (cur > best) best = cur } else cur = 1
            }
            prev = d
        }
        return best
    }
}
