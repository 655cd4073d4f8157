/*
 * Writes the chosen open-trades sort into mutable preferences, as a suspend transform shaped for
 * DataStore's edit.
 */
package com.brinolix.client.feature.trade.data

import androidx.datastore.preferences.core.MutablePreferences
import com.brinolix.client.feature.trade.domain.OpenTradesSort

internal class OpenTradesSortEdit(private val sort: OpenTradesSort) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Stores the constant's name, so renaming a constant changes the written string.
        prefs[TradePreferencesStore.OPEN_TRADES_SORT] = sort.name
    }
}
