/*
 * Holds the app's persisted AppData in a StateFlow and routes every user action through mutate,
 * which publishes the new snapshot at once and saves it in a coroutine. Stored data is applied
 * only from the repository's first emission. A 250 ms loop publishes the wall clock, settles
 * countdown sessions whose time has run out, and fades out ambient noise when its timer expires.
 * Sessions are kept as wall-clock anchors (start, total paused time, pause start), so elapsed time
 * is recomputed from the clock rather than counted by ticks. Achievements are re-evaluated after
 * each completed session or habit toggle, and the before/after difference raises a one-shot
 * celebration.
 */
package com.example.focuscabin

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.focuscabin.audio.NoiseEngine
import com.example.focuscabin.data.Achievements
import com.example.focuscabin.data.ActiveSession
import com.example.focuscabin.data.AppData
import com.example.focuscabin.data.CabinSettings
import com.example.focuscabin.data.CabinStats
import com.example.focuscabin.data.FocusMode
import com.example.focuscabin.data.FocusRepository
import com.example.focuscabin.data.Habit
import com.example.focuscabin.data.SessionRecord
import com.example.focuscabin.data.dayKey
import com.example.focuscabin.data.todayKey
import com.example.focuscabin.notify.Chime
import com.example.focuscabin.notify.Notifier
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 应用状态中枢：持有持久化数据、计时主循环、番茄钟/自由模式、
 * 成就判定、环境音混控，以及所有用户操作。
 *
 * 计时不依赖 Handler/定时器事件，而是用“墙钟时间” + 持久化锚点，
 * 每 250ms 刷新一次 now，从而在应用被杀后恢复仍能准确继续。
 */
class AppViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = FocusRepository(app)
    val noise = NoiseEngine()

    private val _data = MutableStateFlow(AppData())
    val data: StateFlow<AppData> = _data.asStateFlow()

    /** 当前时间的周期性刻度，用于类 collectAsState 重组的计时刷新 */
    private val _now = MutableStateFlow(System.currentTimeMillis())
    val now: StateFlow<Long> = _now.asStateFlow()

    /** 当前屏幕 */
    private val _screen = MutableStateFlow(Screen.Home)
    val screen: StateFlow<Screen> = _screen.asStateFlow()

    /** 一次性的庆祝事件（新解锁的成就 id），UI 消费后清空 */
    private val _freshAchievement = MutableStateFlow<String?>(null)
    val freshAchievement: StateFlow<String?> = _freshAchievement.asStateFlow()

    /** 环境音定时关闭的截止时间戳（0 表示未设置） */
    private val _noiseTimerEnd = MutableStateFlow(0L)
    val noiseTimerEnd: StateFlow<Long> = _noiseTimerEnd.asStateFlow()

    /**
     * Makes the repository's first emission the only one applied; later emissions are ignored, so
     * after loading the in-memory snapshot is what the UI and later saves use.
     */
    private var loaded = false

    /** 环境音是否由本次专注自动开启（结束专注时据此关闭） */
    private var noiseStartedByFocus = false

    init {
        // 载入持久化数据并启动主循环
        viewModelScope.launch {
            repo.dataFlow.collect { loadedData ->
                if (!loaded) {
                    loaded = true
                    _data.value = loadedData
                    // Pushes stored master volume and each track gain above 0.001 into the engine,
                    // so a restored mix sounds the same as before.
                    noise.setMaster(loadedData.settings.masterVolume)
                    // 恢复环境音混控设置
                    loadedData.settings.noiseGains.forEachIndexed { i, g ->
                        if (g > 0.001f) noise.setGain(i, g)
                    }
                    // A stored sleep timer runs again for its full length from this start.
                    if (loadedData.settings.noiseTimerMin > 0) setNoiseTimer(loadedData.settings.noiseTimerMin)
                    // 恢复一个正在进行的会话：若倒计时已到点，立刻结算
                    val active = loadedData.active
                    // Only a countdown whose elapsed time has reached targetMin × 60000 ms is
                    // settled at load. For example, with a 25-minute target, 1,500,000 ms or more
                    // elapsed settles it. A countup session, or a countdown that is not yet due,
                    // stays active for the Focus screen.
                    if (active != null && active.mode == FocusMode.COUNTDOWN
                        && active.elapsedMs(System.currentTimeMillis()) >= active.targetMin * 60_000L
                    ) {
                        completeSession(active, auto = true)
                    }
                }
            }
        }
        viewModelScope.launch {
            // Runs for the life of viewModelScope. A due countdown is therefore settled at most
            // about 250 ms late.
            while (true) {
                val t = System.currentTimeMillis()
                _now.value = t
                // 后台运行过程中也要自动结算到点的倒计时
                val active = _data.value.active
                // Requires running, so a paused countdown is never settled here. completeSession
                // sets active to null, so the same session cannot trigger again on the next tick.
                if (active != null && active.running && active.mode == FocusMode.COUNTDOWN
                    && active.remainingMs(t) <= 0
                ) {
                    completeSession(active, auto = true)
                }
                // 环境音定时关闭
                val endAt = _noiseTimerEnd.value
                // An endAt of 0 means no timer is set. Clearing it before fading prevents the fade
                // from repeating on later ticks.
                if (endAt > 0 && t >= endAt) {
                    _noiseTimerEnd.value = 0L
                    noise.fadeAllOut()
                    updateSettings { it.copy(noiseGains = List(NoiseEngine.TRACK_COUNT) { 0f }, noiseTimerMin = 0) }
                }
                delay(250)
            }
        }
        Notifier.ensureChannel(app)
    }

    // ---------- 通用持久化 ----------

    private fun mutate(block: (AppData) -> AppData) {
        // The state value is replaced synchronously, so readers right after mutate already see the
        // new snapshot. Each save receives that complete snapshot rather than a delta.
        val next = block(_data.value)
        _data.value = next
        viewModelScope.launch { repo.save(next) }
    }

    private fun updateSettings(block: (CabinSettings) -> CabinSettings) {
        mutate { it.copy(settings = block(it.settings)) }
    }

    // ---------- 导航 ----------

    fun navigate(target: Screen) { _screen.value = target }

    fun consumeAchievement() { _freshAchievement.value = null }

    // ---------- 专注会话 ----------

    /** 开始一次专注（countUp=true 为自由计时，false 为番茄钟） */
    fun startSession(minutes: Int, countUp: Boolean) {
        // Minutes are clamped to 1..600, so a request for 0 becomes a one-minute session. Any
        // existing active session is replaced without being recorded.
        val now = System.currentTimeMillis()
        val session = ActiveSession(
            startWall = now,
            pausedTotalMs = 0L,
            pauseStartWall = 0L,
            targetMin = minutes.coerceIn(1, 600),
            mode = if (countUp) FocusMode.COUNTUP else FocusMode.COUNTDOWN,
            running = true,
        )
        // Cleared first so a flag left over from an earlier session cannot make this session stop
        // noise it did not start.
        noiseStartedByFocus = false
        mutate { it.copy(active = session) }
        navigate(Screen.Focus)
        // 进入专注后自动开启环境音（按设置）
        if (_data.value.settings.autoNoiseOnFocus) {
            // Only a silent mix is started by focus; noise the user already plays stays theirs.
            noiseStartedByFocus = _data.value.settings.noiseGains.none { it > 0.001f }
            startDefaultNoise()
        }
        Notifier.ensureChannel(getApplication())
    }

    /** 按当前混控开启环境音；若所有音轨都是静音，则打开默认的基础轨 */
    private fun startDefaultNoise() {
        val gains = _data.value.settings.noiseGains.map { if (it > 0.001f) it else 0f }
        // Gains at or below 0.001 count as silent. If every track is silent, for example [0,
        // 0.0005, 0, 0, 0], only track 0 is started, at 0.55. That fallback mix is then saved as
        // the current gains.
        val target = if (gains.any { it > 0.001f }) gains else listOf(0.55f, 0f, 0f, 0f, 0f)
        target.forEachIndexed { i, v ->
            if (v > 0.001f) noise.setGain(i, v)
        }
        updateSettings { it.copy(noiseGains = target) }
    }

    fun pauseSession() {
        val a = _data.value.active ?: return
        if (!a.running) return
        val now = System.currentTimeMillis()
        // Records when the pause began. resumeSession later turns this into accumulated paused
        // time.
        mutate { it.copy(active = a.copy(pauseStartWall = now, running = false)) }
    }

    fun resumeSession() {
        val a = _data.value.active ?: return
        if (a.running) return
        val now = System.currentTimeMillis()
        // For a pause starting at 10:00:00 and ending at 10:02:30, 150,000 ms are added. The clamp
        // keeps a clock moved backwards from subtracting time.
        val pausedExtra = (now - a.pauseStartWall).coerceAtLeast(0)
        mutate {
            it.copy(
                active = a.copy(
                    pausedTotalMs = a.pausedTotalMs + pausedExtra,
                    pauseStartWall = 0L,
                    running = true,
                )
            )
        }
    }

    fun togglePauseResume() {
        val a = _data.value.active ?: return
        if (a.running) pauseSession() else resumeSession()
    }

    /** 提前结束（放弃）：停止专注带起的环境音并返回首页 */
    fun abandonSession() {
        val a = _data.value.active ?: return
        val now = System.currentTimeMillis()
        // 仅当确实专注过一会儿才记录一条“未完成”记录
        val elapsedMin = (a.elapsedMs(now) / 60000).toInt()
        if (elapsedMin >= 1) {
            val rec = SessionRecord(
                id = now,
                startWall = a.startWall,
                endWall = now,
                minutes = elapsedMin,
                mode = a.mode,
                completed = false,
            )
            mutate { x ->
                x.copy(
                    sessions = (x.sessions + rec).sortedByDescending { it.endWall },
                    active = null,
                )
            }
        } else {
            mutate { it.copy(active = null) }
        }
        stopFocusNoise()
        navigate(Screen.Home)
    }

    /** 自由计时手动收尾 */
    fun finishCountUp() {
        val a = _data.value.active ?: return
        completeSession(a, auto = false)
    }

    /** 结算一次完成的专注：记入历史、解锁成就、提示、返回首页 */
    private fun completeSession(a: ActiveSession, auto: Boolean) {
        val now = System.currentTimeMillis()
        val elapsedMin = (a.elapsedMs(now) / 60000).toInt()
        // A countdown is credited its full target regardless of the clock. A countup is credited
        // the floored elapsed minutes but never less than 1, so 30 seconds still counts as one
        // minute.
        val minutes = if (a.mode == FocusMode.COUNTUP) elapsedMin.coerceAtLeast(1) else a.targetMin.coerceAtLeast(1)
        val rec = SessionRecord(
            id = now,
            startWall = a.startWall,
            endWall = now,
            minutes = minutes,
            mode = a.mode,
            completed = true,
        )
        // Achievements are captured before the update. The set difference afterwards yields only
        // the ids unlocked by this completion.
        val before = _data.value.achievements
        mutate { x ->
            val updated = x.copy(
                sessions = (x.sessions + rec).sortedByDescending { it.endWall },
                active = null,
            )
            val ach = Achievements.evaluate(updated)
            updated.copy(achievements = ach)
        }
        // 处理新解锁成就的庆祝
        val after = _data.value.achievements
        val fresh = after - before
        // When several achievements unlock at once, only the first is raised for celebration.
        if (fresh.isNotEmpty()) _freshAchievement.value = fresh.first()

        // 提示音 + 系统通知
        Chime.play(getApplication())
        if (_data.value.settings.notifyEnabled) {
            Notifier.notifyDone(getApplication(), "专注完成", "本次专注 $minutes 分钟，接下来休息一下。")
        }
        stopFocusNoise()
        navigate(Screen.Home)
    }

    private fun stopFocusNoise() {
        // Noise the user turned on manually keeps playing. Only noise started by startDefaultNoise
        // for this session is faded and zeroed.
        if (noiseStartedByFocus) {
            noiseStartedByFocus = false
            noise.fadeAllOut()
            updateSettings { it.copy(noiseGains = List(NoiseEngine.TRACK_COUNT) { 0f }) }
        }
    }

    // ---------- 设置 ----------

    fun setPreset(minutes: Int) = updateSettings { it.copy(lastPresetMin = minutes.coerceIn(1, 180)) }
    fun setCountUpMode(value: Boolean) = updateSettings { it.copy(countUpMode = value) }
    fun setThemeMode(mode: Int) = updateSettings { it.copy(themeMode = mode) }
    fun setNotifyEnabled(value: Boolean) = updateSettings { it.copy(notifyEnabled = value) }
    fun setAutoNoise(value: Boolean) = updateSettings { it.copy(autoNoiseOnFocus = value) }
    fun setDailyGoal(minutes: Int) = updateSettings { it.copy(dailyGoalMin = minutes.coerceIn(15, 600)) }

    /**
     * The engine receives the value unconditionally. The stored list changes only when index is
     * within the saved gains list.
     */
    fun setNoiseGain(index: Int, value: Float) {
        noise.setGain(index, value)
        val list = _data.value.settings.noiseGains.toMutableList()
        if (index in list.indices) list[index] = value
        updateSettings { it.copy(noiseGains = list) }
    }

    fun setMasterVolume(value: Float) {
        val x = value.coerceIn(0f, 1f)
        noise.setMaster(x)
        updateSettings { it.copy(masterVolume = x) }
    }

    /** 设置环境音定时关闭（分钟，0=取消） */
    fun setNoiseTimer(minutes: Int) {
        // Int minutes times a Long constant gives a Long. For example, 30 minutes gives now +
        // 1,800,000 ms, which the main loop checks on every tick.
        _noiseTimerEnd.value = if (minutes <= 0) 0L else System.currentTimeMillis() + minutes * 60_000L
        updateSettings { it.copy(noiseTimerMin = minutes) }
    }

    fun allNoiseOff() {
        noise.fadeAllOut()
        _noiseTimerEnd.value = 0L
        updateSettings { it.copy(noiseGains = List(NoiseEngine.TRACK_COUNT) { 0f }) }
    }

    // ---------- 习惯 ----------

    fun addHabit(name: String, emoji: String, targetPerWeek: Int) {
        // A blank name falls back to a default label, and the weekly target is clamped to 1..7.
        val h = Habit(
            id = UUID.randomUUID().toString(),
            name = name.trim().ifBlank { "新习惯" },
            emoji = emoji,
            targetPerWeek = targetPerWeek.coerceIn(1, 7),
            createdAt = System.currentTimeMillis(),
        )
        mutate { it.copy(habits = it.habits + h) }
    }

    fun updateHabit(id: String, name: String, emoji: String, targetPerWeek: Int) {
        mutate { x ->
            x.copy(habits = x.habits.map {
                // Unlike addHabit, a blank name keeps the habit's current name.
                if (it.id == id) it.copy(
                    name = name.trim().ifBlank { it.name },
                    emoji = emoji,
                    targetPerWeek = targetPerWeek.coerceIn(1, 7),
                ) else it
            })
        }
    }

    fun deleteHabit(id: String) {
        mutate { x -> x.copy(habits = x.habits.filterNot { it.id == id }) }
    }

    /** 切换今天的完成状态 */
    fun toggleHabitToday(id: String) {
        val today = todayKey()
        val before = _data.value.achievements
        mutate { x ->
            val habits = x.habits.map { h ->
                if (h.id == id) {
                    // Today's day key is removed if present and added otherwise, so calling twice
                    // restores the original state.
                    if (h.done.contains(today)) h.copy(done = h.done - today)
                    else h.copy(done = h.done + today)
                } else h
            }
            val updated = x.copy(habits = habits)
            updated.copy(achievements = Achievements.evaluate(updated))
        }
        val fresh = _data.value.achievements - before
        if (fresh.isNotEmpty()) _freshAchievement.value = fresh.first()
    }

    // ---------- 备份 ----------

    fun exportJson(): String = _data.value.toJson()

    /**
     * A parse exception returns false and leaves the current data untouched.
     */
    fun importJson(raw: String): Boolean {
        return try {
            val parsed = AppData.fromJson(raw)
            // 简单合法性校验
            if (!raw.contains("settings") && !raw.contains("sessions")) return false
            // Any imported active session is dropped, so an import never resumes a timer.
            _data.value = parsed.copy(active = null)
            viewModelScope.launch { repo.save(parsed.copy(active = null)) }
            true
        } catch (e: Exception) {
            false
        }
    }

    /** 清空所有数据 */
    fun clearAll() {
        // Sound and the noise timer are stopped first. Memory is reset to defaults, then the store
        // is cleared and rewritten with defaults in a coroutine.
        noise.fadeAllOut()
        _noiseTimerEnd.value = 0L
        _data.value = AppData()
        viewModelScope.launch {
            repo.clear()
            repo.save(AppData())
        }
    }

    // ---------- 只读派生 ----------

    fun todayMinutes(): Int = CabinStats.todayMinutes(_data.value)
    fun streak(): Int = CabinStats.streakDays(_data.value)
    fun todayKeyString() = dayKey(System.currentTimeMillis())

    /**
     * Releases the audio engine when the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        noise.release()
    }
}
