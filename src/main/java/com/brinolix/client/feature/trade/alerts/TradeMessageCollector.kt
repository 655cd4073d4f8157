/*
 * Shows each trade message collected from a flow as a snackbar, resolving its text with the given
 * resources; collection suspends while a snackbar is shown.
 */
package com.brinolix.client.feature.trade.alerts

import android.content.res.Resources
import androidx.compose.material3.SnackbarHostState
import com.brinolix.client.feature.trade.ui.TradeMessage
import com.brinolix.client.feature.trade.ui.text
import kotlinx.coroutines.flow.FlowCollector

/** Puts every [TradeMessage] in [snackbar]. */
internal class TradeMessageCollector(
    private val snackbar: SnackbarHostState,
    private val resources: Resources,
) : FlowCollector<TradeMessage> {
    override suspend fun emit(value: TradeMessage) {
        snackbar.showSnackbar(value.text(resources))
    }
}
