/*
 * Synthesizes five looping ambient noise tracks in real time and streams them to a mono 16-bit
 * AudioTrack at 22050 Hz. Callers set per-track and master targets with setGain, setMaster or
 * solo. Any nonzero track target runs start(), which builds the track and a worker thread running
 * renderLoop. Each 1024-frame block, renderLoop eases the smoothed gains toward the targets, fills
 * the block from nextSample and writes it. The blocking write paces the loop (where a host's write
 * does not block, a sleep keeps it at most a second ahead of the wall clock), which ends by itself
 * once all targets or the master fall near zero, releasing the track. The filter fields carry
 * state from one nextSample call to the next.
 */
package com.example.focuscabin.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import kotlin.math.abs
import kotlin.math.sin
import kotlin.random.Random

/**
 * 程序化噪音引擎：单条 AudioTrack，在工作线程里实时混成 5 种白噪音并写入，
 * 各轨道音量用一阶平滑的目标值，滑杆拖动时不爆音。
 *
 * 每条轨道都在时域做了"拟真"处理，而不是单纯的底噪：
 *  - 粉红：经典多极点滤波得到的粉红噪声。
 *  - 雨声：白噪声经高通戳出"滴答"，叠上稀疏的大滴冲击。
 *  - 海浪：带包络（约 11 秒一拍的"一浪"）调制粉红噪声，模拟潮汐。
 *  - 风扇：低通后的布朗噪声 + 稳定的低频嗡鸣，模拟机械稳定感。
 *  - 篝火：稀疏 + 包络控制的爆裂随机触发，避免均质嘈杂的底噪。
 *
 * 所有轨道默认 0（不播放）。
 */
class NoiseEngine {

    companion object {
        /**
         * The wave LFO and 96 Hz hum steps divide by this, but the per-sample filter coefficients
         * do not, so changing it shifts every filter's cutoff.
         */
        private const val SAMPLE_RATE = 22050
        const val TRACK_COUNT = 5
        val TRACK_NAMES = listOf("粉红噪声", "雨声", "海浪", "风扇", "篝火")
        /**
         * Index-aligned with TRACK_NAMES and with the gains[0..4] order used in the mix.
         */
        val TRACK_DESCS = listOf(
            "最均衡的底噪，适合深度工作",
            "细密雨点，帮你隔离环境杂音",
            "一涨一落的潮汐，呼吸般放松",
            "稳定气流，盖住键盘与空调声",
            "轻微噼啪声，夜里更有安全感",
        )
        // 单次写入：约 46ms 一块。
        private const val BUF_FRAMES = 1024
        // 每块向目标值推进的平滑系数。
        private const val GAIN_STEP = 0.015f
        /**
         * Applied once per block, about 21.5 blocks a second: 0.98^34 ≈ 0.5, so the master closes
         * half its gap in about 1.6 s. GAIN_STEP (0.985^46 ≈ 0.5) takes about 2.1 s.
         */
        private const val MASTER_STEP = 0.02f
        // 混音结果再乘这个增益，留出余量，避免削峰失真。
        private const val HEADROOM = 0.42f
    }

    /**
     * Seeded from nanoTime, so each engine instance produces a different noise sequence.
     */
    private val random = Random(System.nanoTime())

    private var track: AudioTrack? = null
    @Volatile private var running = false
    @Volatile private var worker: Thread? = null

    // 每轨目标增益与平滑后的当前值。默认全 0 = 静音。
    private val gains = FloatArray(TRACK_COUNT) { 0f }
    /**
     * Written by callers and read by the worker each block. stop and fadeAllOut swap in a new
     * zeroed array, while setGain and solo change entries in place.
     */
    @Volatile private var targetGains = FloatArray(TRACK_COUNT) { 0f }
    @Volatile private var targetMaster = 0.65f
    /**
     * Starts at 0 while the target is 0.65, so the first playback fades in rather than jumping.
     */
    private var masterSmooth = 0f

    // --- 粉红噪声状态 ---
    private val pink = FloatArray(7)

    // --- 布朗噪声（风扇底噪）---
    private var brown = 0f

    // --- 雨声：高通戳出滴答 + 稀疏大滴冲击 ---
    private var rainLp = 0f
    private var rainPrev = 0f
    /**
     * Amplitude of the current large drop, set on a trigger and decayed each sample.
     */
    private var rainImpulse = 0f

    // --- 海浪：慢 LFO + 粉红包络 ---
    private var lfoPhase = 0.0

    // --- 风扇：稳定低频嗡鸣 ---
    private var phase = 0.0
    private var fanLp = 0f

    // --- 篝火：稀疏 + 缓衰减的爆裂 ---
    private var fireLp = 0f
    /**
     * Envelope of the current crackle, set on a trigger and decayed each sample.
     */
    private var fireEnv = 0f

    // --- 末端：软限幅 + 反 DC（防止任何一轨的异常累积把整体顶爆） ---
    private var outLp = 0f
    private var dcPrev = 0f
    private var dcY = 0f

    /**
     * An out-of-range index is ignored and the value is clamped, so setGain(1, 1.4f) stores 1.0
     * and starts playback if it is stopped.
     */
    fun setGain(index: Int, value: Float) {
        if (index !in 0 until TRACK_COUNT) return
        targetGains[index] = value.coerceIn(0f, 1f)
        if (targetGains.any { it > 0.001f } && !running) start()
    }

    /**
     * Changing only the master never starts playback unless some track target is already above
     * 0.001.
     */
    fun setMaster(value: Float) {
        targetMaster = value.coerceIn(0f, 1f)
        if (targetGains.any { it > 0.001f } && !running) start()
    }

    /**
     * Returns a copy of the targets, not the smoothed gains actually being played.
     */
    fun currentGains(): List<Float> = targetGains.toList()
    val isRunning: Boolean get() = running

    /** 开始播放（若已在播放则忽略）。 */
    fun start() {
        if (running) return
        // Set before the track is built, so a repeated call during setup returns early.
        running = true
        val minBuf = AudioTrack.getMinBufferSize(
            SAMPLE_RATE,
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
        )
        // At least 22050 bytes, which is 11025 mono 16-bit frames, or about 0.5 s of buffered
        // audio.
        val bufBytes = maxOf(minBuf, SAMPLE_RATE)
        try {
            track = AudioTrack.Builder()
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build(),
                )
                .setAudioFormat(
                    AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(SAMPLE_RATE)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .build(),
                )
                .setTransferMode(AudioTrack.MODE_STREAM)
                .setBufferSizeInBytes(bufBytes)
                .build()
            track?.play()
        } catch (e: Exception) {
            // Resetting the flag lets a later setGain or solo try start() again.
            running = false
            track?.release()
            track = null
            return
        }
        val out = track
        val t = Thread({ renderLoop(out) }, "noise-engine")
        t.priority = Thread.NORM_PRIORITY
        worker = t
        t.start()
    }

    /**
     * Writes to out, the track built along with this worker, for as long as this thread is the
     * current worker.
     */
    private fun renderLoop(out: AudioTrack?) {
        val buf = ShortArray(BUF_FRAMES)
        var lastCheckTime = System.currentTimeMillis()
        val startTime = lastCheckTime
        var framesWritten = 0L
        while (running && worker === Thread.currentThread()) {
            // 轨道增益平滑到目标值
            for (i in 0 until TRACK_COUNT) gains[i] += (targetGains[i] - gains[i]) * GAIN_STEP
            masterSmooth += (targetMaster - masterSmooth) * MASTER_STEP

            for (i in 0 until BUF_FRAMES) {
                val s = nextSample()
                // 缩放到 16 位并硬限幅
                val v = (s * 30000f).toInt().coerceIn(-32767, 32767)
                buf[i] = v.toShort()
            }
            try {
                // In stream mode this blocks until the track has room, which is what paces the
                // loop.
                out?.write(buf, 0, BUF_FRAMES)
            } catch (e: Exception) {
                break
            }
            // 每 200ms 检查一次：目标音量全为 0 时自动收尾
            val now = System.currentTimeMillis()
            if (now - lastCheckTime > 200) {
                lastCheckTime = now
                // A master below 0.001 also ends the loop, even when track targets are nonzero.
                if (targetGains.all { it < 0.001f } || targetMaster < 0.001f) break
            }
            // 块本身已够长，通常靠 AudioTrack 写入阻塞控节奏；写入不阻塞的宿主上，
            // 写得超前墙钟 1 秒以上时睡到差距回落，写出的样本不变
            framesWritten += BUF_FRAMES
            val aheadMs = framesWritten * 1000L / SAMPLE_RATE - (now - startTime) - 1000L
            if (aheadMs > 0) try { Thread.sleep(aheadMs) } catch (e: InterruptedException) { break }
        }
        try {
            out?.stop()
        } catch (e: Exception) { }
        out?.release()
        // Cleared last, after the track is released, so the next setGain builds a fresh track and
        // thread. A worker that stop() let go leaves both to the one started after it.
        if (worker === Thread.currentThread()) {
            track = null
            running = false
        }
    }

    /** 产生一帧：5 路各自做了包络/滤波拟真处理，再乘以各自平滑后的音量求和。 */
    private fun nextSample(): Float {
        // ---- 公共原料：白噪声 ----
        val white = random.nextFloat() * 2f - 1f

        // 粉红噪声
        pink[0] = 0.99886f * pink[0] + white * 0.0555179f
        // The six poles use decreasing feedback, which together tilt white noise toward a roughly
        // 1/f spectrum.
        pink[1] = 0.99332f * pink[1] + white * 0.0750759f
        pink[2] = 0.96900f * pink[2] + white * 0.1538520f
        pink[3] = 0.86650f * pink[3] + white * 0.3104856f
        pink[4] = 0.55000f * pink[4] + white * 0.5329522f
        pink[5] = -0.7616f * pink[5] - white * 0.0168980f
        val pinkRaw = pink[0] + pink[1] + pink[2] + pink[3] + pink[4] + pink[5] + pink[6] + white * 0.5362f
        // Updated after the sum, so pinkRaw uses the previous sample's white term.
        pink[6] = white * 0.115926f
        val pinkSample = pinkRaw * 0.075f

        // 布朗噪声（极慢漂移）
        brown = ((brown + white * 0.015f) * 0.996f).coerceIn(-1f, 1f)

        // ---- 雨声：高通戳滴答 + 稀疏大滴冲击 ----
        rainLp += (white - rainLp) * 0.30f
        // Subtracting the nearly-equal previous low-pass value keeps only fast changes, which
        // gives the ticking.
        val rainHi = rainLp - rainPrev * 0.96f
        rainPrev = rainLp
        // 稀疏大滴：偶发一个更亮的尖峰，叠在细雨之上，模拟雨声里偶尔的"滴答"
        if (random.nextFloat() < 0.00022f) {
            // Triggers about 22050 × 0.00022 ≈ 4.9 times a second, with a peak of 0.13 to 0.23.
            rainImpulse = 0.13f + random.nextFloat() * 0.10f
        }
        // The half-life is about 38 samples (about 1.7 ms), so each drop is a short burst of white
        // noise.
        rainImpulse *= 0.982f  // 快速衰减
        val rain = rainLp * 0.62f + rainHi * 0.16f + rainImpulse * white

        // ---- 海浪：慢 LFO + 粉红包络（一浪 ≈ 11 秒） ----
        lfoPhase += 2.0 * Math.PI / (11.0 * SAMPLE_RATE)
        if (lfoPhase > 2.0 * Math.PI) lfoPhase -= 2.0 * Math.PI
        // At sin = −1 the tide is 0.4 and the wave gain is 0.16 after squaring. At sin = 1 both
        // are 1.0.
        val tide = 0.4f + 0.6f * (0.5 + 0.5 * sin(lfoPhase)).toFloat()  // 0.4..1.0，永不全静
        val wave = pinkSample * tide * tide * 1.15f   // 平方后中段更压，潮起潮落感更强

        // ---- 风扇：低通布朗 + 稳定低频嗡鸣 ----
        fanLp += (brown - fanLp) * 0.045f
        phase += 2.0 * Math.PI * 96.0 / SAMPLE_RATE       // 96Hz 主嗡鸣
        if (phase > 2.0 * Math.PI) phase -= 2.0 * Math.PI
        val fan = fanLp * 2.4f + sin(phase).toFloat() * 0.012f

        // ---- 篝火：稀疏触发 + 缓衰减包络 + 平滑 ----
        if (random.nextFloat() < 0.00012f) {
            // Triggers about 2.6 times a second, with a peak of 0.16 to 0.28. The 0.972 decay
            // gives a half-life of about 24 samples.
            fireEnv = 0.16f + random.nextFloat() * 0.12f
        }
        fireEnv *= 0.972f
        // 底噪 + 稀疏爆裂
        fireLp += (brown * 0.9f + fireEnv * white - fireLp) * 0.35f
        // The brown noise gives the steady bed, and fireEnv × white adds the pops on top.
        val fire = fireLp * 1.5f

        // ---- 混音 ----
        val mixed =
            gains[0] * pinkSample * 0.55f +
            gains[1] * rain * 0.50f +
            gains[2] * wave * 0.60f +
            gains[3] * fan * 0.55f +
            gains[4] * fire * 0.50f

        // With master 1 and HEADROOM 0.42, the full mix is scaled to 42 percent before the output
        // filters.
        val m = mixed * (masterSmooth * HEADROOM)

        // ---- 末支：单极低通，去掉数字噪声的"沙粒刺感" ----
        outLp += (m - outLp) * 0.55f

        // ---- 末支：反 DC（一阶高通 ~20Hz），滤掉低频漂移累积
        dcY = outLp - dcPrev + dcY * 0.995f
        // y = x − previous x + 0.995·y removes any constant offset that brown-based tracks may
        // build up.
        dcPrev = outLp

        // ---- 末支：软限幅（不突兀硬切）
        val shaped = dcY / (1f + abs(dcY))
        // y / (1 + |y|) stays strictly inside ±1. For example, y = 1 gives 0.5 and y = 3 gives
        // 0.75.
        return shaped.coerceIn(-1f, 1f)
    }

    /** 停止并清零。 */
    fun stop() {
        // The worker sees this after its current write and then runs its own cleanup, releasing
        // the track.
        running = false
        // 目标增益与当前增益都立即清零
        targetGains = FloatArray(TRACK_COUNT) { 0f }
        for (i in gains.indices) gains[i] = 0f
        worker?.interrupt()
        worker = null
        // Pause and flush drop the queued audio, so sound stops at once instead of draining the
        // buffer.
        try {
            track?.pause()
            track?.flush()
        } catch (e: Exception) { }
    }

    /** 释放全部资源。 */
    fun release() {
        stop()
        try {
            track?.release()
        } catch (e: Exception) { }
        track = null
    }

    /** 单轨预设：把某一轨设为 0.75，其余轨清零。 */
    fun solo(index: Int) {
        // An index outside 0..4 leaves every target at 0, and the loop then exits at its first 200
        // ms check.
        for (i in 0 until TRACK_COUNT) targetGains[i] = if (i == index) 0.75f else 0f
        if (!running) start()
    }

    /** 全部静音（轨道目标回 0，引擎随后自行退出）。 */
    fun fadeAllOut() {
        // Only the targets are cleared. The worker sees all-zero targets at its next 200 ms check,
        // ends and releases the track.
        targetGains = FloatArray(TRACK_COUNT) { 0f }
    }
}
