/*
 * Checks a new user's home screen. It then checks that raising the goal by 15, from 120 to 135,
 * and choosing the dark theme both persist across a restart.
 */
package com.example.focuscabin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : CabinTestBase() {
    @Test fun newUserHomeThenGoalAndThemeChangedThereSurviveRestart() {
        launch()
        assertTrue(hasText("连续 0 天"))
        assertTrue(hasText("距今日目标还差 120 分钟"))
        assertTrue(hasText("还没有专注记录，开始第一次专注吧"))
        click("+15")
        click("深色")
        restart()
        assertTrue(hasText("每日目标 135 分钟"))
        assertEquals(2, data().settings.themeMode)
    }
}
