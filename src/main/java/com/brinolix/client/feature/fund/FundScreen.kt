/*
 * Renders the deposits and funds hub and sends each user gesture either to FundViewModel or to the
 * FundActions navigation callbacks. FundScreen observes the view model's UI state, calls its start
 * hook on every lifecycle start, shows one-shot messages as snackbars, and switches on the load
 * state so that only READY reaches FundContent. FundContent builds a single lazy list, and a
 * hand-computed index mirrors that list's item order so the wallet card's deposit tile can scroll
 * to the methods section. WalletCard and LinkRow hold no state of their own: FundContent passes
 * them all data and callbacks, so the view model's state is the only shared state.
 */
package com.brinolix.client.feature.fund

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.AccountBalance
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material.icons.rounded.SwapHoriz
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LifecycleStartEffect
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.component.TxActionTile
import com.brinolix.client.core.designsystem.component.TxFilterChip
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.DepositDto
import com.brinolix.client.core.model.PaymentMethodDto
import com.brinolix.client.core.model.TransactionDto
import com.brinolix.client.core.model.WalletDto
import com.brinolix.client.core.model.WithdrawalDto
import com.brinolix.client.core.model.WalletStatus
import com.brinolix.client.feature.fund.data.FundsLoadState
import com.brinolix.client.feature.fund.ui.ErrorPane
import com.brinolix.client.feature.fund.ui.FundFormat
import com.brinolix.client.feature.fund.ui.FundPage
import com.brinolix.client.feature.fund.ui.FundSectionHeader
import com.brinolix.client.feature.fund.ui.LoadingPane
import com.brinolix.client.feature.fund.ui.VerificationGate
import com.brinolix.client.feature.fund.ui.depositStatusLabel
import com.brinolix.client.feature.fund.ui.tone
import com.brinolix.client.feature.fund.ui.withdrawalStatusLabel
import com.brinolix.client.feature.fund.ui.describe
import com.brinolix.client.feature.fund.ui.fundsErrorText
import com.brinolix.client.feature.fund.ui.FundCard

import java.util.Locale

import kotlinx.coroutines.launch

/**
 * The Deposits & Funds hub: the wallet with a currency switcher and quick
 * actions, a verification gate, the open deposit/withdrawal requests,
 * funding methods for the selected wallet, the recent transactions, and the
 * saved payout accounts.
 *
 * @param actions Navigation hand-offs into the money flows (deposit,
 *   withdrawal, transfer, payout accounts, sign-in, …).
 * @param onBack Back navigation; defaults to `null`.
 * @param viewModel Per-screen state holder.
 */
@Composable
fun FundScreen(
    actions: FundActions,
    onBack: (() -> Unit)? = null,
    viewModel: FundViewModel = hiltViewModel(),
) {
    // The whole screen recomposes from this one snapshot, and collection pauses while the
    // lifecycle is below STARTED, so no state is consumed in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Remembered so the snackbar queue survives recomposition; it is handed to FundPage together
    // with the page content.
    val snackbarHostState = remember { SnackbarHostState() }
    // Captured here because the effect below runs in a coroutine, not in composition, so describe
    // needs Resources passed in rather than calling stringResource.
    val resources = LocalResources.current
    // Keyed on Unit, so recomposition never restarts it; the block still runs each time the
    // lifecycle reaches STARTED, so onStart fires again when the user comes back to the screen,
    // not only on first display.
    LifecycleStartEffect(Unit) {
        viewModel.onStart()
        // Nothing is undone on stop; the empty block only supplies the result the effect requires.
        onStopOrDispose { }
    }
    // Keyed on the message, so a new message cancels a snackbar still on screen and starts over
    // with the new one.
    LaunchedEffect(state.message) {
        state.message?.let {
            // showSnackbar suspends until the snackbar is dismissed or times out, so messageShown
            // runs only afterwards. If the effect is cancelled first, by a new message or by
            // leaving the screen, the acknowledgement for the old message is skipped.
            snackbarHostState.showSnackbar(it.describe(resources))
            viewModel.messageShown()
        }
    }
    FundPage(
        title = stringResource(R.string.fund_deposit_title),
        onBack = onBack,
        snackbarHostState = snackbarHostState,
        actions = {
            if (state.loadState != FundsLoadState.SIGNED_OUT) {
                // Only SIGNED_OUT omits this shortcut; LOADING and FAILED still show it.
                IconButton(onClick = actions.onOpenTransactions) {
                    FundGlyph(R.drawable.ic_fund_transactions, "My transactions")
                }
            }
        },
    ) {
        // Exhaustive over the four load states. The hub content, and its pull-to-refresh, exist
        // only in READY, so FAILED offers reloading only through the error pane's retry, and
        // LOADING offers no way to reload.
        when (state.loadState) {
            FundsLoadState.SIGNED_OUT ->
                EmptyState(
                    icon = Icons.Rounded.AccountBalanceWallet,
                    title = stringResource(R.string.fund_signed_out_title),
                    subtitle = stringResource(R.string.fund_signed_out_subtitle),
                    actionLabel = stringResource(R.string.fund_sign_in),
                    onAction = actions.onSignIn,
                )
            FundsLoadState.LOADING -> LoadingPane()
            FundsLoadState.FAILED ->
                ErrorPane(
                    message = stringResource(R.string.fund_load_failed),
                    onRetry = viewModel::refresh,
                )
            FundsLoadState.READY -> FundContent(state, actions, viewModel)
        }
    }
}

/** The ready-state hub content: wallet, gate, progress, methods, history. */
@Composable
private fun FundContent(
    state: FundUiState,
    actions: FundActions,
    viewModel: FundViewModel,
) {
    // Null when no wallet is selected; the wallet item then shows a placeholder, and the methods
    // header gets an empty currency.
    val wallet = state.selectedWallet
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // A null eligibility counts as allowed: the gate appears only once eligibility is present and
    // reports that deposits are not possible.
    val gated = state.eligibility != null && !state.eligibility.canDeposit
    // Sum of both open lists. It decides whether the progress section exists and how many rows
    // that section puts above the methods header.
    val activePending = state.openDeposits.size + state.openWithdrawals.size
    // Index bookkeeping for "scroll to methods" from the wallet card.
    var methodsIndex = 1
    // Must match the item order below. The wallet is item 0, so the methods header starts at 1;
    // the gate adds one, and the progress section adds its header plus one row per open request.
    // Example: gated, with 2 deposits and 1 withdrawal, gives 1 + 1 + (3 + 1) = 6, which is
    // exactly the methods_header position. Any item added above methods_header needs a matching
    // bump here.
    if (gated) methodsIndex++
    if (activePending > 0) methodsIndex += activePending + 1

    // The indicator follows state.refreshing, so it stays up until the view model clears that
    // flag; refresh is also the retry handler of both error panes.
    PullToRefreshBox(
        isRefreshing = state.refreshing,
        onRefresh = viewModel::refresh,
        modifier = Modifier.fillMaxSize(),
    ) {
        // Every item has a key, and keys must be unique across the whole column, since Compose
        // throws on duplicates. That is why each list prefixes its ids, and why the same id must
        // not appear twice within one list.
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = TxSpace.s8),
        ) {
            // Always item 0, placeholder or card, so methodsIndex can count from 1.
            item(key = "wallet") {
                if (wallet == null) {
                    Text(
                        stringResource(R.string.fund_no_wallet),
                        color = TxTheme.colors.textSecondary,
                        style = TxType.bodyM,
                        modifier = Modifier.padding(TxSpace.gutter),
                    )
                } else {
                    // Deposit does not navigate; it animates the list to methodsIndex as computed
                    // in this composition. Withdraw and transfer hand the selected wallet's id to
                    // navigation.
                    WalletCard(
                        wallet = wallet,
                        state = state,
                        onSelectWallet = viewModel::selectWallet,
                        onAddWallet = viewModel::addWallet,
                        onDeposit = {
                            scope.launch { listState.animateScrollToItem(methodsIndex) }
                        },
                        onWithdraw = { actions.onWithdraw(wallet.id) },
                        onTransfer = { actions.onTransfer(wallet.id) },
                        modifier =
                            Modifier
                                .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
                    )
                }
            }

            if (gated) {
                item(key = "gate") {
                    // Reached only when gated. The safe call and orEmpty turn missing next steps
                    // into an empty list instead of failing.
                    VerificationGate(
                        title = stringResource(R.string.fund_gate_deposit_title),
                        message = stringResource(R.string.fund_gate_deposit_message),
                        steps = state.eligibility?.nextSteps.orEmpty(),
                        onOpenStep = actions.onOpenNextStep,
                        modifier =
                            Modifier
                                .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
                    )
                }
            }

            if (activePending > 0) {
                // Present only with at least one open request, matching the extra +1 for the
                // header in methodsIndex.
                item(key = "progress_header") {
                    FundSectionHeader(
                        title = stringResource(R.string.fund_progress_title),
                        modifier = Modifier.padding(top = TxSpace.s3),
                    )
                }
                // Deposits come before withdrawals. The deposit_ and withdrawal_ prefixes let a
                // deposit and a withdrawal share an id without a key clash.
                items(state.openDeposits, key = { "deposit_${it.id}" }) {
                    DepositRow(it, actions)
                }
                items(state.openWithdrawals, key = { "withdrawal_${it.id}" }) {
                    WithdrawalRow(it, actions)
                }
            }

            // Always present, even with no wallet, in which case the currency argument is an empty
            // string.
            item(key = "methods_header") {
                FundSectionHeader(
                    title = stringResource(R.string.fund_deposit_methods, wallet?.currency.orEmpty()),
                    modifier = Modifier.padding(top = TxSpace.s3),
                )
            }
            when {
                // Branch order matters: loading wins over error. Both replace the list only while
                // no methods are held, so a reload, or a failed reload, keeps already-loaded
                // methods on screen.
                state.methodsLoading && state.methods.isEmpty() ->
                    item(key = "methods_loading") {
                        Box(
                            modifier = Modifier.fillMaxWidth().padding(vertical = TxSpace.s5),
                            contentAlignment = Alignment.Center,
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(TxSize.icon),
                                color = TxTheme.colors.textTertiary,
                                strokeWidth = TxSpace.s1,
                            )
                        }
                    }
                state.methodsError != null && state.methods.isEmpty() ->
                    item(key = "methods_error") {
                        // Retry calls the screen-wide refresh, not a methods-only reload.
                        ErrorPane(fundsErrorText(state.methodsError), viewModel::refresh)
                    }
                // Reached when methods are neither loading nor failed but none came back.
                state.methods.isEmpty() ->
                    item(key = "methods_empty") {
                        EmptyState(
                            icon = Icons.Rounded.AccountBalance,
                            title = stringResource(R.string.fund_methods_empty),
                            subtitle = stringResource(R.string.fund_methods_empty_hint),
                        )
                    }
                else -> {
                    // Only visibleMethods is drawn; which methods fall outside it comes from
                    // FundUiState.
                    items(state.visibleMethods, key = { "method_${it.id}" }) {
                        PaymentMethodRow(it, wallet, actions)
                    }
                    // The toggle row exists only while hiddenMethodCount is positive, and its
                    // label depends on showAllMethods.
                    if (state.hiddenMethodCount > 0) {
                        item(key = "methods_toggle") {
                            // Clickable as a Button role with at least the minimum touch height;
                            // the padding sits inside the clickable area, so the whole padded row
                            // responds to taps.
                            Text(
                                text =
                                    if (state.showAllMethods) {
                                        stringResource(R.string.fund_methods_show_less)
                                    } else {
                                        // The count is passed twice, once to pick the plural form
                                        // and once as the format argument: for 3 hidden methods,
                                        // English picks the "other" form and fills in 3.
                                        pluralStringResource(
                                            R.plurals.fund_methods_show_more,
                                            state.hiddenMethodCount,
                                            state.hiddenMethodCount,
                                        )
                                    },
                                color = TxTheme.colors.primaryText,
                                style = TxType.labelM,
                                textAlign = TextAlign.Center,
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .clickable(
                                            role = Role.Button,
                                            onClick = viewModel::toggleMethods,
                                        ).heightIn(min = TxSize.minTouchTarget)
                                        .padding(TxSpace.s4),
                            )
                        }
                    }
                }
            }

            item(key = "transactions_header") {
                // Its action opens the same transactions destination as the top-bar icon.
                FundSectionHeader(
                    title = stringResource(R.string.fund_recent_transactions),
                    modifier = Modifier.padding(top = TxSpace.s5),
                    actionLabel = stringResource(R.string.fund_view_all),
                    onAction = actions.onOpenTransactions,
                )
            }
            // A single hint line replaces the list when there is no history.
            if (state.recentTransactions.isEmpty()) {
                item(key = "transactions_empty") {
                    Text(
                        text = stringResource(R.string.fund_transactions_empty),
                        color = TxTheme.colors.textTertiary,
                        style = TxType.bodyS,
                        modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s2),
                    )
                }
            } else {
                // The tx_ prefix keeps transaction keys apart from deposit, withdrawal and method
                // keys in the same column.
                items(state.recentTransactions, key = { "tx_${it.id}" }) {
                    TransactionRow(it, actions)
                }
            }

            // Always the last item, whatever the other sections contain.
            item(key = "payout_accounts") {
                LinkRow(
                    icon = Icons.Rounded.AccountBalance,
                    title = stringResource(R.string.fund_payout_accounts_title),
                    subtitle = stringResource(R.string.fund_payout_accounts_subtitle),
                    onClick = actions.onOpenPayoutAccounts,
                    modifier = Modifier.padding(top = TxSpace.s5),
                )
            }
        }
    }
}

/**
 * The wallet hero: currency label, balance and amount on hold, the currency
 * switcher/add chips, and the three quick actions.
 */
@Composable
private fun WalletCard(
    wallet: WalletDto,
    state: FundUiState,
    onSelectWallet: (String) -> Unit,
    onAddWallet: (String) -> Unit,
    onDeposit: () -> Unit,
    onWithdraw: () -> Unit,
    onTransfer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    FundCard(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Locale.ROOT makes the uppercasing independent of the device language, so letters
            // such as i do not change under locale-specific rules. Weight 1f pushes the frozen
            // chip to the row's end.
            Text(
                text =
                    stringResource(R.string.fund_wallet_label, wallet.currency)
                        .uppercase(Locale.ROOT),
                color = TxTheme.colors.textTertiary,
                style = TxType.labelS,
                modifier = Modifier.weight(1f),
            )
            // Only FROZEN shows the chip; the action tiles below do not consult wallet status.
            if (wallet.status == WalletStatus.FROZEN) {
                StatusChip(
                    text = stringResource(R.string.fund_wallet_frozen),
                    tone = StatusTone.DANGER,
                )
            }
        }
        // Bottom alignment plus the extra bottom padding on the currency text places the small
        // currency code near the foot of the large balance.
        Row(
            verticalAlignment = Alignment.Bottom,
            modifier = Modifier.padding(top = TxSpace.s2),
        ) {
            // The balance is formatted as a bare amount, and the currency code follows as a
            // separate text.
            Text(
                text = FundFormat.amount(wallet.available),
                color = TxTheme.colors.textPrimary,
                style = TxType.numXL,
            )
            Text(
                text = wallet.currency,
                color = TxTheme.colors.textSecondary,
                style = TxType.labelL,
                modifier = Modifier.padding(start = TxSpace.s3, bottom = TxSpace.s2),
            )
        }
        Text(
            text = stringResource(R.string.fund_wallet_available),
            color = TxTheme.colors.textTertiary,
            style = TxType.bodyS,
        )
        // pendingWithdrawals is text: unparseable input gives null, and zero or negative amounts
        // give signum <= 0. For example, "0.00" hides the on-hold line, while "12.50" shows it,
        // formatted from the original string.
        val pending = wallet.pendingWithdrawals.toBigDecimalOrNull()
        if (pending != null && pending.signum() > 0) {
            Text(
                text =
                    stringResource(
                        R.string.fund_wallet_on_hold,
                        FundFormat.money(wallet.pendingWithdrawals, wallet.currency),
                    ),
                color = TxTheme.colors.textSecondary,
                style = TxType.bodyS,
                modifier = Modifier.padding(top = TxSpace.s1),
            )
        }

        // Currency switcher: registered wallets plus the addable currencies.
        if (state.wallets.size > 1 || state.addableCurrencies.isNotEmpty()) {
            // Shown when there is more than one wallet or any currency can be added; a single
            // wallet with nothing to add shows no switcher.
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
                modifier = Modifier.padding(top = TxSpace.s4),
            ) {
                // The chip whose id matches the displayed wallet is marked selected;
                // onSelectWallet is passed straight through to each chip.
                items(state.wallets, key = { it.id }) { item ->
                    WalletChip(
                        wallet = item,
                        selected = item.id == wallet.id,
                        onSelect = onSelectWallet,
                    )
                }
                // The add_ prefix keeps the add chips' keys apart from wallet ids in the same row.
                items(state.addableCurrencies, key = { "add_$it" }) { currency ->
                    AddWalletChip(currency = currency, onAdd = onAddWallet)
                }
            }
        }

        // Three tiles of equal weight split the width into thirds.
        Row(
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s5),
        ) {
            TxActionTile(
                icon = Icons.Rounded.ArrowDownward,
                label = stringResource(R.string.fund_action_deposit),
                onClick = onDeposit,
                modifier = Modifier.weight(1f),
            )
            // Locked only when eligibility is present and forbids withdrawing; the tap still opens
            // the withdraw flow, which shows its verification gate. The deposit and transfer tiles
            // set no lock here.
            TxActionTile(
                icon = Icons.Rounded.ArrowUpward,
                label = stringResource(R.string.fund_action_withdraw),
                onClick = onWithdraw,
                modifier = Modifier.weight(1f),
                locked = state.eligibility != null && !state.eligibility.canWithdraw,
            )
            TxActionTile(
                icon = Icons.Rounded.SwapHoriz,
                label = stringResource(R.string.fund_action_transfer),
                onClick = onTransfer,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/** A plain navigation row (icon · title · subtitle · chevron) in the Fund style. */
@Composable
private fun LinkRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Dividers above and below frame the row as its own block, separate from the list above it.
    androidx.compose.foundation.layout.Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HorizontalDivider(color = TxTheme.colors.stroke1)
        // The whole row is one Button-role click target; padding applied after clickable keeps the
        // ripple covering the padded area.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(role = Role.Button, onClick = onClick)
                    .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s4),
        ) {
            // Both icons are decorative, with null descriptions, and clickable merges child
            // semantics, so accessibility services announce the row through its title and
            // subtitle.
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = TxTheme.colors.textSecondary,
                modifier = Modifier.size(TxSize.icon),
            )
            // Weight 1f gives the texts all the space left over, which keeps the chevron at the
            // end edge.
            Column(modifier = Modifier.weight(1f).padding(horizontal = TxSpace.s4)) {
                Text(title, color = TxTheme.colors.textPrimary, style = TxType.titleS)
                Text(subtitle, color = TxTheme.colors.textTertiary, style = TxType.bodyS)
            }
            // The auto-mirrored chevron flips to point the other way in right-to-left layouts.
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                contentDescription = null,
                tint = TxTheme.colors.textTertiary,
            )
        }
        HorizontalDivider(color = TxTheme.colors.stroke1)
    }
}

/** A drawable glyph for a top-bar action, described by [description]. */
@Composable
private fun FundGlyph(
    @DrawableRes icon: Int,
    description: String,
) {
    Icon(
        painter = painterResource(icon),
        contentDescription = description,
        tint = TxTheme.colors.textSecondary,
    )
}

/** A currency chip of the switcher; selecting it hands the wallet id to [onSelect]. */
@Composable
private fun WalletChip(
    wallet: WalletDto,
    selected: Boolean,
    onSelect: (String) -> Unit,
) {
    TxFilterChip(
        label = wallet.currency,
        selected = selected,
        onClick = { onSelect(wallet.id) },
    )
}

/** A chip that opens a wallet in a currency the user has none in yet. */
@Composable
private fun AddWalletChip(
    currency: String,
    onAdd: (String) -> Unit,
) {
    val description = "${stringResource(R.string.fund_wallet_add)} $currency"
    TxFilterChip(
        label = "+ $currency",
        selected = false,
        onClick = { onAdd(currency) },
        modifier = Modifier.semantics { contentDescription = description },
    )
}

/** An open deposit request: method, date, amount and status; opens its tracker. */
@Composable
private fun DepositRow(
    deposit: DepositDto,
    actions: FundActions,
) {
    RequestRow(
        title = stringResource(R.string.fund_request_deposit),
        subtitle = "${deposit.method.name} · ${FundFormat.dateTime(deposit.createdAt)}",
        amount = FundFormat.money(deposit.amount, deposit.currency),
        status = depositStatusLabel(deposit.status),
        tone = deposit.status.tone(),
        onClick = { actions.onOpenDeposit(deposit.id) },
    )
}

/** An open withdrawal request: method, date, amount and status; opens its tracker. */
@Composable
private fun WithdrawalRow(
    withdrawal: WithdrawalDto,
    actions: FundActions,
) {
    RequestRow(
        title = stringResource(R.string.fund_request_withdrawal),
        subtitle = "${withdrawal.method.name} · ${FundFormat.dateTime(withdrawal.createdAt)}",
        amount = FundFormat.money(withdrawal.amount, withdrawal.currency),
        status = withdrawalStatusLabel(withdrawal.status),
        tone = withdrawal.status.tone(),
        onClick = { actions.onOpenWithdrawal(withdrawal.id) },
    )
}

/** The shared layout of [DepositRow] and [WithdrawalRow]. */
@Composable
private fun RequestRow(
    title: String,
    subtitle: String,
    amount: String,
    status: String,
    tone: StatusTone,
    onClick: () -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable(role = Role.Button, onClick = onClick)
                .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = TxTheme.colors.textPrimary, style = TxType.titleS)
            Text(subtitle, color = TxTheme.colors.textTertiary, style = TxType.bodyS)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(amount, color = TxTheme.colors.textPrimary, style = TxType.numS)
            StatusChip(text = status, tone = tone)
        }
    }
}

/** A funding method of the selected [wallet]; tapping it starts a deposit with that method. */
@Composable
private fun PaymentMethodRow(
    method: PaymentMethodDto,
    wallet: WalletDto?,
    actions: FundActions,
) {
    com.brinolix.client.feature.fund.ui.PaymentMethodRow(
        method = method,
        currency = wallet?.currency.orEmpty(),
        onClick = { wallet?.let { actions.onDeposit(it.id, method.id) } },
    )
}

/** A recent transaction; tapping it opens the transaction. */
@Composable
private fun TransactionRow(
    transaction: TransactionDto,
    actions: FundActions,
) {
    com.brinolix.client.feature.fund.ui.TransactionRow(
        item = transaction,
        onClick = { actions.onOpenTransaction(transaction.id) },
    )
}
