/*
 * Turns each TradeEvent collected from a flow into a UI effect. Messages become snackbars, and
 * navigation events call the current callback held in a Compose State. Detail events write an id,
 * joined ids or a price into MutableState holders the caller observes, e.g. position ids ["a","b"]
 * become "a,b".
 */
package com.brinolix.client.feature.trade.instrument

import android.content.res.Resources
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.order.TradeEvent
import com.brinolix.client.feature.trade.ui.text
import kotlinx.coroutines.flow.FlowCollector

/**
 * Callbacks are read from State at each event, so a newer lambda takes effect without restarting
 * collection.
 */
internal class TradeEventCollector(
    private val snackbar: SnackbarHostState,
    private val resources: Resources,
    private val onOpenNewOrderState: State<(TradeEvent.OpenNewOrder) -> Unit>,
    private val onSignInState: State<() -> Unit>,
    private val positionIdState: MutableState<String?>,
    private val orderIdState: MutableState<String?>,
    private val groupIdsState: MutableState<String?>,
    private val plusPriceState: MutableState<Double?>,
) : FlowCollector<TradeEvent> {
    /**
     * Suspends while a snackbar is shown, so later events wait until it is dismissed.
     */
    override suspend fun emit(value: TradeEvent) {
        // OpenTicket is rebuilt as OpenNewOrder from its request's symbol, volume and pending, so
        // both reach one callback; MyListChanged and OpenInstrument are ignored.
        when (value) {
            is TradeEvent.Message -> snackbar.showSnackbar(value.message.text(resources))
            is TradeEvent.OpenTicket -> onOpenNewOrderState.value.invoke(
                TradeEvent.OpenNewOrder(value.request.symbol, value.request.volume, value.request.pending)
            )
            is TradeEvent.OpenNewOrder -> onOpenNewOrderState.value.invoke(value)
            is TradeEvent.MyListChanged -> Unit
            TradeEvent.SignIn -> onSignInState.value.invoke()
            TradeEvent.ChooseAccount -> {
                snackbar.showSnackbar(resources.getString(R.string.trade_need_account))
            }
            is TradeEvent.OpenPosition -> positionIdState.value = value.positionId
            is TradeEvent.OpenOrder -> orderIdState.value = value.orderId
            is TradeEvent.OpenPositionGroup -> groupIdsState.value = value.positionIds.joinToString(",")
            is TradeEvent.ChartPlus -> plusPriceState.value = value.price
            is TradeEvent.OpenInstrument -> Unit
        }
    }
}
