/*
 * Checks start-up without the Compose test rule. MainActivity's content is drawn into an offscreen
 * 1080 by 2280 ImageComposeScene and the final frame is written as a PNG.
 */
package com.example.focuscabin

import android.os.Looper
import androidx.activity.compose.ActivityContent
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The start: launches MainActivity in FocusCabinApp and writes the screen it shows to target/start-home.png. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test fun launchShowsHome() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val scene = ImageComposeScene(1080, 2280, Density(2.75f)) { activity.ActivityContent() }
        var frame = 0L
        // Each of the 40 steps idles the main looper for 250 ms and renders the frame 250 ms
        // later, given in nanoseconds.
        repeat(40) {
            Thread.sleep(30)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            scene.render(frame)
            frame += 250_000_000L
        }
        val png = scene.render(frame).encodeToData()!!.bytes
        scene.close()
        File("target/start-home.png").writeBytes(png)
        // The test passes only when the encoded PNG is larger than 10 000 bytes.
        assertTrue(png.size > 10_000)
    }
}
