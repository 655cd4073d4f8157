/*
 * Transaction history screen that reads the view model's state and draws a horizontal row of
 * filter chips, followed by a loading pane, a full error pane, an empty state or a paged list.
 * Paging is driven by scrolling: a snapshot flow watches the list layout and asks the view model
 * for more items when the last visible row gets close to the end. The chips never change the
 * filter themselves. They only set a local sheet selector, and the sheet drawn at the bottom calls
 * the matching view model setter and then clears the selector, which closes it. Filter values live
 * in the view model state, while which sheet is open is kept in saveable local state.
 */
package com.brinolix.client.feature.fund.transactions

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ReceiptLong
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.EmptyStateLink
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxFilterChip
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.TransactionStatus
import com.brinolix.client.core.model.TransactionType
import com.brinolix.client.feature.fund.R
import com.brinolix.client.feature.fund.domain.TransactionPeriod
import com.brinolix.client.feature.fund.ui.ErrorPane
import com.brinolix.client.feature.fund.ui.FundPage
import com.brinolix.client.feature.fund.ui.LoadingPane
import com.brinolix.client.feature.fund.ui.TransactionRow
import com.brinolix.client.feature.fund.ui.periodLabel
import com.brinolix.client.feature.fund.ui.transactionStatusLabel
import com.brinolix.client.feature.fund.ui.transactionTypeLabel

/** כמה פריטים לפני סוף הרשימה שטוענים עוד. */
private const val LOAD_MORE_THRESHOLD = 5

/**
 * מסך היסטוריית עסקאות: פס מסננים אופקי, רשימה עם גלילה אינסופית וגיליונות בחירת מסנן.
 */
@Composable
fun TransactionsScreen(
    onBack: () -> Unit,
    onOpenTransaction: (String) -> Unit,
    viewModel: TransactionsViewModel = hiltViewModel(),
) {
    // Lifecycle-aware collection, so updates stop being collected while the screen is below the
    // started state.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Null means no sheet is open; rememberSaveable keeps an open sheet open across configuration
    // changes.
    var sheet by rememberSaveable { mutableStateOf<FilterSheet?>(null) }
    // Created outside the when branches so the scroll position and the LaunchedEffect key stay the
    // same while the list branch comes and goes.
    val listState = rememberLazyListState()

    // גלילה אינסופית — מבקשים עוד כשהפריט הגלוי האחרון קרוב לסוף הרשימה.
    LaunchedEffect(listState) {
        // snapshotFlow only emits when this index changes, so after a page arrives another request
        // is made only once the last visible index moves again.
        snapshotFlow {
            // With no list laid out (loading, error or empty branch) this yields 0 and
            // totalItemsCount is 0, so 0 >= -5 holds and loadMore is called then as well.
            listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        }.collect { lastVisibleIndex ->
            if (lastVisibleIndex >= listState.layoutInfo.totalItemsCount - LOAD_MORE_THRESHOLD) {
                // Example: with 20 laid-out items, index 15 triggers a request (15 >= 20 - 5) and
                // index 14 does not; the "more" and "error" footer items also count towards the
                // total.
                viewModel.loadMore()
            }
        }
    }

    FundPage(
        title = stringResource(R.string.fund_transactions_title),
        onBack = onBack,
    ) {
        val filter = state.filter
        LazyRow(
            contentPadding = PaddingValues(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
        ) {
            // The reset chip appears only when the filter differs from the default, and the stable
            // keys keep the other chips' identity when it is inserted or removed.
            if (!filter.isDefault) {
                item(key = "reset") {
                    TxFilterChip(
                        label = stringResource(R.string.fund_filter_reset),
                        selected = false,
                        onClick = { viewModel.resetFilter() },
                    )
                }
            }
            // Shows the chosen type's label or the "all types" text, and counts as selected only
            // when a type is set.
            item(key = "type") {
                TxFilterChip(
                    label = filter.type?.let { transactionTypeLabel(it) } ?: stringResource(R.string.fund_filter_all_types),
                    selected = filter.type != null,
                    onClick = { sheet = FilterSheet.TYPE },
                )
            }
            item(key = "status") {
                TxFilterChip(
                    label = filter.status?.let { transactionStatusLabel(it) } ?: stringResource(R.string.fund_filter_all_statuses),
                    selected = filter.status != null,
                    onClick = { sheet = FilterSheet.STATUS },
                )
            }
            item(key = "period") {
                TxFilterChip(
                    label = periodLabel(filter.period),
                    // "תקופה" נחשבת מסוננת רק אם היא אינה ברירת המחדל — "כל התקופות".
                    selected = filter.period != TransactionPeriod.ALL_TIME,
                    onClick = { sheet = FilterSheet.PERIOD },
                )
            }
        }

        when {
            // A full load takes precedence over everything, replacing the whole list even if items
            // are already held.
            state.loading -> LoadingPane()
            // An error takes over the pane only when there is nothing to show; with items present
            // it becomes a footer in the list instead.
            state.items.isEmpty() && state.error != null -> {
                // let is used because state is a delegated property and cannot be smart-cast to
                // non-null.
                state.error?.let { error ->
                    ErrorPane(error = error, onRetry = viewModel::reload)
                }
            }
            // When the empty result comes from filtering, the subtitle changes and a reset link is
            // offered; with the default filter there are no links.
            state.items.isEmpty() -> EmptyState(
                icon = Icons.AutoMirrored.Rounded.ReceiptLong,
                title = stringResource(R.string.fund_transactions_empty_title),
                subtitle = stringResource(
                    if (filter.isDefault) R.string.fund_transactions_empty_subtitle
                    else R.string.fund_transactions_empty_filtered,
                ),
                links = if (filter.isDefault) {
                    emptyList()
                } else {
                    listOf(
                        EmptyStateLink(
                            label = stringResource(R.string.fund_filter_reset),
                            onClick = viewModel::resetFilter,
                        ),
                    )
                },
            )
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(bottom = TxSpace.s8),
            ) {
                // Items are keyed by id, so ids must be unique within the list, because Compose
                // rejects duplicate keys in a lazy list.
                items(state.items, key = { it.id }) { item ->
                    TransactionRow(item = item, onClick = { onOpenTransaction(item.id) })
                }
                // The progress footer is an extra list item while a page loads, so it adds to
                // totalItemsCount seen by the paging check.
                if (state.loadingMore) {
                    item(key = "more") { LoadingMoreIndicator() }
                }
                // שגיאת "טען עוד" — לא זורקת את הרשימה הקיימת; מוצגת כ-footer עם "נסה שוב".
                state.error?.let { error ->
                    item(key = "error") {
                        // Retry here goes through the same viewModel.reload used by the full error
                        // pane.
                        ErrorPane(error = error, onRetry = viewModel::reload)
                    }
                }
            }
        }
    }

    // The sheets are drawn after FundPage so they are composed outside the page content.
    when (sheet) {
        null -> Unit
        FilterSheet.TYPE -> OptionSheet(
            title = stringResource(R.string.fund_filter_type),
            onDismiss = { sheet = null },
        ) {
            // "All types" maps to a null type, matching how the chip treats null as unfiltered.
            OptionRow(
                label = stringResource(R.string.fund_filter_all_types),
                selected = state.filter.type == null,
            ) {
                viewModel.setType(null)
                // The filter is updated first and then the sheet is closed, so a choice both
                // applies and dismisses the sheet in one tap.
                sheet = null
            }
            TransactionType.entries.forEach { entryType ->
                OptionRow(
                    label = transactionTypeLabel(entryType),
                    selected = state.filter.type == entryType,
                ) {
                    viewModel.setType(entryType)
                    sheet = null
                }
            }
        }
        FilterSheet.STATUS -> OptionSheet(
            title = stringResource(R.string.fund_filter_status),
            onDismiss = { sheet = null },
        ) {
            OptionRow(
                label = stringResource(R.string.fund_filter_all_statuses),
                selected = state.filter.status == null,
            ) {
                viewModel.setStatus(null)
                sheet = null
            }
            TransactionStatus.entries.forEach { entryStatus ->
                OptionRow(
                    label = transactionStatusLabel(entryStatus),
                    selected = state.filter.status == entryStatus,
                ) {
                    viewModel.setStatus(entryStatus)
                    sheet = null
                }
            }
        }
        FilterSheet.PERIOD -> OptionSheet(
            title = stringResource(R.string.fund_filter_period),
            onDismiss = { sheet = null },
        ) {
            // The period sheet has no null option; every choice is an entry of TransactionPeriod,
            // including ALL_TIME, which the chip treats as unfiltered.
            TransactionPeriod.entries.forEach { entryPeriod ->
                OptionRow(
                    label = periodLabel(entryPeriod),
                    selected = state.filter.period == entryPeriod,
                ) {
                    viewModel.setPeriod(entryPeriod)
                    sheet = null
                }
            }
        }
    }
}

/** גיליון תחתון עם כותרת ורשימת אפשרויות לבחירת ערך מסנן. */
@Composable
private fun OptionSheet(
    title: String,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Passes the title and dismiss callback straight to TxBottomSheet and places the option rows
    // inside it.
    TxBottomSheet(
        onDismiss = onDismiss,
        title = title,
    ) {
        content()
        // An empty box whose only purpose is to leave bottom spacing below the last option.
        Box(modifier = Modifier.padding(bottom = TxSpace.s5))
    }
}

/**
 * A full-width option row with a minimum list-row height, clipped to rounded corners and clickable
 * with radio-button role; when selected it uses a darker surface and a check mark.
 */
@Composable
private fun OptionRow(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val c = TxTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.listRow)
            .clip(RoundedCornerShape(TxRadius.s))
            .background(if (selected) c.surface3 else c.surface2)
            .clickable(
                role = Role.RadioButton,
                onClick = onClick,
            )
            .padding(horizontal = TxSpace.s4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            style = TxType.bodyL,
            color = c.textPrimary,
            modifier = Modifier.weight(1f),
        )
        // The check icon has no content description, so it adds nothing for screen readers beyond
        // the row's label and role.
        if (selected) {
            Icon(
                imageVector = Icons.Rounded.Check,
                contentDescription = null,
                tint = c.primaryText,
            )
        }
    }
}

/** Small spinner shown as the list's footer while the next page loads. */
@Composable
private fun LoadingMoreIndicator() {
    Box(
        modifier = Modifier.fillMaxWidth().padding(TxSpace.s5),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(TxSize.icon),
            color = TxTheme.colors.textTertiary,
        )
    }
}
