/*
 * Exercises the ambient-noise screen and detects sound by counting the non-zero samples that the
 * shadow AudioTrack receives. One test plays each of the five tracks and turns all off, then runs
 * a sleep timer past its end, and then lets auto noise follow a focus session. The other test
 * moves a slider while a stopped worker's stop is being held.
 */
package com.example.focuscabin

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NoiseTest : CabinTestBase() {
    private fun slide(index: Int, value: Float) {
        // Sliders are found by their SetProgress action; index 0 is the master and 1 to 5 are the
        // tracks.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[index]
            .performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
        settle()
    }

    private fun audible(): Boolean {
        PcmShadowAudioTrack.loudSamples.set(0)
        settle { PcmShadowAudioTrack.loudSamples.get() > 0 }
        // The check passes only when the worker is running and samples are still arriving after
        // the reset.
        return vm().noise.isRunning && PcmShadowAudioTrack.loudSamples.get() > 0
    }

    @Test fun trackPlaysUntilAllOffSleepTimerFadesAndAutoNoiseFollowsFocus() {
        launch()
        click("环境音")
        slide(0, 0.8f) // master
        for (track in 1..5) {
            slide(track, 0.6f)
            assertTrue("track $track", audible())
            click("全部关闭")
            settle { !vm().noise.isRunning }
            assertFalse(vm().noise.isRunning)
        }

        slide(1, 0.5f)
        click("15 分")
        assertTrue(hasText("还有 15 分钟自动关闭"))
        // 16 minutes passes the 15-minute timer.
        advance(16)
        settle { !vm().noise.isRunning }
        // After the timer ends, all five gains are zero and the timer setting is back to 0.
        assertEquals(List(5) { 0f }, data().settings.noiseGains)
        assertEquals(0, data().settings.noiseTimerMin)

        // hasText("", substring = true) matches any node that has text, so this picks the one
        // clickable node without text, the switch.
        rule.onNode(hasClickAction() and !hasText("", substring = true)).performClick0()
        assertTrue(data().settings.autoNoiseOnFocus)
        click("‹")
        click("开始专注")
        click("开始专注")
        assertTrue(audible())
        assertEquals(0.55f, data().settings.noiseGains[0])
        click("放弃")
        settle { !vm().noise.isRunning }
        assertFalse(vm().noise.isRunning)
    }

    @Test fun aSliderMovedWhileTheStoppedWorkerIsStillStoppingKeepsPlaying() {
        launch()
        click("环境音")
        slide(1, 0.6f)
        // While holdStops is set, the shadow's native_stop blocks, so the stop below stays
        // unfinished.
        PcmShadowAudioTrack.holdStops = true
        vm().noise.stop()
        // This waits until a stop is actually blocked before the slider moves.
        settle { PcmShadowAudioTrack.stopsWaiting.get() > 0 }
        slide(1, 0.7f)
        PcmShadowAudioTrack.holdStops = false
        settle()
        // Sound must be playing after the held stop is released.
        assertTrue(audible())
    }

    /**
     * Scrolling is tried first, and its failure is ignored for nodes outside a scrollable
     * container.
     */
    private fun androidx.compose.ui.test.SemanticsNodeInteraction.performClick0() {
        runCatching { performScrollTo() }
        performClick()
        settle()
    }
}
