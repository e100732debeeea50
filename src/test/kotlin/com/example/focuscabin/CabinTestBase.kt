package com.example.focuscabin

import android.os.Looper
import android.os.SystemClock
import androidx.activity.compose.ActivityContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.example.focuscabin.data.AppData
import com.example.focuscabin.data.FocusRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.Calendar

/**
 * Launches the real MainActivity and shows its content in the Compose test host. The app's classes
 * are instrumented so that their clock is Robolectric's, which the tests move.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.example.focuscabin"], shadows = [PcmShadowAudioTrack::class])
abstract class CabinTestBase {
    @get:Rule val rule = createComposeRule()
    lateinit var controller: ActivityController<MainActivity>
    private var shown by mutableStateOf<MainActivity?>(null)

    @Before fun startClockAtTenInTheMorning() {
        // A weekday 10:00 local, so no time-of-day achievement unlocks by itself.
        SystemClock.setCurrentTimeMillis(Calendar.getInstance().apply { set(2026, 2, 4, 10, 0, 0) }.timeInMillis)
    }

    fun launch() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        if (shown == null) rule.setContent { shown?.ActivityContent() }
        shown = controller.get()
        // The view model applies the stored data once, on the store's first emission.
        val loaded = AppViewModel::class.java.getDeclaredField("loaded").apply { isAccessible = true }
        settle { loaded.getBoolean(vm()) && hasText("首页") }
    }

    /** Leaves the app as a user closing it does; the next launch() starts it again over the same files. */
    fun restart() {
        close()
        launch()
    }

    fun close() {
        val repo = FocusRepository(controller.get())
        settle { runBlocking { repo.dataFlow.first() } == data() }
        controller.pause().stop().destroy()
        settle()
    }

    fun vm(): AppViewModel = controller.get().viewModelStore.let { s -> s[s.keys().single()] as AppViewModel }
    fun data(): AppData = vm().data.value

    /** Lets the main looper (250 ms of its clock a step), DataStore's IO and Compose run until cond holds. */
    fun settle(cond: () -> Boolean = { true }) {
        var steps = 0
        do {
            Thread.sleep(30)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            rule.waitForIdle()
        } while (!runCatching(cond).getOrDefault(false) && ++steps < 100)
    }

    fun advance(minutes: Long) {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes))
        settle()
    }

    fun hasText(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    fun click(text: String, index: Int = 0) {
        rule.onAllNodesWithText(text)[index].apply { runCatching { performScrollTo() } }.performClick()
        settle()
    }
}
