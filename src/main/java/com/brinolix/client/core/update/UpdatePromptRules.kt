/*
 * Decides from the offered version, the stored snooze and the current time whether the automatic
 * update prompt may show, and defines the snooze and resume windows.
 */
package com.brinolix.client.core.update

/**
 * Whether the startup prompt may appear for [versionCode]. Pure.
 *
 * A manual "Check for updates" always prompts. The automatic check asks at most once per version
 * per 24 hours. A different version ignores any prior snooze, because that snooze was about
 * another release.
 */
fun shouldShowUpdatePrompt(
    versionCode: Int,
    requestedFromMenu: Boolean,
    snooze: UpdateSnooze?,
    nowMillis: Long,
): Boolean {
    if (requestedFromMenu) return true
    if (snooze == null || snooze.versionCode != versionCode) return true
    val elapsed = nowMillis - snooze.atMillis
    // With a snooze at t and now at t + 3_600_000, elapsed is in [0, 86_400_000), so this returns
    // false; a backwards clock (negative elapsed) or exactly 24 hours returns true.
    return elapsed !in 0L until UPDATE_SNOOZE_MILLIS
}

/** How long a "Later" decision holds. */
const val UPDATE_SNOOZE_MILLIS: Long = 24 * 60 * 60 * 1_000L

/** How long a stored permission resume stays valid. */
const val PERMISSION_RESUME_MILLIS: Long = 15 * 60 * 1_000L
