/*
 * Shows a pending order in a bottom sheet, driving PendingOrderViewModel through paired start and
 * stop calls. The effect ties loading to the composition and the order id. The collected state
 * then selects the loading, gone or content view, and the content gets a retry callback that stops
 * before starting again.
 */
package com.brinolix.client.feature.trade.portfolio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.ui.LoadingBlock

// Pending order sheet: starts loading the order state and shows either the loading block,
// the pending order content, or the gone state.
@Composable
fun PendingOrderSheet(
    orderId: String,
    viewModel: PendingOrderViewModel,
    onDismiss: () -> Unit,
) {
    // Keyed on both viewModel and orderId, so a new id first disposes the old effect, calling
    // stop, before start runs for the new id.
    DisposableEffect(viewModel, orderId) {
        viewModel.start(orderId)
        onDispose { viewModel.stop() }
    }
    // Collection pauses while the lifecycle is below started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    TxBottomSheet(onDismiss = onDismiss) {
        // A local val lets the compiler smart-cast order to non-null in the else branch.
        val order: OrderDto? = state.order
        when {
            // Keep the loading block until the state belongs to this order id.
            state.orderId != orderId -> LoadingBlock()
            state.gone || order == null -> GoneState(stringResource(R.string.trade_order_gone), onDismiss)
            else -> Column(
                modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
            ) {
                // Retry restarts loading for the same order.
                val retry = remember(viewModel, orderId) { { viewModel.stop(); viewModel.start(orderId) } }
                // order is non-null here because the branch above took every null case.
                PendingOrderContent(state, order, viewModel, retry)
            }
        }
    }
}
