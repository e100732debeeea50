package com.example.focuscabin

import android.media.AudioTrack
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.util.ReflectionHelpers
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

    /** While a test holds stops, stopping a track waits, as a slow device's stop does. */
    @Implementation
    protected fun native_stop() {
        if (!holdStops) return
        stopsWaiting.incrementAndGet()
        // Waiting on the track's own lock leaves it free meanwhile, so the app can still pause it.
        val track = ReflectionHelpers.getField<AudioTrack>(this, "audioTrack")
        val lock = ReflectionHelpers.getField<Any>(track, "mPlayStateLock") as Object
        synchronized(lock) { while (holdStops) lock.wait(10) }
    }

    companion object {
        val samples = AtomicLong()
        val loudSamples = AtomicLong()
        @Volatile var holdStops = false
        val stopsWaiting = AtomicLong()
    }
}
