/*
 * Lets the user close several positions at once. The sheet starts the view model when it appears
 * and stops it when it leaves. It redraws from the view model's state flow, and sends chip taps
 * and the confirm tap back as view-model calls. Each chip row uses string keys, which are turned
 * back into enum values or null on selection.
 */
package com.brinolix.client.feature.trade.portfolio

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.FilterChipItem
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.CloseAllFilter
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.order.ErrorText
import com.brinolix.client.feature.trade.ui.ChoiceChips
import com.brinolix.client.feature.trade.ui.tradeErrorText

/**
 * Bottom sheet for the Close-all action: chooses a [CloseAllFilter]
 * (All / Profitable / Losing) and an order side, shows how many positions each
 * filter would close, then confirms with one destructive button. The button
 * shows a loading state while the close is in flight.
 */
@Composable
fun CloseAllSheet(
    viewModel: CloseAllViewModel,
    onDismiss: () -> Unit,
) {
    // Keyed on the view model, so a new instance stops the old one before starting itself, and
    // leaving the composition always calls stop.
    DisposableEffect(viewModel) {
        viewModel.start()
        onDispose { viewModel.stop() }
    }
    // Collection pauses while the lifecycle is below STARTED, so a backgrounded sheet does not
    // keep redrawing.
    val state by viewModel.state.collectAsStateWithLifecycle()

    TxBottomSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.trade_close_all_title),
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(TxSpace.s4),
            horizontalAlignment = Alignment.Start,
        ) {
            // Each chip key is the enum name, so valueOf in onSelect always maps a tapped key back
            // to the same filter.
            ChoiceChips(
                items = CloseAllFilter.entries.map { filter ->
                    FilterChipItem(
                        key = filter.name,
                        label = stringResource(filterLabel(filter), state.counts[filter] ?: 0),
                        selected = filter == state.filter,
                    )
                },
                onSelect = { key -> viewModel.select(CloseAllFilter.valueOf(key)) },
            )
            // A null side means both sides, and it is listed first so the combined option leads
            // the row.
            ChoiceChips(
                items = listOf<OrderSide?>(null, OrderSide.BUY, OrderSide.SELL).map { side ->
                    FilterChipItem(
                        key = side?.name ?: BothSides,
                        label = stringResource(sideLabel(side)),
                        selected = side == state.side,
                    )
                },
                onSelect = { key ->
                    viewModel.selectSide(if (key == BothSides) null else OrderSide.valueOf(key))
                },
            )
            Text(
                text = stringResource(R.string.trade_close_all_explained),
                color = TxTheme.colors.textSecondary,
                style = TxType.bodyS,
            )
            // The error text shows only while the state carries an error, and it sits just above
            // the button it relates to.
            state.error?.let { ErrorText(tradeErrorText(it)) }
            // The label shows how many positions the current choice would close. Whether the
            // button is enabled or loading comes straight from the state.
            TxButton(
                text = stringResource(R.string.trade_close_all_confirm, state.selectedCount),
                onClick = viewModel::closeAll,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = TxSpace.s5),
                variant = TxButtonVariant.DESTRUCTIVE,
                enabled = state.canClose,
                loading = state.closing,
            )
        }
    }
}

/**
 * The mapping is exhaustive over CloseAllFilter, so adding a filter entry fails compilation until
 * it has a label.
 */
@StringRes
private fun filterLabel(filter: CloseAllFilter): Int = when (filter) {
    CloseAllFilter.ALL -> R.string.trade_close_all_filter_all
    CloseAllFilter.PROFITABLE -> R.string.trade_close_all_filter_profitable
    CloseAllFilter.LOSING -> R.string.trade_close_all_filter_losing
}

/**
 * The mapping must cover null as well as every OrderSide, which shows the side enum has only BUY
 * and SELL.
 */
@StringRes
private fun sideLabel(side: OrderSide?): Int = when (side) {
    null -> R.string.trade_close_all_side_both
    OrderSide.BUY -> R.string.trade_close_all_side_buy
    OrderSide.SELL -> R.string.trade_close_all_side_sell
}

/**
 * The key can't clash with an OrderSide name, because the only sides are BUY and SELL.
 */
private const val BothSides = "BOTH"
