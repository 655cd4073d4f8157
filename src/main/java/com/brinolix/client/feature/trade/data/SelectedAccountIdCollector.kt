/*
 * Reads the selected account id from each preferences snapshot and forwards it downstream, giving
 * null when the key is absent.
 */
package com.brinolix.client.feature.trade.data

import kotlinx.coroutines.flow.FlowCollector

class SelectedAccountIdCollector<T : Any?>(private val downstream: FlowCollector<String?>) :
    FlowCollector<androidx.datastore.preferences.core.Preferences> {
    override suspend fun emit(`value`: androidx.datastore.preferences.core.Preferences): Unit {
        val accountId = `value`[TradePreferencesStore.SELECTED_ACCOUNT]
        // Emits once per snapshot, so changes to unrelated keys repeat the same id.
        downstream.emit(accountId)
    }
}
