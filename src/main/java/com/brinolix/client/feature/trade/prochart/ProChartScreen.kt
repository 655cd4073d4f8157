/*
 * Builds the full-screen pro chart page from the shared instrument view model. It switches the
 * model into pro chart mode and loads drawings, sets bottom padding by orientation, and renders
 * through InstrumentPageScaffold with ProChartContent as the body. One navigation slot either goes
 * back or opens the menu, depending on showBack.
 */
package com.brinolix.client.feature.trade.prochart

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.feature.trade.instrument.InstrumentPageScaffold
import com.brinolix.client.feature.trade.instrument.InstrumentViewModel
import com.brinolix.client.feature.trade.order.TradeEvent

/** The full-screen pro chart. */
@Composable
fun ProChartPage(
    showBack: Boolean,
    onBack: () -> Unit,
    onOpenMenu: () -> Unit,
    onSwitchSymbol: (String) -> Unit,
    onSignIn: () -> Unit,
    onOpenNewOrder: (TradeEvent.OpenNewOrder) -> Unit,
    onOpenAlerts: (() -> Unit)? = null,
    viewModel: InstrumentViewModel = hiltViewModel<InstrumentViewModel>()
) {
    // Switch the view model to the pro chart view and load the chart's drawings.
    LaunchedEffect(viewModel) {
        // The effect is keyed on viewModel, so it reruns only when a different instance is passed,
        // not on every recomposition.
        viewModel.useProChartView()
        viewModel.loadDrawings()
    }

    // Reading LocalConfiguration makes a rotation recompose the page with the new layout flag and
    // padding.
    val landscape =
        LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Landscape uses a small bottom padding; portrait leaves room for the pro chart bar.
    val bottomPadding = if (landscape) TxSpace.S5 else proChartBarHeight + TxSpace.S7

    // ProChartContent receives the scaffold's host and the orientation flag.
    InstrumentPageScaffold(viewModel, onSignIn, bottomPadding, onOpenNewOrder) { host ->
        ProChartContent(
            viewModel,
            host,
            landscape,
            showBack,
            if (showBack) onBack else onOpenMenu,
            onSwitchSymbol,
            onOpenAlerts,
            onSignIn
        )
    }
}

private const val HEADER_DP = 60f
private val DATA_WINDOW_WIDTH = 200.dp
private val TOOLBAR_MIN_HEIGHT = 120.dp
