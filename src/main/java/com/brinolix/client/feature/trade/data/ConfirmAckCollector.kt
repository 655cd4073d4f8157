/*
 * Reads the acknowledgement flag from each preferences snapshot and forwards it downstream.
 */
package com.brinolix.client.feature.trade.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ConfirmAckCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    /**
     * A missing key counts as false, so nothing is acknowledged until written.
     */
    override suspend fun emit(value: Preferences) = collector.emit(value[TradePreferencesStore.CHART_CONFIRM_OFF_ACK] ?: false)
}
