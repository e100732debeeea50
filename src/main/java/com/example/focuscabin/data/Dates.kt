/*
 * Day keys (yyyy-MM-dd, local time) that sessions and habit check-ins are grouped by, and the
 * clock and minute texts the screens show.
 */
package com.example.focuscabin.data

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

val dayFmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)

fun dayKey(ms: Long): String = dayFmt.format(Date(ms))

fun todayKey(): String = dayKey(System.currentTimeMillis())

/** Key of the day [days] away from today; -1 is yesterday. */
fun dayKeyOffset(days: Int): String =
    dayFmt.format(Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis(); add(Calendar.DAY_OF_YEAR, days) }.time)

/** 1_500_000 ms gives "25:00"; an hour or more gives "1:05:00". */
fun humanClock(ms: Long): String {
    val total = ms.coerceAtLeast(0L) / 1000
    val h = total / 3600
    val m = total % 3600 / 60
    val s = total % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
}

/** 45 gives "45 分钟", 135 gives "2 小时 15 分钟". */
fun minutesText(min: Int): String =
    if (min < 60) "$min 分钟" else "${min / 60} 小时 ${min % 60} 分钟"
