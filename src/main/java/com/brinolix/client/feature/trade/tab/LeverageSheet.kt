/*
 * Shows a bottom sheet for changing an account's leverage. The public composable ties the view
 * model's lifecycle to the sheet, collects its state and picks a loading, error or content body.
 * The private composable draws the current-to-target line, the option chips, the margin level and
 * the notes or risk confirmation. State flows down from the view model's state flow, and user
 * actions go back up through method references to select, setRiskConfirmed, apply and retry. start
 * must run before the state describes this account, and stop runs when the effect is disposed.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.FilterChipItem
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.order.ErrorText
import com.brinolix.client.feature.trade.ui.ChoiceChips
import com.brinolix.client.feature.trade.ui.ErrorBlock
import com.brinolix.client.feature.trade.ui.InfoRow
import com.brinolix.client.feature.trade.ui.LoadingBlock
import com.brinolix.client.feature.trade.ui.NoticeCard
import com.brinolix.client.feature.trade.ui.tradeErrorText

/**
 * Bottom sheet for changing an account's leverage. Starts [LeverageViewModel] for
 * [accountId] while shown and stops it when the sheet leaves composition.
 *
 * Raising leverage shows a warning and an inline risk-confirm checkbox
 * ([LeverageViewModel.setRiskConfirmed]).
 */
@Composable
fun LeverageSheet(
    accountId: String,
    viewModel: LeverageViewModel,
    onDismiss: () -> Unit,
) {
    // The effect is keyed on both the view model and the account id. Changing either disposes the
    // old effect, which calls stop, before start runs again for the new pair.
    DisposableEffect(viewModel, accountId) {
        viewModel.start(accountId)
        onDispose { viewModel.stop() }
    }
    val state by viewModel.state.collectAsStateWithLifecycle()
    val account = state.account
    TxBottomSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.trade_leverage_title),
        primaryLabel = when {
            // The "none" label is used when nothing is chosen or the choice equals the current
            // leverage. For example, current 100 with selected 100 gives the "none" label, while
            // selected 200 gives the apply label formatted from 200. The first branch has already
            // excluded null, so the !! holds here.
            state.selected == null || state.selected == state.current ->
                stringResource(R.string.trade_leverage_apply_none)
            else -> stringResource(R.string.trade_leverage_apply, TradeFormat.leverage(state.selected!!))
        },
        onPrimary = viewModel::apply,
        primaryEnabled = state.accountId == accountId && state.canApply,
    ) {
        // Branch order matters: an account mismatch or loading is checked first, then errors, and
        // only then the content.
        when {
            // Keep showing the loading block while the state still belongs to
            // another account, so its content never flashes for this one.
            state.accountId != accountId || state.loading -> LoadingBlock()
            // A missing account with no load error still shows the error block, using
            // TradeError.Unexpected as the message.
            account == null || state.loadError != null ->
                ErrorBlock(
                    message = tradeErrorText(state.loadError ?: TradeError.Unexpected),
                    onRetry = viewModel::retry,
                )
            else -> Column(
                // weight(1f, false): cap the body height so it scrolls inside the sheet.
                modifier = Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(TxSpace.s4),
                horizontalAlignment = Alignment.Start,
            ) {
                // Here account is non-null, because the branch above caught the null case.
                LeverageContent(
                    state = state,
                    account = account,
                    onSelect = viewModel::select,
                    onRiskConfirmed = viewModel::setRiskConfirmed,
                )
            }
        }
    }
}

/**
 * Emits its children without a container of its own, so they are stacked by the caller's scrolling
 * Column with its s4 spacing.
 */
@Composable
private fun LeverageContent(
    state: LeverageUiState,
    account: TradingAccountDto,
    onSelect: (Int) -> Unit,
    onRiskConfirmed: (Boolean) -> Unit,
) {
    val colors = TxTheme.colors
    // With no selection, the target falls back to the current leverage. For example, current 100
    // and nothing chosen shows 100 on both sides and highlights the 100 chip.
    val target = state.selected ?: account.leverage
    Text(
        text = stringResource(
            R.string.trade_leverage_from_to,
            TradeFormat.leverage(account.leverage),
            TradeFormat.leverage(target),
        ),
        style = TxType.numL,
        color = colors.textPrimary,
    )

    // With zero or one option there is nothing to choose between, so a plain note replaces the
    // chips.
    if (state.options.size <= 1) {
        Text(
            stringResource(R.string.trade_leverage_none),
            style = TxType.bodyM,
            color = colors.textSecondary,
        )
    } else {
        // Each chip's key is the option's decimal string, and onSelect parses it back with
        // toIntOrNull. Option 200 becomes key "200", which calls select(200). A key that does not
        // parse is ignored.
        ChoiceChips(
            items = state.options.map { value ->
                FilterChipItem(
                    key = value.toString(),
                    label = TradeFormat.leverage(value),
                    selected = value == target,
                )
            },
            onSelect = { it.toIntOrNull()?.let(onSelect) },
        )
    }

    // Shown only when the state carries an error. It sits below the chips, so it stays next to the
    // choice that caused it.
    state.error?.let { ErrorText(tradeErrorText(it)) }

    InfoRow(
        label = stringResource(R.string.trade_margin_level),
        value = TradeFormat.percent(account.summary.marginLevel),
        info = stringResource(R.string.trade_info_margin_level),
    )

    // state.raising is checked before the numeric comparison. A higher target with raising false
    // therefore gets only the demo raise note, and no warning or checkbox.
    when {
        // Raising leverage shows a warning and the risk-confirm checkbox. Otherwise a
        // higher or lower target gets its own note; the same leverage shows neither.
        state.raising -> {
            NoticeCard(
                text = stringResource(R.string.trade_leverage_raise_warning),
                container = colors.warningContainer,
                content = colors.warning,
                icon = Icons.Rounded.Warning,
            )
            // The toggleable modifier with Role.Checkbox makes the whole row one checkbox control.
            // Its value comes from state and changes are reported back through onRiskConfirmed.
            Row(
                // Keep the row at least the minimum touch target tall; the
                // whole row toggles the confirmation.
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = TxSize.minTouchTarget)
                    .toggleable(
                        value = state.riskConfirmed,
                        role = Role.Checkbox,
                        onValueChange = onRiskConfirmed,
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Checkbox(
                    checked = state.riskConfirmed,
                    // null onCheckedChange: the Row above handles the click
                    onCheckedChange = null,
                    enabled = true,
                    colors = CheckboxDefaults.colors(
                        checkedColor = colors.primary,
                        uncheckedColor = colors.stroke2,
                        checkmarkColor = colors.onPrimary,
                    ),
                )
                // weight(1f) gives the label the width left after the checkbox, so long text wraps
                // within the row.
                Text(
                    stringResource(R.string.trade_leverage_confirm_risk),
                    style = TxType.bodyM,
                    color = colors.textPrimary,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        target > account.leverage -> Text(
            stringResource(R.string.trade_leverage_demo_raise_note),
            style = TxType.bodyS,
            color = colors.textSecondary,
        )
        // A target below the current leverage gets the lowering note. Equal values match no branch
        // and show nothing here.
        target < account.leverage -> Text(
            stringResource(R.string.trade_leverage_lower_note),
            style = TxType.bodyS,
            color = colors.textSecondary,
        )
    }

    // Note about open positions, worded separately for demo accounts
    Text(
        stringResource(
            if (account.type == AccountType.DEMO)
                R.string.trade_leverage_positions_note_demo
            else R.string.trade_leverage_positions_note,
        ),
        style = TxType.bodyS,
        color = colors.textTertiary,
    )
}
