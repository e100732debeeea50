/*
 * A short two-tone completion chime, generated as PCM and written whole into a streaming AudioTrack and played once.
 */
package com.example.focuscabin.notify

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import kotlin.math.PI
import kotlin.math.sin

object Chime {
    private const val SAMPLE_RATE = 22050

    fun play(ctx: Context) {
        // 22050 * 6 / 10 gives 13230 frames, which is 0.6 s of mono audio.
        val frames = SAMPLE_RATE * 6 / 10
        // 880 Hz then 1320 Hz, each fading out over its half.
        val pcm = ShortArray(frames) { i ->
            val half = frames / 2
            // half is 6615, so frames 0 to 6614 are at 880 Hz and 6615 to 13229 are at 1320 Hz.
            val freq = if (i < half) 880.0 else 1320.0
            // i % half restarts at 0 at frame 6615, so each tone fades from full level toward 0
            // within its own half.
            val fade = 1.0 - (i % half).toDouble() / half
            (sin(2 * PI * freq * i / SAMPLE_RATE) * fade * 0.4 * Short.MAX_VALUE).toInt().toShort()
        }
        // Two bytes per 16-bit frame make a buffer that holds the whole clip, so one write fills
        // it before play.
        val track = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(SAMPLE_RATE)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build()
            )
            .setTransferMode(AudioTrack.MODE_STREAM)
            .setBufferSizeInBytes(frames * 2)
            .build()
        track.write(pcm, 0, frames)
        track.play()
        // play() returns at once, so this thread waits 13230 * 1000 / 22050 + 100 = 700 ms and
        // then releases the track.
        Thread({
            Thread.sleep(frames * 1000L / SAMPLE_RATE + 100)
            track.release()
        }, "chime").start()
    }
}
