/*
 * Shows the user's price alerts: the route collects view-model state and two one-shot event flows,
 * and passes the state to a stateless screen that picks one view. Messages and deletions appear as
 * snackbars from a host laid over the screen. The screen checks its cases in a fixed order: signed
 * out, loading, load error, empty, then a list with active and past sections.
 */
package com.brinolix.client.feature.trade.alerts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.NotificationsNone
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.EmptyStateLink
import com.brinolix.client.core.designsystem.component.TxTopBar
import com.brinolix.client.core.model.PriceAlertDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.ui.ErrorBlock
import com.brinolix.client.feature.trade.ui.ListHeader
import com.brinolix.client.feature.trade.ui.LoadingBlock
import com.brinolix.client.feature.trade.ui.tradeErrorText

/**
 * Price alerts list (active + past).
 */
@Composable
fun PriceAlertsListRoute(
    onBack: () -> Unit,
    onOpenInstrument: (String) -> Unit,
    onSignIn: () -> Unit,
    viewModel: PriceAlertsViewModel = hiltViewModel(),
) {
    // Collected with lifecycle awareness, so collection pauses while the screen is below STARTED
    // and each new state value recomposes the screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Remembered so the same host, and any snackbar it is showing or has queued, survives
    // recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    val resources = LocalResources.current

    // Keyed on the view model, so the collector starts once and is cancelled when the route leaves
    // composition or a different view model instance arrives.
    LaunchedEffect(viewModel) {
        viewModel.messages.collect(TradeMessageCollector(snackbarHostState, resources))
    }
    LaunchedEffect(viewModel) {
        // The collector is given this effect's coroutine scope, so any coroutine it launches there
        // is cancelled together with the effect.
        viewModel.deleted.collect(DeletedAlertCollector(this, snackbarHostState, resources, viewModel))
    }

    // A Box lets the snackbar host overlap the screen and not push it aside.
    Box(modifier = Modifier.fillMaxSize()) {
        PriceAlertsScreen(
            state = state,
            onBack = onBack,
            onOpenInstrument = onOpenInstrument,
            onDelete = viewModel::delete,
            onRetry = viewModel::refresh,
            onSignIn = onSignIn,
        )
        // Drawn after the screen, so snackbars paint on top of it.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}

@Composable
fun PriceAlertsScreen(
    state: PriceAlertsUiState,
    onBack: () -> Unit,
    onOpenInstrument: (String) -> Unit,
    onDelete: (PriceAlertDto) -> Unit,
    onRetry: () -> Unit,
    onSignIn: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The top bar shows in every state, so back navigation is always available.
        TxTopBar(title = stringResource(R.string.trade_alerts_title), onBack = onBack)

        // Branch order matters: a signed-out user never sees loading or errors, and the empty view
        // appears only after loading succeeded with no error.
        when {
            !state.signedIn -> EmptyState(
                icon = Icons.Rounded.NotificationsNone,
                title = stringResource(R.string.trade_alerts_signed_out_title),
                subtitle = stringResource(R.string.trade_alerts_signed_out_subtitle),
                actionLabel = stringResource(R.string.trade_sign_in),
                onAction = onSignIn,
            )
            state.loading -> LoadingBlock()
            state.loadError != null -> ErrorBlock(
                message = tradeErrorText(state.loadError),
                onRetry = onRetry,
            )
            // Empty only when both lists are empty; with 0 active and 2 past alerts the list
            // branch runs and shows just the past section.
            state.active.isEmpty() && state.past.isEmpty() -> EmptyState(
                icon = Icons.Rounded.NotificationsNone,
                title = stringResource(R.string.trade_alerts_empty_title),
                subtitle = stringResource(R.string.trade_alerts_empty_subtitle),
                links = listOf(
                    EmptyStateLink(stringResource(R.string.trade_link_quotes), onBack),
                ),
            )
            else -> LazyColumn(modifier = Modifier.weight(1f)) {
                // Each section and its header appear only when that section has items.
                if (state.active.isNotEmpty()) {
                    item(key = "active-header") {
                        // Only the active header shows a count, e.g. 3 active alerts give the
                        // count 3.
                        ListHeader(stringResource(R.string.trade_alerts_active, state.active.size))
                    }
                    // Keys must be unique across the whole list, so an alert id must not appear in
                    // both lists or equal a header key.
                    items(state.active, key = { it.alert.id }) { item ->
                        AlertItemContent(item, onDelete, onOpenInstrument)
                    }
                }
                if (state.past.isNotEmpty()) {
                    item(key = "past-header") {
                        ListHeader(stringResource(R.string.trade_alerts_past))
                    }
                    items(state.past, key = { it.alert.id }) { item ->
                        AlertItemContent(item, onDelete, onOpenInstrument)
                    }
                }
            }
        }
    }
}

/**
 * One alert of the list: its row, deleted by a swipe, and opening the instrument's chart on a tap.
 */
@Composable
private fun AlertItemContent(
    item: AlertItem,
    onDelete: (PriceAlertDto) -> Unit,
    onOpenInstrument: (String) -> Unit,
) {
    AlertRow(
        alert = item.alert,
        digits = item.digits,
        quote = item.quote,
        onDelete = { onDelete(item.alert) },
        logoUrl = item.logoUrl,
        onClick = { onOpenInstrument(item.alert.symbol) },
    )
}
