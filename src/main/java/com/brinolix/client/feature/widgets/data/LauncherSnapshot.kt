/*
 * Serializable widget state in which every field has a default, so a snapshot built or decoded
 * without values is EMPTY, with no quotes or account, and not stale.
 */
package com.brinolix.client.feature.widgets.data

import kotlinx.serialization.Serializable

/**
 * The cached snapshot the launcher-hub widget renders.
 *
 * [status] separates the two empty cases: nothing fetched yet ([Status.EMPTY]) and
 * fetched-but-logged-out ([Status.SIGNED_OUT]).
 */
@Serializable
data class LauncherSnapshot(
    val status: Status = Status.EMPTY,
    val updatedAtMs: Long? = null,
    val quotes: List<WidgetQuote> = emptyList(),
    val account: WidgetAccount? = null,
    val stale: Boolean = false,
) {
    /**
     * With kotlinx.serialization's default enum encoding these constants are stored by name, so
     * renaming one breaks decoding of cached snapshots.
     */
    enum class Status { EMPTY, SIGNED_OUT, READY }
}
