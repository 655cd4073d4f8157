/*
 * Refreshes trading accounts whenever a settings save changes the default volume.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.data.repository.SavedSettings

import kotlinx.coroutines.flow.FlowCollector

/**
 * Works directly on the repository's internal status and its refresh.
 */
internal class SettingsChangeCollector(
    private val repository: TradeAccountRepository,
) : FlowCollector<SavedSettings> {
    /**
     * With no before snapshot, any non-null new defaultVolume counts as a change.
     */
    override suspend fun emit(saved: SavedSettings) {
        // Refresh only when the default volume changed and the user isn't signed out.
        val volumeChanged = saved.before?.defaultVolume != saved.after.defaultVolume
        if (volumeChanged && repository._status.value != AccountsStatus.SIGNED_OUT) {
            repository.refresh()
        }
    }
}
