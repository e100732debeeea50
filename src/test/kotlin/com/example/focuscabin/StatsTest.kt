/*
 * Saves four session records, opens the statistics screen and checks that totals, completion rate,
 * streak and an achievement are computed from those records.
 */
package com.example.focuscabin

import com.example.focuscabin.data.AppData
import com.example.focuscabin.data.FocusRepository
import com.example.focuscabin.data.SessionRecord
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystem

class StatsTest : CabinTestBase() {
    @Test fun totalsRateStreakAndAchievementsComeFromTheRecords() {
        val day = 86_400_000L
        // Times come from Robolectric's clock, so the records fall on today and the two days
        // before it.
        val t = ShadowSystem.currentTimeMillis()
        val records = listOf(
            SessionRecord(1, t - 2 * day, t - 2 * day + 1_500_000, 25),
            SessionRecord(2, t - day, t - day + 1_500_000, 25),
            SessionRecord(3, t, t + 1_500_000, 25),
            SessionRecord(4, t, t + 600_000, 10, completed = false),
        )
        // The save must finish before launch so the app starts with these records.
        runBlocking { FocusRepository(RuntimeEnvironment.getApplication()).save(AppData(sessions = records)) }
        launch()
        click("统计")
        // 25 + 25 + 25 + 10 = 85 minutes, so the unfinished session still counts toward the total.
        assertTrue(hasText("1 小时 25 分钟"))
        // Three of the four records are completed: 3 / 4 = 75%.
        assertTrue(hasText("75%"))
        assertTrue(hasText("3 天"))
        assertTrue(hasText("3"))
        // The achievement may be off-screen in the scrollable list, so it is scrolled into view
        // before the check.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(androidx.compose.ui.test.hasText("第一次进舱"))
        assertTrue(hasText("第一次进舱"))
    }
}
