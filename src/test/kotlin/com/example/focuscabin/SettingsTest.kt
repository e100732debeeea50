/*
 * Covers the settings screen. The notification switch sets notifyEnabled only once the runtime
 * permission is granted. A backup round trip seeds a habit, exports and copies the JSON, clears
 * all data, has a non-backup text refused with the dialog left open, and then imports the copied
 * JSON to get the habit back.
 */
package com.example.focuscabin

import android.Manifest
import android.content.ClipboardManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.example.focuscabin.data.AppData
import com.example.focuscabin.data.FocusRepository
import com.example.focuscabin.data.Habit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SettingsTest : CabinTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun tapSwitch() {
        // The switch is the only clickable node without text, so this matches it alone.
        rule.onNode(hasClickAction() and !hasText("", substring = true)).performClick()
        settle()
    }

    @Test fun notificationSwitchAsksForThePermissionAndStoresTheAnswer() {
        launch()
        click("设置")
        assertTrue(hasText("系统未授予通知权限，点击右侧开关去授权"))
        // With the permission not yet granted, the tap leaves notifyEnabled false.
        tapSwitch()
        assertFalse(data().settings.notifyEnabled)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        tapSwitch()
        assertTrue(data().settings.notifyEnabled)
        assertTrue(hasText("计时结束时发一条本地通知"))
    }

    @Test fun exportClearAndImportRoundTripWithBadTextRefused() {
        val habit = Habit("h1", "读书", "📖", 5, 0L)
        // The data is stored before launch, so the view model picks it up from the store's first
        // emission.
        runBlocking { FocusRepository(app).save(AppData(habits = listOf(habit))) }
        launch()
        click("设置")
        click("导出 JSON")
        click("复制到剪贴板")
        val json = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // The clipboard must hold exactly what exportJson returns.
        assertEquals(vm().exportJson(), json)
        assertEquals("已复制完整 JSON 到剪贴板", ShadowToast.getTextOfLatestToast())

        click("清空全部本机数据")
        // The counts come from the seeded data: no sessions and one habit.
        assertTrue(hasText("这会删除 0 次专注和 1 个习惯，无法撤销。"))
        click("确认清空")
        // Clearing restores the AppData defaults, so the habits are compared with the default list
        // rather than an empty one.
        assertEquals(AppData().habits, data().habits)

        click("导入 JSON")
        rule.onNode(hasSetTextAction()).performTextReplacement("not a backup")
        click("导入")
        assertEquals("导入失败：内容不是有效的存档", ShadowToast.getTextOfLatestToast())
        // The dialog title is still shown, so a failed import keeps the dialog open for another
        // try.
        assertTrue(hasText("导入存档"))
        rule.onNode(hasSetTextAction()).performTextReplacement(json)
        click("导入")
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(habit), data().habits)
    }
}
