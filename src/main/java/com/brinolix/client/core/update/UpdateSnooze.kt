package com.brinolix.client.core.update

/**
 * One "Later" decision: [versionCode] was offered and the user declined it at [atMillis].
 *
 * The snoozed version is recorded rather than a bare flag so that deciding against one release
 * says nothing about another — a different version resurfaces the prompt immediately.
 */
data class UpdateSnooze(val versionCode: Int, val atMillis: Long)
