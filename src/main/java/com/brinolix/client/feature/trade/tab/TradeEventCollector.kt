/*
 * Turns one-shot trade events from a flow into UI effects: snackbars, navigation through the
 * callbacks in navState, and writes to Compose states for the account switcher and the position or
 * order details. Navigation reads navState.value when each event arrives, so the latest callbacks
 * are always used. Plain messages hold up collection until their snackbar ends, while list-change
 * messages run in scope so collection goes on. Position-group and chart-plus events are ignored.
 */
package com.brinolix.client.feature.trade.tab

import android.content.res.Resources
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.order.TradeEvent
import com.brinolix.client.feature.trade.ui.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Обрабатывает одноразовые события из потока ViewModel.
 */
internal class TradeEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val resources: Resources,
    private val scope: CoroutineScope,
    private val navState: State<TradeTabCallbacks>,
    private val switcherOpenState: MutableState<Boolean>,
    private val positionIdState: MutableState<String?>,
    private val orderIdState: MutableState<String?>,
    private val viewModel: TradeViewModel,
) : FlowCollector<TradeEvent> {
    /**
     * The flow hands over the next event only after this call returns, so a suspending branch
     * holds back every later event.
     */
    override suspend fun emit(event: TradeEvent) {
        when (event) {
            is TradeEvent.Message -> {
                // showSnackbar suspends until this snackbar is dismissed or times out.
                snackbarHostState.showSnackbar(event.message.text(resources))
            }

            is TradeEvent.OpenTicket -> openNewOrder(navState.value, event.toNewOrder())
            is TradeEvent.OpenNewOrder -> openNewOrder(navState.value, event)
            is TradeEvent.OpenInstrument -> navState.value.onOpenChart(event.symbol)
            TradeEvent.SignIn -> navState.value.onSignIn()
            // The collector only ever sets this flag to true and never resets it.
            TradeEvent.ChooseAccount -> switcherOpenState.value = true
            is TradeEvent.OpenPosition -> positionIdState.value = event.positionId
            is TradeEvent.OpenOrder -> orderIdState.value = event.orderId
            is TradeEvent.OpenPositionGroup -> Unit
            is TradeEvent.ChartPlus -> Unit
            is TradeEvent.MyListChanged -> {
                // Снэкбар показывается в отдельной корутине, сбор событий не ждёт его закрытия.
                scope.launch {
                    // SnackbarHostState shows one snackbar at a time, so dismissing the current
                    // one lets the new one appear at once instead of queuing.
                    snackbarHostState.currentSnackbarData?.dismiss()
                    // For example, added=true picks the added-to-list string, filled with
                    // event.symbol.
                    val message =
                        resources.getString(
                            if (event.added) R.string.trade_quotes_added_to_list
                            else R.string.trade_quotes_removed_from_list,
                            event.symbol
                        )
                    // The result is ActionPerformed only when the undo action is tapped, otherwise
                    // Dismissed.
                    val result =
                        snackbarHostState.showSnackbar(
                            message = message,
                            actionLabel = resources.getString(R.string.trade_undo),
                            withDismissAction = false,
                            duration = SnackbarDuration.Short
                        )
                    // «Отменить» — повторное переключение избранного для символа.
                    if (result == SnackbarResult.ActionPerformed) {
                        viewModel.toggleFavorite(event.symbol, true)
                    }
                }
                // Ending in Unit discards the Job from launch, so the coroutine is neither awaited
                // nor cancelled here and lives as long as scope.
                Unit
            }
        }
    }
}
