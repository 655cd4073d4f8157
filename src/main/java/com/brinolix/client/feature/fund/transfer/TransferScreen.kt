/*
 * Renders the transfer between a wallet and a real trading account from TransferViewModel's
 * state. The screen shows a loading pane, an error pane, an empty state when there is no trading
 * account, the receipt of a finished transfer, or the form: the debited side above the credited
 * one with a swap button between them, the amount and the notes that apply to the direction.
 * Tapping a side opens a picker sheet whose choice goes to the view model. The submit button, and
 * after a transfer the "transfer again" and "open trade" buttons, sit in the page's bottom bar.
 */
package com.brinolix.client.feature.fund.transfer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.SwapVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.core.model.TransferDto
import com.brinolix.client.core.model.TransferStatus
import com.brinolix.client.core.model.WalletDto
import com.brinolix.client.feature.fund.R
import com.brinolix.client.feature.fund.domain.AmountError
import com.brinolix.client.feature.fund.domain.AmountRules
import com.brinolix.client.feature.fund.ui.AmountField
import com.brinolix.client.feature.fund.ui.ErrorPane
import com.brinolix.client.feature.fund.ui.FundCard
import com.brinolix.client.feature.fund.ui.FundFormat
import com.brinolix.client.feature.fund.ui.FundPage
import com.brinolix.client.feature.fund.ui.LoadingPane
import com.brinolix.client.feature.fund.ui.ReferenceRow
import com.brinolix.client.feature.fund.ui.SummaryRow
import com.brinolix.client.feature.fund.ui.amountErrorText
import com.brinolix.client.feature.fund.ui.fundsErrorText

/**
 * Moves money between a wallet and a real trading account of the same currency.
 *
 * @param onBack Leaves the screen.
 * @param onOpenTrade Opens trading, offered after a transfer.
 * @param viewModel Per-screen state holder.
 */
@Composable
fun TransferScreen(
    onBack: () -> Unit,
    onOpenTrade: () -> Unit,
    viewModel: TransferViewModel = hiltViewModel(),
) {
    // The state flow is collected only while the lifecycle is at least started, so every branch
    // below reads the latest TransferUiState snapshot.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val copiedText = stringResource(R.string.fund_reference_copied)
    // Counts reference copies. Each copy bumps it, so the effect below restarts even when the same
    // reference is copied twice. It starts at 0, so nothing shows on first composition.
    var copied by remember { mutableIntStateOf(0) }
    // Which picker sheet is open; null means none.
    var picker by rememberSaveable { mutableStateOf<Picker?>(null) }

    // Keyed on the counter. A new copy while a snackbar is up cancels this coroutine and starts a
    // fresh one, so each tap gets its own confirmation.
    LaunchedEffect(copied) {
        if (copied > 0) snackbarHostState.showSnackbar(copiedText)
    }

    // Read once into a local so the null checks below hold for every use, both in the bottom bar
    // and in the body.
    val result = state.result
    // Mirrors the body's last branch: not loading, at least one account, and no result. For
    // example, while loading, or with an empty account list, this is false and no submit button
    // appears.
    val showForm = !state.loading && state.accounts.isNotEmpty() && result == null
    // The bottom bar is chosen by the same conditions as the body, so its buttons always match the
    // pane on screen. When neither a receipt nor the form is shown, it is null and the page has no
    // bar.
    FundPage(
        title = stringResource(R.string.fund_transfer_title),
        onBack = onBack,
        snackbarHostState = snackbarHostState,
        bottomBar = when {
            // Checked before showForm, so a finished transfer offers "transfer again" and "open
            // trade" instead of submit.
            result != null -> {
                {
                    // newTransfer is expected to clear the result, which brings back the form and
                    // its submit button through showForm.
                    TxButton(
                        text = stringResource(R.string.fund_transfer_again),
                        onClick = viewModel::newTransfer,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    TxButton(
                        text = stringResource(R.string.fund_transfer_open_trade),
                        onClick = onOpenTrade,
                        modifier = Modifier.fillMaxWidth(),
                        variant = TxButtonVariant.TEXT,
                    )
                }
            }
            showForm -> {
                {
                    // Enabled only when both a wallet and an account are selected. The amount is
                    // not checked here; its errors show in the form, and submit decides what to do
                    // with them.
                    TxButton(
                        text = stringResource(R.string.fund_transfer_submit),
                        onClick = viewModel::submit,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = state.wallet != null && state.account != null,
                        loading = state.submitting,
                    )
                }
            }
            else -> null
        },
    ) {
        // Order matters. Loading wins over everything, and a result wins over the account checks,
        // so a receipt is shown even if the accounts later reload empty.
        when {
            state.loading -> LoadingPane()
            // Each copy from the receipt bumps the counter that drives the snackbar effect above.
            result != null -> TransferReceipt(result, onCopied = { copied++ })
            // Without accounts nothing can be moved; a failed account load offers a retry.
            state.accounts.isEmpty() -> state.loadError?.let { ErrorPane(it, viewModel::load) }
                ?: EmptyState(
                    icon = Icons.Rounded.AccountBalanceWallet,
                    title = stringResource(R.string.fund_transfer_no_accounts_title),
                    subtitle = stringResource(R.string.fund_transfer_no_accounts_subtitle),
                )
            else -> TransferForm(state, viewModel, onPick = { picker = it })
        }
    }

    // The open sheet is kept in rememberSaveable, so it reopens after recreation. Picking a row or
    // dismissing the sheet sets it back to null, which closes the sheet.
    when (picker) {
        null -> Unit
        Picker.WALLET -> TxBottomSheet(
            onDismiss = { picker = null },
            title = stringResource(R.string.fund_transfer_choose_wallet),
        ) {
            // Every wallet is offered. Choosing one calls selectWallet and then closes the sheet.
            state.wallets.forEach { wallet ->
                EndpointRow(
                    title = stringResource(R.string.fund_wallet_label, wallet.currency),
                    subtitle = FundFormat.money(wallet.available, wallet.currency),
                    onClick = {
                        viewModel.selectWallet(wallet.id)
                        picker = null
                    },
                )
            }
        }
        Picker.ACCOUNT -> TxBottomSheet(
            onDismiss = { picker = null },
            title = stringResource(R.string.fund_transfer_choose_account),
        ) {
            // Only eligibleAccounts is listed here, not all accounts, so this list can be empty
            // even when the form is shown.
            state.eligibleAccounts.forEach { account ->
                EndpointRow(
                    title = accountTitle(account),
                    subtitle = accountBalances(account),
                    onClick = {
                        viewModel.selectAccount(account.id)
                        picker = null
                    },
                )
            }
        }
    }
}

/** The form: debited side, swap, credited side, amount and notes. */
@Composable
private fun TransferForm(
    state: TransferUiState,
    viewModel: TransferViewModel,
    onPick: (Picker) -> Unit,
) {
    val colors = TxTheme.colors
    val wallet = state.wallet
    val account = state.account
    // Each side is built once as a lambda, so the same content can be placed above or below the
    // swap button depending on the direction.
    val walletSide: @Composable () -> Unit = { WalletSide(wallet, onClick = { onPick(Picker.WALLET) }) }
    val accountSide: @Composable () -> Unit = { AccountSide(account, onClick = { onPick(Picker.ACCOUNT) }) }
    // TO_ACCOUNT means the wallet is debited, so the wallet goes under "from" and the account
    // under "to". Any other direction reverses the two.
    val toAccount = state.direction == TransferDirection.TO_ACCOUNT
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(TxSpace.gutter),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s4),
    ) {
        SideLabel(stringResource(R.string.fund_transfer_from))
        // The first slot is the debited side. The second, placed after the swap button, is the
        // credited side.
        if (toAccount) walletSide() else accountSide()
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // Swap only notifies the view model. The sides flip on screen when state.direction
            // changes and this form recomposes.
            IconButton(onClick = viewModel::swap) {
                Icon(
                    Icons.Rounded.SwapVert,
                    contentDescription = stringResource(R.string.fund_transfer_swap),
                    tint = colors.primaryText,
                )
            }
        }
        SideLabel(stringResource(R.string.fund_transfer_to))
        if (toAccount) accountSide() else walletSide()

        // The currency comes from the wallet. Before a wallet is chosen it is empty, and both the
        // field and the error text get an empty currency.
        val currency = wallet?.currency.orEmpty()
        val amountError = state.amountError
        // As in the other money forms, a missing amount waits for showErrors while any other
        // problem shows as soon as something is typed.
        val showAmountError = amountError != null &&
            (state.showErrors || (state.amount.isNotEmpty() && amountError != AmountError.Required))
        // When available is null, the available line is dropped and listOfNotNull leaves no "max"
        // quick fill. When it is set, "max" fills the field with AmountRules.toWire of that
        // figure.
        val available = state.available
        // A server-side amount error always wins. The local error shows only when showAmountError
        // allows it.
        AmountField(
            value = state.amount,
            onValueChange = viewModel::setAmount,
            currency = currency,
            label = stringResource(R.string.fund_amount_label),
            error = state.serverAmountError
                ?: if (showAmountError) amountErrorText(amountError, currency) else null,
            available = available?.let {
                "${stringResource(R.string.fund_transfer_available)}: ${FundFormat.money(it, currency)}"
            },
            quickFills = listOfNotNull(
                available?.let { stringResource(R.string.fund_amount_max) to AmountRules.toWire(it) },
            ),
            enabled = !state.submitting,
        )

        // These two notes show only when money leaves the trading account. The currency hint that
        // follows shows in both directions.
        if (!toAccount) {
            Note(stringResource(R.string.fund_transfer_margin_note))
            Note(stringResource(R.string.fund_transfer_bonus_note))
        }
        Note(stringResource(R.string.fund_transfer_currency_hint))
        // A general failure appears in danger color under the notes, separate from the amount
        // field's own error.
        state.generalError?.let {
            Text(fundsErrorText(it), style = TxType.bodyM, color = colors.danger)
        }
    }
}

/** The wallet side of the transfer, or a prompt to choose one. */
@Composable
private fun WalletSide(wallet: WalletDto?, onClick: () -> Unit) {
    // Without a wallet, the title becomes the "choose wallet" prompt and the subtitle is empty, so
    // EndpointRow draws only the title.
    EndpointRow(
        title = wallet?.let { stringResource(R.string.fund_wallet_label, it.currency) }
            ?: stringResource(R.string.fund_transfer_choose_wallet),
        subtitle = wallet?.let { FundFormat.money(it.available, it.currency) }.orEmpty(),
        onClick = onClick,
        card = true,
    )
}

/** The account side of the transfer, or a note that no account fits the wallet's currency. */
@Composable
private fun AccountSide(account: TradingAccountDto?, onClick: () -> Unit) {
    // A null account shows the no-matching-account text with an empty subtitle. The row stays
    // tappable, so the picker can still be opened.
    EndpointRow(
        title = account?.let { accountTitle(it) } ?: stringResource(R.string.fund_transfer_no_matching_account),
        subtitle = account?.let { accountBalances(it) }.orEmpty(),
        onClick = onClick,
        card = true,
    )
}

/** One selectable endpoint: a title over a secondary line. */
@Composable
private fun EndpointRow(
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    card: Boolean = false,
) {
    // The body is kept as a lambda so it can be drawn inside FundCard or bare. Because clickable
    // comes before padding, the vertical padding is part of the tap area.
    val body: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(role = Role.Button, onClick = onClick)
                .padding(vertical = TxSpace.s3),
        ) {
            Text(title, style = TxType.titleS, color = TxTheme.colors.textPrimary)
            // An empty subtitle adds no second line, so prompt rows stay a single line tall.
            if (subtitle.isNotEmpty()) {
                Text(subtitle, style = TxType.bodyS, color = TxTheme.colors.textSecondary)
            }
        }
    }
    // The form's sides pass card = true. The picker sheets use the default and draw plain rows.
    if (card) FundCard { body() } else body()
}

/** The finished transfer: outcome, both sides, amount and the copyable reference. */
@Composable
private fun TransferReceipt(result: TransferDto, onCopied: () -> Unit) {
    val colors = TxTheme.colors
    // Only FAILED counts as a failure. Any other status gets the "done" headline in primary text
    // color.
    val failed = result.status == TransferStatus.FAILED
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(TxSpace.gutter),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s4),
    ) {
        Text(
            stringResource(if (failed) R.string.fund_transfer_failed else R.string.fund_transfer_done),
            style = TxType.headline,
            color = if (failed) colors.danger else colors.textPrimary,
        )
        // The failure reason is shown whenever the server sends one, whatever the status.
        result.failureReason?.let {
            Text(stringResource(R.string.fund_reason, it), style = TxType.bodyM, color = colors.danger)
        }
        FundCard {
            SummaryRow(stringResource(R.string.fund_transfer_from), result.from.label)
            SummaryRow(
                stringResource(R.string.fund_transfer_to),
                result.to.label,
                modifier = Modifier.padding(top = TxSpace.s3),
            )
            SummaryRow(
                stringResource(R.string.fund_detail_amount),
                FundFormat.money(result.amount, result.currency),
                modifier = Modifier.padding(top = TxSpace.s3),
                emphasized = true,
            )
            // Copying the reference calls onCopied, which bumps the counter that shows the
            // snackbar.
            ReferenceRow(
                label = stringResource(R.string.fund_reference),
                reference = result.reference,
                onCopied = onCopied,
                modifier = Modifier.padding(top = TxSpace.s4),
            )
        }
    }
}

/** Caption above a side of the transfer. */
@Composable
private fun SideLabel(text: String) {
    Text(text, style = TxType.labelM, color = TxTheme.colors.textTertiary)
}

/** A secondary note line. */
@Composable
private fun Note(text: String) {
    Text(text, style = TxType.bodyS, color = TxTheme.colors.textTertiary)
}

/** "Account <number> · <type>". */
@Composable
private fun accountTitle(account: TradingAccountDto): String =
    "${stringResource(R.string.fund_transfer_account)} ${account.number} · ${account.accountTypeName}"

/** The account's balance and free margin. */
@Composable
private fun accountBalances(account: TradingAccountDto): String =
    "${FundFormat.money(account.summary.balance, account.currency)} · " +
        "${stringResource(R.string.fund_transfer_available)} ${FundFormat.money(account.summary.freeMargin, account.currency)}"
