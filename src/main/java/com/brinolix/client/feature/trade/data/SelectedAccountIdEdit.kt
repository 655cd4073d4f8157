/*
 * Writes or clears the selected account id in mutable preferences, as a suspend transform shaped
 * for DataStore's edit.
 */
package com.brinolix.client.feature.trade.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SelectedAccountIdEdit(private val accountId: String?) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Null removes the key, so SelectedAccountIdFlow then emits null.
        if (accountId == null) prefs.remove(TradePreferencesStore.SELECTED_ACCOUNT)
        else prefs[TradePreferencesStore.SELECTED_ACCOUNT] = accountId
    }
}
