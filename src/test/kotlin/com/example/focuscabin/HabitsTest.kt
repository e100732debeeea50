/*
 * Takes a habit through the habits screen. A blank new habit is saved with the name "新习惯", and
 * checking in today shows a one-day streak on both the habits screen and the home screen. Editing
 * renames the habit, and deleting takes effect only after the confirmation dialog's button is
 * pressed.
 */
package com.example.focuscabin

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HabitsTest : CabinTestBase() {
    @Test fun addBlankEditCheckTodayAndDeleteAfterConfirm() {
        launch()
        click("习惯")
        click("新建")
        click("保存")
        assertEquals("新习惯", data().habits.single().name)
        click("打卡")
        assertTrue(hasText("已打卡"))
        assertTrue(hasText("连续 1 天 · 每周 ${data().habits.single().targetPerWeek} 次"))
        click("首页")
        assertTrue(hasText("连续 1 天"))
        click("习惯")
        click("编辑")
        rule.onNode(hasSetTextAction()).performTextReplacement("读书")
        click("保存")
        assertEquals("读书", data().habits.single().name)
        click("删除")
        assertTrue(hasText("删除习惯"))
        assertEquals(1, data().habits.size)
        // Once the dialog is open, the last node with that text is taken as the dialog's button,
        // not the card's own delete button.
        click("删除", rule.onAllNodes(androidx.compose.ui.test.hasText("删除")).fetchSemanticsNodes().size - 1)
        assertTrue(data().habits.isEmpty())
        assertTrue(hasText("还没有习惯"))
    }
}
