/*
 * Decides whether to vibrate from the mode and the ringer state, without side effects.
 */
package com.brinolix.client.core.data.preferences

/** Чистые правила вибрации. */
object VibrationRules {

    fun shouldVibrate(mode: VibrationMode, ringer: RingerState): Boolean =
        when (mode) {
            VibrationMode.ALWAYS -> true
            // VIBRATE and SILENT both give true; only NORMAL gives false.
            VibrationMode.ONLY_WHEN_SILENT -> ringer != RingerState.NORMAL
            VibrationMode.NEVER -> false
        }
}
