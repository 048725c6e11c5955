/*
 * Applies an AudioTrack performance mode to a builder and returns that builder, so the call
 * chains.
 */
package com.fenreria.francisco.eargym.audio

import android.media.AudioTrack

object AudioTrackHelper {
    /**
     * Requests the given performance mode (AudioTrack.PERFORMANCE_MODE_*, API 26+).
     */
    fun applyPerformanceMode(builder: AudioTrack.Builder, mode: Int): AudioTrack.Builder =
        builder.setPerformanceMode(mode)
}
