/*
 * Renders a position sheet's body from a PositionSheetUiState read through a Compose State,
 * choosing a loading, gone or detail view. In the detail view every edit goes to a
 * PositionSheetViewModel method reference, so changes flow through the view model and come back in
 * the state. The restart callback calls stop before start for the same positionId.
 */
package com.brinolix.client.feature.trade.portfolio

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.ui.LoadingBlock

/**
 * Содержимое листа позиции: загрузка, пока состояние не относится к [positionId],
 * сообщение об исчезнувшей позиции или прокручиваемые детали с подвалом закрытия.
 */
@Composable
private fun ColumnScope.PositionSheetBody(
    positionId: String,
    position: PositionDto?,
    onDismiss: () -> Unit,
    state: State<PositionSheetUiState>,
    viewModel: PositionSheetViewModel,
) {
    // Branch order matters: the id check runs first, so a state left over from another position
    // never shows as gone or as details.
    when {
        state.value.positionId != positionId -> LoadingBlock()

        // closedMeanwhile shows the gone message even when a non-null position is passed, and the
        // null check lets the else branch use position as non-null.
        state.value.closedMeanwhile || position == null ->
            GoneState(stringResource(R.string.trade_position_gone), onDismiss)

        else -> Column(modifier = Modifier.weight(1f, fill = false)) {
            // The inner column takes the leftover height and scrolls, while fill = false lets the
            // sheet shrink to short content.
            Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState()),
            ) {
                PositionContent(
                    state.value,
                    position,
                    viewModel::setStopLossEnabled,
                    viewModel::setStopLoss,
                    viewModel::setStopLimit,
                    viewModel::setTakeProfitEnabled,
                    viewModel::setTakeProfit,
                    viewModel::setProfitLimit,
                    viewModel::setTrailingEnabled,
                    viewModel::setTrailing,
                    viewModel::setTrailStep,
                    viewModel::save,
                    viewModel::setNote,
                    // Перезапуск наблюдения за той же позицией
                    { viewModel.stop(); viewModel.start(positionId) },
                )
            }
            // The close bar sits outside the scrolling column, so it stays visible however long
            // the details are.
            PositionCloseBar(
                state.value,
                position,
                viewModel::setCloseAmount,
                viewModel::setClosePercent,
                viewModel::closeAll,
                viewModel::close,
            )
        }
    }
}
