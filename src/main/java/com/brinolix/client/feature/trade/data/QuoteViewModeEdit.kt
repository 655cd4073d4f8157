/*
 * Writes the chosen quote view mode into mutable preferences, as a suspend transform shaped for
 * DataStore's edit.
 */
package com.brinolix.client.feature.trade.data

import androidx.datastore.preferences.core.MutablePreferences
import com.brinolix.client.feature.trade.domain.QuoteViewMode

internal class QuoteViewModeEdit(private val mode: QuoteViewMode) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Stores the constant's name, so renaming a constant changes the written string.
        prefs[TradePreferencesStore.QUOTE_VIEW_MODE] = mode.name
    }
}
