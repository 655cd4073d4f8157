/*
 * Shows a bottom sheet for switching trading accounts, with a Real/Demo toggle that filters the
 * accounts taken from the screen's `TradeUiState`. The toggle is the only state kept here: a saved
 * index into a fixed type list that drives both the segmented control and the filter. Each
 * matching account becomes an `AccountCard`, or `EmptyAccounts` is shown when none match. User
 * actions never change data locally; they go up through callbacks, and the sheet binds each card's
 * account id into them. Loading flags (`creatingAccount`, `toppingUp`) come back from the state to
 * show progress on the matching buttons.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.component.rememberAccountGroupTag
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.GlossaryChips
import com.brinolix.client.core.designsystem.component.GlossarySets
import com.brinolix.client.core.designsystem.component.SegmentedControl
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.MarginMode
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.core.model.TradingAccountStatus
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.InfoRow
import com.brinolix.client.feature.trade.ui.pnlColor

/**
 * The "accounts" bottom sheet.
 *
 * A Real / Demo [SegmentedControl] filters the accounts; each one shows as a card with its balance, metrics and
 * tags. The selected account has an accent stroke + a radio and offers the funding and leverage actions.
 */
@Composable
internal fun AccountSwitcherSheet(
    state: TradeUiState,
    onSelect: (String) -> Unit,
    onDeposit: () -> Unit,
    onTopUpDemo: (String) -> Unit,
    onChangeLeverage: (String) -> Unit,
    onCreate: (AccountType) -> Unit,
    onDismiss: () -> Unit,
) {
    // The order must match the segmented control's labels (Real first, Demo second), because
    // `selectedIndex` indexes both this list and those labels.
    val types = listOf(AccountType.REAL, AccountType.DEMO)
    // Default the toggle to the active account's type.
    var selectedIndex by rememberSaveable {
        // With no active account this starts on REAL (index 0). `rememberSaveable` runs this only
        // when the value is first created, so a later change of the active account does not move
        // the toggle while the saved index lives.
        mutableIntStateOf(types.indexOf(state.account?.type ?: AccountType.REAL))
    }
    // Recomputed on every recomposition, so changing the toggle immediately changes the type used
    // for filtering and for the create labels.
    val selectedType = types[selectedIndex]
    // The filter keeps the order of `state.accounts`; for example, with three Real and one Demo
    // account, switching to Demo leaves a single card.
    val accounts = state.accounts.filter { it.type == selectedType }

    TxBottomSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.trade_accounts_title),
    ) {
        // Writing the index triggers recomposition, which recomputes `selectedType` and `accounts`
        // above; no other state is touched.
        SegmentedControl(
            options = listOf(stringResource(R.string.trade_account_real), stringResource(R.string.trade_account_demo)),
            selectedIndex = selectedIndex,
            onSelect = { selectedIndex = it },
            modifier = Modifier.padding(bottom = TxSpace.s5),
        )

        // Scroll rather than push the content off-screen.
        Column(
            modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(TxSpace.s4),
        ) {
            // An empty filtered list shows the create call-to-action in place of the cards, so the
            // outlined create button below is never shown alongside it.
            if (accounts.isEmpty()) {
                // `creating` is true only when the type being created equals the visible tab, so a
                // Demo creation in progress shows no spinner on the Real tab.
                EmptyAccounts(type = selectedType, creating = state.creatingAccount == selectedType,
                    onCreate = { onCreate(selectedType) })
            } else {
                // A card is active when its id equals the current account's id. Selecting a card
                // reports the id and then dismisses, so switching closes the sheet. `toppingUp` is
                // the same single flag for every card, but it only shows on the active Demo card's
                // button.
                accounts.forEach { account ->
                    AccountCard(
                        account = account,
                        active = account.id == state.account?.id,
                        toppingUp = state.toppingUp,
                        onSelect = { onSelect(account.id); onDismiss() },
                        onDeposit = onDeposit,
                        onTopUpDemo = { onTopUpDemo(account.id) },
                        onChangeLeverage = { onChangeLeverage(account.id) },
                    )
                }
                // The create button is offered only while this type has fewer than five accounts;
                // with 4 it shows, with 5 it is hidden. Its spinner follows the same type check as
                // the empty state.
                if (accounts.size < 5) {
                    TxButton(
                        text = stringResource(
                            if (selectedType == AccountType.DEMO) R.string.trade_create_demo
                            else R.string.trade_create_real,
                        ),
                        onClick = { onCreate(selectedType) },
                        modifier = Modifier.fillMaxWidth().padding(bottom = TxSpace.s5),
                        variant = TxButtonVariant.OUTLINE,
                        loading = state.creatingAccount == selectedType,
                    )
                }
            }
        }
    }
}

/** Empty state for a type with no accounts + a create CTA. */
@Composable
private fun EmptyAccounts(type: AccountType, creating: Boolean, onCreate: () -> Unit) {
    // Centered column used only when the selected type has no accounts.
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = TxSpace.s5),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Only DEMO picks the demo strings; any other type gets the Real wording, here and in the
        // two calls below.
        Text(
            text = stringResource(if (type == AccountType.DEMO) R.string.trade_no_demo_title else R.string.trade_no_real_title),
            color = TxTheme.colors.textPrimary, style = TxType.titleM, textAlign = TextAlign.Center,
        )
        Text(
            text = stringResource(if (type == AccountType.DEMO) R.string.trade_no_demo_subtitle else R.string.trade_no_real_subtitle),
            color = TxTheme.colors.textSecondary, style = TxType.bodyM, textAlign = TextAlign.Center,
        )
        // Filled, unlike the outlined create button in the list, and shows its spinner while
        // `creating` is true.
        TxButton(
            text = stringResource(if (type == AccountType.DEMO) R.string.trade_create_demo else R.string.trade_create_real),
            onClick = onCreate,
            modifier = Modifier.padding(top = TxSpace.s3),
            loading = creating,
        )
    }
}

/** One account card: header (radio, nickname/number, tags, balance) + metrics, with the actions when active. */
@Composable
private fun AccountCard(
    account: TradingAccountDto,
    active: Boolean,
    toppingUp: Boolean,
    onSelect: () -> Unit,
    onDeposit: () -> Unit,
    onTopUpDemo: () -> Unit,
    onChangeLeverage: () -> Unit,
) {
    // `s` is the account's summary; every money metric on the card is read from it and formatted
    // in the account's currency.
    val colors = TxTheme.colors
    val s = account.summary
    val cardShape = RoundedCornerShape(TxRadius.m)
    // Clipping comes before the background so the fill follows the rounded shape. The accent
    // border is added only for the active card, and padding comes last so it sits inside the
    // border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(cardShape)
            .background(colors.surface1)
            .then(if (active) Modifier.border(BorderStroke(1.dp, colors.primary), cardShape) else Modifier)
            .padding(TxSpace.gutter),
    ) {
        // Header: radio + nickname/number + balance.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = TxSize.minTouchTarget)
                .selectable(selected = active, role = Role.RadioButton, onClick = onSelect),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
        ) {
            // Because the whole row is `selectable` with the radio role, tapping anywhere in the
            // header calls `onSelect`, even on an already active card.
            RadioButton(
                selected = active,
                onClick = null, // the Row is the radio target (a11y)
                colors = RadioButtonDefaults.colors(selectedColor = colors.primary, unselectedColor = colors.textTertiary),
            )
            Column(modifier = Modifier.weight(1f)) {
                // Falls back to the account number when there is no nickname.
                Text(
                    text = account.nickname ?: account.number.toString(),
                    color = colors.textPrimary,
                    style = TxType.titleM.merge(TxType.numM),
                )
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
                    modifier = Modifier.padding(top = TxSpace.s1)) {
                    // The group chip appears only when `rememberAccountGroupTag` returns a
                    // non-null label for `accountTypeName`.
                    val group = rememberAccountGroupTag(account.accountTypeName)
                    if (group != null) StatusChip(text = group, tone = StatusTone.NEUTRAL)
                    StatusChip(
                        text = stringResource(
                            if (account.marginMode == MarginMode.HEDGING) R.string.trade_margin_hedging
                            else R.string.trade_margin_netting,
                        ),
                        tone = StatusTone.NEUTRAL,
                    )
                    // The warning chip shows unless the account is both ACTIVE and able to trade.
                    // For example, an ACTIVE account with `canTrade` false still shows it.
                    if (!(account.status == TradingAccountStatus.ACTIVE && account.canTrade)) {
                        StatusChip(text = stringResource(R.string.trade_account_not_enabled), tone = StatusTone.WARNING)
                    }
                }
            }
            // Balance sits at the row's end, because the name column takes the remaining width
            // through `weight(1f)`.
            Text(text = TradeFormat.money(s.balance, account.currency), color = colors.textPrimary, style = TxType.numM)
        }

        // Metrics grid.
        Column(modifier = Modifier.padding(top = TxSpace.s3)) {
            InfoRow(stringResource(R.string.trade_equity), TradeFormat.money(s.equity, account.currency))
            // Signed format plus `pnlColor`, so the sign and tone of the floating P&L follow the
            // value itself.
            InfoRow(stringResource(R.string.trade_floating_pnl),
                TradeFormat.signedMoney(s.floatingPnl, account.currency), valueColor = pnlColor(s.floatingPnl))
            InfoRow(stringResource(R.string.trade_margin), TradeFormat.money(s.margin, account.currency))
            InfoRow(stringResource(R.string.trade_free_margin), TradeFormat.money(s.freeMargin, account.currency))
            // Margin level is formatted as a percent, not money, and carries an info hint.
            InfoRow(stringResource(R.string.trade_margin_level), TradeFormat.percent(s.marginLevel),
                info = stringResource(R.string.trade_info_margin_level))
            // The leverage hint text differs for Demo accounts; every other type uses the general
            // hint.
            InfoRow(stringResource(R.string.trade_leverage), TradeFormat.leverage(account.leverage),
                info = stringResource(
                    if (account.type == AccountType.DEMO) R.string.trade_info_account_leverage_demo
                    else R.string.trade_info_account_leverage,
                ))
        }

        // Glossary and action buttons render only on the active card, so at most one card in the
        // sheet shows them.
        if (active) {
            GlossaryChips(GlossarySets.ACCOUNT, modifier = Modifier.padding(top = TxSpace.s3))
            // Actions for the active account: fund it (Deposit for Real; top-up for Demo) + the leverage change.
            if (account.type == AccountType.REAL) {
                TxButton(
                    text = stringResource(R.string.trade_deposit),
                    onClick = onDeposit,
                    modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s4),
                )
            } else {
                TxButton(
                    text = stringResource(R.string.trade_top_up_demo),
                    onClick = onTopUpDemo,
                    modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s4),
                    variant = TxButtonVariant.TONAL,
                    loading = toppingUp,
                )
            }
            // Shown for both types. The callback was bound to this card's id in
            // `AccountSwitcherSheet`.
            TxButton(
                text = stringResource(R.string.trade_leverage_title),
                onClick = onChangeLeverage,
                modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s2),
                variant = TxButtonVariant.TEXT,
            )
        }
    }
}
