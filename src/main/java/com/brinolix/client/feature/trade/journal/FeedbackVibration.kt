/*
 * Plays a short vibration pattern for each feedback kind, but only when the user's vibration
 * setting and the current ringer mode allow it. The setting comes from app preferences through a
 * StateFlow, while the ringer mode is read again on every call. vibrate checks both, finds the
 * vibrator, picks a one-shot or waveform effect and sends it. It returns silently whenever a step
 * is unavailable.
 */
package com.brinolix.client.feature.trade.journal

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.brinolix.client.core.data.preferences.AppPreferencesStore
import com.brinolix.client.core.data.preferences.RingerState
import com.brinolix.client.core.data.preferences.VibrationMode
import com.brinolix.client.core.data.preferences.VibrationRules
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Haptic cue for feedback the user may not be looking at.
 */
@Singleton
class FeedbackVibration @Inject constructor(
    @ApplicationContext private val context: Context,
    preferences: AppPreferencesStore,
    scope: CoroutineScope,
) {
    /**
     * Eagerly starts collecting at construction, so vibrate uses VibrationMode.DEFAULT until
     * preferences emit.
     */
    private val mode: StateFlow<VibrationMode> =
        preferences.vibration.stateIn(scope, SharingStarted.Eagerly, VibrationMode.DEFAULT)

    /** Re-reads the ringer, so flipping the phone silent takes effect at once. */
    fun vibrate(kind: FeedbackKind) {
        if (!VibrationRules.shouldVibrate(mode.value, ringer())) return
        val vibrator = vibrator() ?: return
        if (!vibrator.hasVibrator()) return

        // Without amplitude control, every effect falls back to the device's default strength.
        val strong = vibrator.hasAmplitudeControl()
        val effect = when (kind) {
            FeedbackKind.ORDER -> VibrationEffect.createOneShot(
                SHORT_MS,
                if (strong) AMPLITUDE else VibrationEffect.DEFAULT_AMPLITUDE,
            )
            // With amplitude control, DOUBLE gets amplitudes [0, 200, 0, 200]: wait 0 ms, buzz 60
            // ms, rest 90 ms, buzz 60 ms, for 210 ms in all.
            FeedbackKind.CLOSE -> waveform(DOUBLE, strong)
            FeedbackKind.REJECT, FeedbackKind.ALERT -> waveform(TRIPLE, strong)
        }
        // Haptics must never be the thing that crashes a cue.
        try {
            vibrator.vibrate(effect)
        } catch (_: SecurityException) {
            // No VIBRATE permission.
        }
    }

    /**
     * A missing AudioManager or an unrecognized mode counts as NORMAL.
     */
    private fun ringer(): RingerState = when (context.getSystemService(AudioManager::class.java)?.ringerMode) {
        AudioManager.RINGER_MODE_SILENT -> RingerState.SILENT
        AudioManager.RINGER_MODE_VIBRATE -> RingerState.VIBRATE
        else -> RingerState.NORMAL
    }

    // Before API 31 the device exposes one vibrator.
    @Suppress("DEPRECATION")
    private fun vibrator(): Vibrator? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        context.getSystemService(VibratorManager::class.java)?.defaultVibrator
    } else {
        context.getSystemService(Vibrator::class.java)
    }

    /** Pulses at odd indices of [timings] get the full amplitude when it can be controlled. */
    private fun waveform(timings: LongArray, strong: Boolean): VibrationEffect =
        if (strong) {
            val amplitudes = IntArray(timings.size) { index -> if (index % 2 == 1) AMPLITUDE else 0 }
            // A repeat index of -1 plays the pattern once.
            VibrationEffect.createWaveform(timings, amplitudes, -1)
        } else {
            VibrationEffect.createWaveform(timings, -1)
        }

    private companion object {
        const val SHORT_MS = 70L
        const val AMPLITUDE = 200

        val DOUBLE = longArrayOf(0, 60, 90, 60)
        /**
         * Timings alternate off and on durations in milliseconds, starting with an off segment, so
         * TRIPLE gives three 60 ms pulses separated by 80 ms gaps.
         */
        val TRIPLE = longArrayOf(0, 60, 80, 60, 80, 60)
    }
}
