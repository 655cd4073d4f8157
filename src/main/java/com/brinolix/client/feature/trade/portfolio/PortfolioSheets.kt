/*
 * Shows one position in a bottom sheet, with a view model whose work is tied to the sheet's
 * composition; its collected state supplies the position to both the practice area and the body.
 */
package com.brinolix.client.feature.trade.portfolio

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.feature.trade.tutorial.PracticeHost
import com.brinolix.client.feature.trade.tutorial.PracticeSheetArea

@Composable
fun PositionSheet(
    positionId: String,
    viewModel: PositionSheetViewModel,
    onDismiss: () -> Unit,
) {
    // Starts the view model for this position and releases it when the sheet leaves composition.
    DisposableEffect(viewModel, positionId) {
        viewModel.start(positionId)
        onDispose { viewModel.tearDown() }
    }
    val state by viewModel.state.collectAsStateWithLifecycle()
    TxBottomSheet(onDismiss = onDismiss) {
        val position = state.position
        // Position is null until state provides it; the body still renders.
        PracticeSheetArea(host = PracticeHost.POSITION, symbol = position?.symbol) {
            PositionSheetBody(positionId, position, onDismiss, state, viewModel)
        }
    }
}
