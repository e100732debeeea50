package com.example.focuscabin

import android.media.AudioTrack
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioTrack
import java.util.concurrent.atomic.AtomicLong

/** Robolectric's AudioTrack shadow, also reading the 16-bit PCM that the app writes as shorts. */
@Implements(AudioTrack::class)
class PcmShadowAudioTrack : ShadowAudioTrack() {
    @Implementation
    protected fun native_write_short(data: ShortArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int {
        samples.addAndGet(size.toLong())
        loudSamples.addAndGet((offset until offset + size).count { data[it].toInt() != 0 }.toLong())
        return size
    }

    companion object {
        val samples = AtomicLong()
        val loudSamples = AtomicLong()
    }
}
