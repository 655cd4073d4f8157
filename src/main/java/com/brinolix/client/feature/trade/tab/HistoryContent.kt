/*
 * Renders the trade history tab. A signed-out user sees only a sign-in prompt. Otherwise the
 * screen tells the view model once that it is shown, collects its state, and lays out a toolbar,
 * tabs and a body picked from account, loading and error state. Toolbar preset picks go to the
 * view model, except CUSTOM, which sets a saveable flag that opens a date range sheet. The sheet
 * reports presets or a custom from/to back to the same view model.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.History
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.HistoryPreset
import com.brinolix.client.feature.trade.ui.ErrorBlock
import com.brinolix.client.feature.trade.ui.LoadingBlock
import com.brinolix.client.feature.trade.ui.tradeErrorText

private const val LOAD_MORE_DISTANCE = 4

/** History screen: toolbar, tabs and the history list, with a date range sheet for custom ranges. */
@Composable
fun HistoryContent(
    signedIn: Boolean,
    onSignIn: () -> Unit,
    onShowQuotes: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: HistoryViewModel = hiltViewModel(),
) {
    // Returning here, before the effect and state collection, means a signed-out user never
    // triggers onShown or subscribes to state.
    if (!signedIn) {
        EmptyState(
            icon = Icons.Rounded.History,
            title = stringResource(R.string.trade_history_signed_out_title),
            subtitle = stringResource(R.string.trade_history_signed_out_subtitle),
            modifier = modifier,
            actionLabel = stringResource(R.string.trade_sign_in),
            onAction = onSignIn,
        )
        return
    }

    // Tell the view model the screen is shown.
    LaunchedEffect(viewModel) { viewModel.onShown() }

    // Collection is lifecycle-aware, so updates stop while the screen is below the started state.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Saveable, so an open sheet stays open after configuration change or state restoration.
    var customOpen by rememberSaveable { mutableStateOf(false) }
    // Copied into a local so the non-null check below smart-casts for tradeErrorText.
    val error = state.error

    Column(modifier.fillMaxSize(), horizontalAlignment = Alignment.Start) {
        Toolbar(
            state = state,
            onSelectSymbol = viewModel::selectSymbol,
            onSelectSort = viewModel::selectSort,
            onSelectPreset = { preset ->
                if (preset == HistoryPreset.CUSTOM) customOpen = true
                else viewModel.selectPreset(preset)
            },
            onPreviewRange = viewModel::previewRange,
        )
        Tabs(selected = state.tab, onSelect = viewModel::selectTab)
        HorizontalDivider(color = TxTheme.colors.stroke1)
        // Branch order matters: a missing account wins over loading and error. Loading and error
        // blocks replace the list only when it is empty, so a refresh or failure with rows loaded
        // still shows HistoryList.
        when {
            !state.hasAccount -> EmptyState(
                icon = Icons.Rounded.History,
                title = stringResource(R.string.trade_no_account_title),
                subtitle = stringResource(R.string.trade_history_no_account_subtitle),
            )
            state.loading && state.isEmpty -> LoadingBlock()
            error != null && state.isEmpty -> ErrorBlock(
                message = tradeErrorText(error),
                onRetry = viewModel::retry,
            )
            else -> HistoryList(
                state = state,
                onLoadMore = viewModel::loadMore,
                onShowQuotes = onShowQuotes,
            )
        }
    }

    // The flag is cleared only by onDismiss; the preset and custom callbacks go straight to the
    // view model.
    if (customOpen) {
        DateRangeSheet(
            range = state.range,
            onSelectPreset = viewModel::selectPreset,
            onSelectCustom = { from, to -> viewModel.selectCustom(from, to) },
            onDismiss = { customOpen = false },
            pro = true,
        )
    }
}
