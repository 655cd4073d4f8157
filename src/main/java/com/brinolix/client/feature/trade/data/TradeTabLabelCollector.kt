/*
 * Maps each preferences snapshot to a tab label mode and forwards it to the wrapped collector.
 */
package com.brinolix.client.feature.trade.data

import androidx.datastore.preferences.core.Preferences
import com.brinolix.client.feature.trade.domain.TradeTabLabelMode
import kotlinx.coroutines.flow.FlowCollector

internal class TradeTabLabelCollector(private val collector: FlowCollector<TradeTabLabelMode>) : FlowCollector<Preferences> {
    /**
     * When the key was never written, the lookup returns null and TradeTabLabelMode.of receives
     * that null.
     */
    override suspend fun emit(value: Preferences) = collector.emit(TradeTabLabelMode.of(value[TradePreferencesStore.TRADE_TAB_LABEL]))
}
