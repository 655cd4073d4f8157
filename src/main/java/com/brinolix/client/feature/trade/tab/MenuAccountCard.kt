/*
 * Draws the Menu's account summary card in Jetpack Compose and, inside it, one of four states
 * chosen from TradeUiState. MenuAccountCard returns early when the user is signed out. It then
 * shows the current account's figures, the no-account prompt, a retry row or a loading text. With
 * an account, MenuAccountRules.action picks the second action button, and AccountFigures lays out
 * a header, the equity, two rows of Figure stats and the buttons. Most actions go back to the
 * caller through callbacks, but NoAccount fetches TradeViewModel itself to create a demo account.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.navigation.compose.hiltViewModel
import com.brinolix.client.core.designsystem.component.AccountTypeTag
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.coachMarkTarget
import com.brinolix.client.core.designsystem.component.maskedAccountNumber
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.data.AccountsStatus
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.format.TradeFormat

/**
 * The trading summary at the top of the Menu: a card on the surface1 colour. The current account's
 * equity is the dominant figure.
 *
 * Shows the account figures when there is a current account; otherwise, depending on
 * [TradeUiState.accountsStatus], the no-account state, a load-failed row with retry, or a loading text.
 */
@Composable
fun MenuAccountCard(
    state: TradeUiState,
    onOpenSwitcher: () -> Unit,
    onDeposit: () -> Unit,
    onOpenRealAccount: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A signed-out user gets nothing at all, because returning before the Column means no card,
    // padding or coach-mark target is emitted.
    if (!state.signedIn) return
    val c = TxTheme.colors
    // Modifier order matters here: the first padding sets the outer gutter, clip comes before
    // background so the surface colour gets rounded corners, and the last padding insets the
    // content inside the coloured area.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter)
            // Spotlight: this card is the coach-mark "account panel".
            .coachMarkTarget("menu_account")
            .clip(RoundedCornerShape(TxRadius.l))
            .background(c.surface1)
            .padding(TxSpace.gutter),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val account = state.account
        // Branch order decides what shows: a current account wins whatever accountsStatus says,
        // and only without one does the status choose between no-account (READY), retry (FAILED)
        // or loading (any other status).
        when {
            account != null -> {
                // The action depends on both the current account's type and the types of every
                // account in state.accounts, not on the current account alone.
                val action = MenuAccountRules.action(account.type, state.accounts.map { it.type })
                AccountFigures(
                    account = account,
                    action = action,
                    onOpenSwitcher = onOpenSwitcher,
                    onDeposit = onDeposit,
                    onOpenRealAccount = onOpenRealAccount,
                )
            }

            // READY with a null account means loading finished and found no account to show, so
            // the card offers to create one.
            state.accountsStatus == AccountsStatus.READY -> NoAccount(state, onOpenRealAccount)

            // The failed row reuses the no-account title; its weight(1f) takes the free width and
            // pushes the retry button to the row's end.
            state.accountsStatus == AccountsStatus.FAILED -> Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    stringResource(R.string.trade_shell_no_account_title),
                    style = TxType.bodyM, color = c.textSecondary, modifier = Modifier.weight(1f),
                )
                TxButton(
                    stringResource(R.string.trade_retry),
                    onClick = onRetry,
                    variant = TxButtonVariant.TEXT,
                )
            }

            else -> Text(stringResource(R.string.trade_settings_loading), style = TxType.bodyM, color = c.textTertiary)
        }
    }
}

/** The hero: active mode tag + account name + leverage, equity, balance/floating, margin + actions. */
@Composable
private fun AccountFigures(
    account: TradingAccountDto,
    action: MenuAccountAction,
    onOpenSwitcher: () -> Unit,
    onDeposit: () -> Unit,
    onOpenRealAccount: () -> Unit,
) {
    val c = TxTheme.colors
    val s = account.summary
    val cur = s.currency
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
    ) {
        AccountTypeTag(account.type)
        // The title takes the leftover width on one line and ends in an ellipsis, so a long
        // account name shortens itself instead of pushing the leverage off the row.
        Text(
            stringResource(
                R.string.trade_shell_account_title,
                account.accountTypeName,
                maskedAccountNumber(account.number),
            ),
            style = TxType.labelM, color = c.textSecondary,
            maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false,
            modifier = Modifier.weight(1f),
        )
        Text(TradeFormat.leverage(account.leverage), style = TxType.numS, color = c.textPrimary)
    }
    Text(stringResource(R.string.trade_equity), style = TxType.bodyS, color = c.textTertiary, modifier = Modifier.padding(top = TxSpace.s4))
    Text(TradeFormat.money(s.equity, cur), style = TxType.numXL, color = c.textPrimary)
    // The floating P&L's sign is -1, 0 or 1, and a value that toDecimalOrNull can't parse counts
    // as 0; for example "-12.50" gives -1 and so the down colour, while a zero or unparseable
    // value stays textPrimary.
    val floatCls = s.floatingPnl.toDecimalOrNull()?.signum() ?: 0
    // The up and down colours for P&L come from the theme's direction palette and not from fixed
    // colours.
    val dir = TxTheme.direction

    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s4),
        modifier = Modifier.padding(top = TxSpace.s4),
    ) {
        // Each Figure in a row has weight(1f), so the two stats split the width evenly.
        Figure(stringResource(R.string.trade_shell_balance), TradeFormat.money(s.balance, cur), c.textPrimary, Modifier.weight(1f))
        Figure(
            stringResource(R.string.trade_floating_pnl), TradeFormat.signedMoney(s.floatingPnl, cur),
            when { floatCls > 0 -> dir.up; floatCls < 0 -> dir.down; else -> c.textPrimary },
            Modifier.weight(1f),
        )
    }
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s4),
        modifier = Modifier.padding(top = TxSpace.s3),
    ) {
        Figure(stringResource(R.string.trade_free_margin), TradeFormat.money(s.freeMargin, cur), c.textPrimary, Modifier.weight(1f))
        // The margin level is formatted as a percentage with no currency, unlike the money figures
        // above it.
        Figure(stringResource(R.string.trade_margin_level), TradeFormat.percent(s.marginLevel), c.textPrimary, Modifier.weight(1f))
    }
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
        modifier = Modifier.padding(top = TxSpace.s5),
    ) {
        // The Accounts button opens the switcher, and a small down-triangle glyph is appended to
        // its label.
        TxButton(
            stringResource(R.string.trade_shell_accounts) + " \u25be",
            onClick = onOpenSwitcher,
            variant = TxButtonVariant.OUTLINE,
            modifier = Modifier.weight(1f),
        )
        // Exactly one action button appears beside Accounts, sharing the row equally; which one is
        // decided by MenuAccountRules.action upstream.
        when (action) {
            MenuAccountAction.DEPOSIT ->
                TxButton(stringResource(R.string.trade_deposit), onDeposit, modifier = Modifier.weight(1f))

            MenuAccountAction.OPEN_REAL_ACCOUNT ->
                TxButton(stringResource(R.string.trade_shell_open_real), onOpenRealAccount, modifier = Modifier.weight(1f))
        }
    }
}

@Composable
private fun NoAccount(state: TradeUiState, onOpenRealAccount: () -> Unit) {
    val c = TxTheme.colors
    // hiltViewModel resolves TradeViewModel from the current ViewModelStoreOwner, so demo creation
    // calls the view model directly rather than going through a callback parameter.
    val vm: TradeViewModel = hiltViewModel()
    Text(stringResource(R.string.trade_shell_no_account_title), style = TxType.titleM, color = c.textPrimary)
    Text(stringResource(R.string.trade_shell_no_account_body), style = TxType.bodyM, color = c.textSecondary, modifier = Modifier.padding(top = TxSpace.s2))
    // The spinner shows only while state.creatingAccount equals DEMO; any other value leaves the
    // button idle.
    TxButton(
        stringResource(R.string.trade_shell_open_demo_account), onClick = vm::createDemoAccount,
        modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s5),
        loading = state.creatingAccount == AccountType.DEMO,
    )
    // Opening a real account goes through the caller's callback, the same one the
    // OPEN_REAL_ACCOUNT button uses.
    TxButton(
        stringResource(R.string.trade_shell_open_real_account), onClick = onOpenRealAccount,
        variant = TxButtonVariant.TEXT,
        modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s2),
    )
}

/** A label-over-number stat, merged into one accessibility node. */
@Composable
private fun Figure(label: String, value: String, valueColor: Color, modifier: Modifier = Modifier) {
    // mergeDescendants makes screen readers announce the label and value as one node; the empty
    // lambda adds no other semantics.
    Column(modifier.semantics(mergeDescendants = true) {}) {
        Text(label, style = TxType.bodyS, color = TxTheme.colors.textTertiary)
        // The value stays on one line with an ellipsis, so a long figure in a narrow half-width
        // column is cut short and does not wrap.
        Text(value, style = TxType.numS, color = valueColor, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
    }
}
