/*
 * Hosts the invite hub from one InviteFriendsViewModel state flow. Until a summary arrives it shows
 * a spinner or a full-screen error with retry; afterwards a pull-to-refresh list stacks the code,
 * earnings, stats, rules, partner, share-results and copy-trading cards, then a tab row over the
 * friends, commissions and payouts lists, each paged on demand. The share and QR sheets are local
 * flags; the payout dialog follows the view model's payoutDialog, from confirm to done.
 */
package com.brinolix.client.feature.referrals.invite

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.SegmentedControl
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.TxTopBar
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.UpdateShareSettingsRequest
import com.brinolix.client.feature.referrals.R
import com.brinolix.client.feature.referrals.ui.ReferralFormat
import com.brinolix.client.feature.referrals.ui.asString

/**
 * Invite friends: code, link, share and QR, earnings with the move to the wallet, stats, rules,
 * partner status, result sharing, the way into copy trading and the three referral lists.
 */
@Composable
fun InviteFriendsScreen(
    onBack: () -> Unit,
    openWallet: () -> Unit,
    openPartnerApplication: () -> Unit,
    openCopyTrading: () -> Unit,
    viewModel: InviteFriendsViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the screen's lifecycle is below STARTED,
    // and each new state value recomposes this whole function, so every branch below reads one
    // consistent snapshot.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // rememberSaveable keeps the share and QR sheet flags across configuration changes and
    // saved-state restoration; they live only in this composable, and the view model never sees
    // them.
    var showShare by rememberSaveable { mutableStateOf(false) }
    var showQr by rememberSaveable { mutableStateOf(false) }
    val colors = TxTheme.colors
    // Copying summary into a local val lets the else branch and the sheet checks at the bottom use
    // it as non-null without reading state.summary again.
    val summary = state.summary

    Column(Modifier.fillMaxSize()) {
        TxTopBar(title = stringResource(R.string.referrals_title), onBack = onBack)
        // Branch order matters: a missing summary with loading true shows the spinner. A missing
        // summary with loading false shows the error. Any present summary shows the list whatever
        // loading says.
        when {
            // Once a summary is shown, later loads keep it on screen instead of blanking it.
            summary == null && state.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // Example: summary null, loading false and loadError null show the generic error text,
            // because the elvis falls back to referrals_error_generic.
            summary == null -> Column(Modifier.padding(TxSpace.gutter)) {
                Text(
                    state.loadError?.asString() ?: stringResource(R.string.referrals_error_generic),
                    color = colors.textSecondary,
                )
                // Retry goes to viewModel.retry, not refresh; refresh is wired only to the pull
                // gesture once a summary exists.
                TxButton(
                    text = stringResource(R.string.referrals_retry),
                    onClick = viewModel::retry,
                    modifier = Modifier.padding(top = TxSpace.s4),
                )
            }
            else -> PullToRefreshBox(
                isRefreshing = state.refreshing,
                onRefresh = viewModel::refresh,
                modifier = Modifier.fillMaxSize(),
            ) {
                // Every item is given a string key so the list keeps each card's scroll position
                // and item state when optional items such as the message or share card appear or
                // vanish above it.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(top = TxSpace.s2, bottom = TxSpace.s8),
                    verticalArrangement = Arrangement.spacedBy(TxSpace.s4),
                ) {
                    // The warning notice is added as the first item only while state.message is
                    // non-null; its close action calls dismissMessage, and the view model decides
                    // when message becomes null.
                    state.message?.let { message ->
                        item(key = "message") {
                            Notice(message.asString(), NoticeTone.WARNING, viewModel::dismissMessage)
                        }
                    }
                    item(key = "code") { CodeCard(summary, onShare = { showShare = true }, onShowQr = { showQr = true }) }
                    item(key = "earnings") {
                        // The card receives requestPayout; the payout dialog itself is drawn below
                        // the Column, only when the view model sets payoutDialog.
                        EarningsCard(summary, state.payoutAvailability, onMoveToWallet = viewModel::requestPayout)
                    }
                    item(key = "stats") { StatsCard(summary.stats) }
                    // ProgramRules.of(summary) runs again on every recomposition of this item
                    // rather than being remembered.
                    item(key = "rules") { RulesCard(ProgramRules.of(summary), summary.earnings.currency) }
                    item(key = "partner") { PartnerCard(summary, state.partner, onApply = openPartnerApplication) }
                    // The share-results card is omitted entirely while state.share is null, and
                    // shareBusy is passed through as its busy flag.
                    state.share?.let { share ->
                        item(key = "share") {
                            // Each switch sends an UpdateShareSettingsRequest naming only the
                            // field it changed; the other constructor parameters are left at their
                            // defaults.
                            ShareResultsCard(
                                share = share,
                                busy = state.shareBusy,
                                onEnabled = { viewModel.updateShare(UpdateShareSettingsRequest(enabled = it)) },
                                onShowAmounts = { viewModel.updateShare(UpdateShareSettingsRequest(showAmounts = it)) },
                            )
                        }
                    }
                    item(key = "copy") { CopyEntryCard(onOpen = openCopyTrading) }
                    item(key = "tabs") {
                        // The option list must stay in InviteTab declaration order: selectedIndex
                        // comes from the ordinal and a tap maps back through entries, so tapping
                        // the third option gives index 2, which is PAYOUTS.
                        SegmentedControl(
                            options = listOf(
                                stringResource(R.string.referrals_tab_friends),
                                stringResource(R.string.referrals_tab_commissions),
                                stringResource(R.string.referrals_tab_payouts),
                            ),
                            selectedIndex = state.tab.ordinal,
                            onSelect = { viewModel.selectTab(InviteTab.entries[it]) },
                            modifier = Modifier.padding(horizontal = TxSpace.gutter),
                        )
                    }
                    // Only the selected tab's list is added to the LazyColumn, so the footer key
                    // "list_footer" that each pagedList call uses appears at most once.
                    when (state.tab) {
                        InviteTab.FRIENDS -> pagedList(state.friends, R.string.referrals_friends_empty, viewModel) {
                            FriendRow(it)
                        }
                        InviteTab.COMMISSIONS ->
                            pagedList(state.commissions, R.string.referrals_commissions_empty, viewModel) {
                                CommissionRow(it)
                            }
                        InviteTab.PAYOUTS -> pagedList(state.payouts, R.string.referrals_payouts_empty, viewModel) {
                            PayoutRow(it)
                        }
                    }
                }
            }
        }
    }

    // The sheets sit outside the Column and also require a summary. A restored showShare of true
    // therefore waits, drawing nothing, until a summary arrives.
    if (summary != null && showShare) ShareSheet(summary, onDismiss = { showShare = false })
    if (summary != null && showQr) QrSheet(summary, onDismiss = { showQr = false })
    // The dialog's wallet button first calls dismissPayoutDialog and then openWallet, so the
    // dialog state is cleared before navigation leaves the screen.
    state.payoutDialog?.let { dialog ->
        PayoutDialogHost(
            dialog = dialog,
            submitting = state.payoutSubmitting,
            error = state.payoutError?.asString(),
            onConfirm = viewModel::confirmPayout,
            onDismiss = viewModel::dismissPayoutDialog,
            onOpenWallet = {
                viewModel.dismissPayoutDialog()
                openWallet()
            },
        )
    }
}

/**
 * The selected tab's rows, then one footer: a spinner while a page loads, the page error with
 * retry, the empty text once a page has loaded with no rows, or "load more" while pages remain.
 */
private fun <T> LazyListScope.pagedList(
    paged: Paged<T>,
    emptyText: Int,
    viewModel: InviteFriendsViewModel,
    row: @Composable (T) -> Unit,
) {
    // Rows are added without keys, so the lazy list identifies them by position within the
    // selected tab.
    items(paged.items) { row(it) }
    item(key = "list_footer") {
        // A local copy of paged.error lets the error branch use it as non-null.
        val error = paged.error
        // Footer precedence is loading, then error, then empty, then load more. A list that is
        // loaded and empty shows only the empty text even if canLoadMore is true. When no
        // condition holds, the footer item draws nothing.
        when {
            paged.loading -> Box(Modifier.fillMaxWidth().padding(TxSpace.s4), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            error != null -> Column(
                Modifier.fillMaxWidth().padding(horizontal = TxSpace.gutter),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The error's text is resolved with asString in composition, just as the
                // screen-level load error is.
                Text(error.asString(), style = TxType.bodyM, color = TxTheme.colors.textSecondary)
                // retryList and loadMore take no arguments, so the view model alone decides which
                // list they act on.
                TxButton(
                    text = stringResource(R.string.referrals_retry),
                    onClick = viewModel::retryList,
                    variant = TxButtonVariant.TEXT,
                )
            }
            // Checking loaded as well as emptiness keeps the empty text from appearing before the
            // first page has arrived.
            paged.loaded && paged.items.isEmpty() -> Text(
                stringResource(emptyText),
                style = TxType.bodyM,
                color = TxTheme.colors.textTertiary,
                modifier = Modifier.padding(horizontal = TxSpace.gutter),
            )
            paged.canLoadMore -> TxButton(
                text = stringResource(R.string.referrals_load_more),
                onClick = viewModel::loadMore,
                variant = TxButtonVariant.TEXT,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Confirm asks before moving the available amount and shows a failure under it; it cannot be
 * dismissed while the request runs. Done reports the payout and offers the wallet.
 */
@Composable
private fun PayoutDialogHost(
    dialog: PayoutDialog,
    submitting: Boolean,
    error: String?,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    onOpenWallet: () -> Unit,
) {
    val colors = TxTheme.colors
    // Each PayoutDialog case builds its own AlertDialog with the surface2 container. Dismissing
    // either one calls onDismiss, which the screen maps to dismissPayoutDialog.
    when (dialog) {
        is PayoutDialog.Confirm -> AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TxButton(
                    text = stringResource(R.string.referrals_move_to_wallet),
                    onClick = onConfirm,
                    loading = submitting,
                )
            },
            dismissButton = {
                TxButton(
                    text = stringResource(R.string.referrals_cancel),
                    onClick = onDismiss,
                    variant = TxButtonVariant.TEXT,
                    enabled = !submitting,
                )
            },
            title = { Text(stringResource(R.string.referrals_payout_confirm_title)) },
            text = {
                Column {
                    // The Confirm case shows dialog.amount in dialog.currency, formatted by
                    // ReferralFormat.money in the large numeric style.
                    Text(ReferralFormat.money(dialog.amount, dialog.currency), style = TxType.numL, color = colors.textPrimary)
                    Text(
                        stringResource(R.string.referrals_payout_confirm_body),
                        modifier = Modifier.padding(top = TxSpace.s2),
                    )
                    // The error arrives already resolved to a String by the caller and is drawn in
                    // the danger color only when non-null.
                    error?.let { Text(it, color = colors.danger, modifier = Modifier.padding(top = TxSpace.s3)) }
                }
            },
            containerColor = colors.surface2,
        )
        is PayoutDialog.Done -> AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { TxButton(text = stringResource(R.string.referrals_open_wallet), onClick = onOpenWallet) },
            dismissButton = {
                TxButton(text = stringResource(R.string.referrals_done), onClick = onDismiss, variant = TxButtonVariant.TEXT)
            },
            title = { Text(stringResource(R.string.referrals_payout_done_title)) },
            text = {
                Column {
                    // The Done case formats the amount and currency carried by dialog.payout, not
                    // the amount the Confirm case showed.
                    Text(
                        ReferralFormat.money(dialog.payout.amount, dialog.payout.currency),
                        style = TxType.numL,
                        color = colors.textPrimary,
                    )
                    // The Done body has no error line; its confirm button is the wallet action and
                    // its text button just dismisses.
                    Text(stringResource(R.string.referrals_payout_done_body), modifier = Modifier.padding(top = TxSpace.s2))
                }
            },
            containerColor = colors.surface2,
        )
    }
}
