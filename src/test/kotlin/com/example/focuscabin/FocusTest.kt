/*
 * Runs focus sessions end to end through the real MainActivity, using advance() to move
 * Robolectric's clock, which the app reads. One test covers a 45-minute countdown that ends with a
 * stored record, audible chime samples, a notification and a banner. Another covers a count-up
 * that leaves paused time out, and an abandon that still keeps an uncompleted record. The last
 * covers a countdown that comes due while the app is closed and is settled on the next launch.
 */
package com.example.focuscabin

import android.Manifest
import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class FocusTest : CabinTestBase() {
    @Test fun countdownFromPresetSettlesWithRecordChimeNotificationAndBanner() {
        val app = RuntimeEnvironment.getApplication()
        // The grant makes Notifier.hasPermission pass on API 33 and above, so a notification is
        // posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The counter lives in a companion object and is shared across tests, so it is reset
        // before checking for chime audio.
        PcmShadowAudioTrack.loudSamples.set(0)
        launch()
        click("开始专注")
        click("45 分")
        click("开始专注")
        assertTrue(hasText("专注中"))
        // The clock moves past the 45-minute end in one step.
        advance(45)
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        settle { nm.allNotifications.isNotEmpty() }
        assertEquals("专注完成", nm.allNotifications.single().extras.getString("android.title"))
        assertTrue(PcmShadowAudioTrack.loudSamples.get() > 0)
        val rec = data().sessions.single()
        assertEquals(45, rec.minutes)
        assertTrue(rec.completed)
        assertTrue(hasText("第一次进舱"))
        // The banner is timed on Compose's test clock, not the system clock, so that clock is
        // moved to clear it.
        rule.mainClock.advanceTimeBy(3000)
        settle()
        assertFalse(hasText("第一次进舱"))
        // A new user's goal is 120 minutes, as HomeTest shows, and 120 minus 45 leaves 75.
        assertTrue(hasText("距今日目标还差 75 分钟"))
    }

    @Test fun countUpLeavesPausesOutAndAbandonKeepsAnUncompletedRecord() {
        launch()
        click("开始专注")
        click("正计时模式")
        click("开始专注")
        click("暂停")
        // Ten paused minutes pass and three running minutes follow; only the three are recorded.
        advance(10)
        click("继续")
        advance(3)
        click("完成")
        assertEquals(3, data().sessions.single().minutes)

        click("开始专注")
        click("正计时模式")
        click("开始专注")
        advance(2)
        click("放弃")
        // first() is the abandoned session, so the newest record is at the head of the list.
        val abandoned = data().sessions.first()
        assertEquals(2, abandoned.minutes)
        assertFalse(abandoned.completed)
        assertNull(data().active)
    }

    @Test fun countdownDueWhileClosedSettlesOnNextStart() {
        launch()
        click("开始专注")
        click("开始专注")
        // The active session survives a restart.
        restart()
        assertTrue(data().active != null)
        close()
        // 30 minutes pass while the app is closed, which is past the 25-minute countdown started
        // from the default.
        advance(30)
        launch()
        // The session is recorded during the next launch, not while the app is closed.
        settle { data().sessions.isNotEmpty() }
        assertEquals(25, data().sessions.single().minutes)
        assertNull(data().active)
    }
}
