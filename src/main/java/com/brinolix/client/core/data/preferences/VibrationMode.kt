/*
 * Lists the user's vibration choices; VibrationRules decides per ringer state, and DEFAULT picks
 * ONLY_WHEN_SILENT.
 */
package com.brinolix.client.core.data.preferences

enum class VibrationMode {
    /** Всегда вибрировать. */
    ALWAYS,

    /** Только когда устройство выставлено не на звонок. */
    ONLY_WHEN_SILENT,

    /** Никогда не вибрировать. */
    NEVER;

    companion object {
        val DEFAULT = ONLY_WHEN_SILENT
    }
}
