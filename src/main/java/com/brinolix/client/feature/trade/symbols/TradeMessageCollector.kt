/*
 * Shows every emitted trade message as snackbar text resolved through the given resources. Since
 * emit suspends in showSnackbar, the messages appear one after another.
 */
package com.brinolix.client.feature.trade.symbols

import android.content.res.Resources
import androidx.compose.material3.SnackbarHostState
import com.brinolix.client.feature.trade.ui.TradeMessage
import com.brinolix.client.feature.trade.ui.text
import kotlinx.coroutines.flow.FlowCollector

// Shows each trade message as a snackbar.
internal class TradeMessageCollector(
    private val host: SnackbarHostState,
    private val resources: Resources,
) : FlowCollector<TradeMessage> {
    override suspend fun emit(value: TradeMessage) {
        host.showSnackbar(value.text(resources))
    }
}
