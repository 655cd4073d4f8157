/*
 * Writes the chosen trade tab label mode into mutable preferences, as a suspend transform shaped
 * for DataStore's edit.
 */
package com.brinolix.client.feature.trade.data

import androidx.datastore.preferences.core.MutablePreferences
import com.brinolix.client.feature.trade.domain.TradeTabLabelMode

internal class TradeTabLabelEdit(private val mode: TradeTabLabelMode) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Stores the constant's name, so renaming a constant changes the written string.
        prefs[TradePreferencesStore.TRADE_TAB_LABEL] = mode.name
    }
}
