/*
 * Shows the signals list for the chosen category. It collects category and page state from the
 * view model and shows the category chips above one of four bodies: a loading block, a full-screen
 * error, an empty state or a paged list. A snapshotFlow on the list's last visible index asks the
 * view model for the next page once scrolling nears the end. Category and retry callbacks are
 * remembered per view model so the children get stable lambdas.
 */
package com.brinolix.client.feature.discover.signals

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Insights
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.feature.discover.R
import com.brinolix.client.feature.discover.ui.CategoryChips
import com.brinolix.client.feature.discover.ui.DiscoverPage
import com.brinolix.client.feature.discover.ui.ErrorBlock
import com.brinolix.client.feature.discover.ui.LoadingBlock
import com.brinolix.client.feature.discover.ui.SignalCard

/**
 * Counts trailing items, not pixels: with 20 items, loadMore fires once the last visible index
 * reaches 15.
 */
private const val LOAD_MORE_THRESHOLD = 5

@Composable
fun SignalsScreen(
    onBack: () -> Unit,
    onOpenSignal: (String) -> Unit,
    onSignIn: () -> Unit,
    viewModel: SignalsViewModel = hiltViewModel(),
) {
    val category by viewModel.category.collectAsStateWithLifecycle()
    val signals by viewModel.signals.collectAsStateWithLifecycle()
    val instruments by viewModel.instruments.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    // Keyed on viewModel, so the method reference is created once per instance and stays equal
    // across recompositions.
    val onCategory = remember(viewModel) { viewModel::setCategory }
    val onRetry = remember(viewModel) { viewModel::retry }

    // Pagination: when the last visible item is within LOAD_MORE_THRESHOLD of the end,
    // request the next page.
    LaunchedEffect(listState) {
        // snapshotFlow only emits when the index changes. While the list is not composed,
        // layoutInfo reports no items, so nothing loads.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { lastVisible ->
                val total = listState.layoutInfo.totalItemsCount
                // Without the total > 0 guard, an empty list gives a negative threshold and index
                // 0 would trigger loadMore.
                if (total > 0 && lastVisible >= total - LOAD_MORE_THRESHOLD) {
                    viewModel.loadMore()
                }
            }
    }

    DiscoverPage(title = stringResource(R.string.discover_signals), onBack = onBack) {
        CategoryChips(selected = category, onSelect = onCategory, modifier = Modifier.padding(vertical = TxSpace.s3))

        // Read the error into a local — delegated properties can't be smart-cast.
        val firstError = signals.error
        when {
            // Loading is checked first, so it replaces errors and any items already held.
            signals.loading -> LoadingBlock()

            // Full-screen error only when nothing has loaded. It offers sign-in as well as retry.
            signals.items.isEmpty() && firstError != null ->
                ErrorBlock(error = firstError, onRetry = onRetry, onSignIn = onSignIn)

            signals.items.isEmpty() ->
                EmptyState(
                    icon = Icons.Rounded.Insights,
                    title = stringResource(R.string.discover_signals_empty_title),
                    subtitle = stringResource(R.string.discover_signals_empty_subtitle),
                )

            else ->
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = TxSpace.s8),
                ) {
                    // Keys come from id, so ids must be unique within items, or LazyColumn throws.
                    items(signals.items, key = { it.id }) { sig ->
                        SignalCard(
                            signal = sig,
                            instrument = instruments[sig.symbol],
                            onClick = { onOpenSignal(sig.id) },
                            modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s2),
                        )
                    }
                    // These footer items count in totalItemsCount, which moves the load threshold
                    // by one or two rows.
                    if (signals.loadingMore) item(key = "more") { LoadingBlock() }
                    // The inline error passes no onSignIn.
                    if (firstError != null) item(key = "error") {
                        // Inline error below the loaded items, so what already loaded stays visible.
                        ErrorBlock(error = firstError, onRetry = onRetry)
                    }
                }
        }
    }
}
