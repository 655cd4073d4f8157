/*
 * Shows the real-account opening flow as a bottom sheet driven by an OpenRealAccountViewModel.
 * OpenRealAccountHost ties that view model to the sheet's open flag: it starts the view model on
 * open, stops it on close, forwards each outcome as a TradeMessage and closes the sheet when
 * asked. OpenRealAccountSheet collects the view model's state and shows a loading block, a
 * retryable error, an empty notice or the scrolling form with a submit button. The form only
 * renders state and sends each user choice back through OpenRealAccountActions to a view model
 * method, so every edit returns as a new state rather than being held locally.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxFilterChip
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.AccountTypeDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.AccountOpeningRules
import com.brinolix.client.feature.trade.domain.LeverageRules
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.order.ErrorText
import com.brinolix.client.feature.trade.ui.ErrorBlock
import com.brinolix.client.feature.trade.ui.InfoRow
import com.brinolix.client.feature.trade.ui.LoadingBlock
import com.brinolix.client.feature.trade.ui.NoticeCard
import com.brinolix.client.feature.trade.ui.SheetOutcomeEffect
import com.brinolix.client.feature.trade.ui.TradeMessage
import com.brinolix.client.feature.trade.ui.tradeErrorText

/**
 * Hosts the real-account opening sheet: owns the [OpenRealAccountViewModel],
 * forwards its outcomes as messages (closing the sheet when an outcome asks for
 * it while the sheet is open), and starts or stops the view model as the sheet
 * opens and closes.
 *
 * @param key Key of the [OpenRealAccountViewModel] instance; null by default.
 */
@Composable
fun OpenRealAccountHost(
    open: Boolean,
    onClose: () -> Unit,
    onMessage: (TradeMessage) -> Unit,
    key: String? = null,
) {
    // The view model is obtained here, outside the open branch, so it and its state outlive the
    // sheet being closed. The same key yields the same instance within the owning store, and a
    // null key yields the default instance.
    val viewModel: OpenRealAccountViewModel = hiltViewModel(key = key)
    // Wrapping open and onClose lets the outcome handler below read their latest values even
    // though it was captured in an earlier composition.
    val currentOpen by rememberUpdatedState(open)
    val currentClose by rememberUpdatedState(onClose)

    // Every outcome's message is forwarded, even when the sheet is shut, but onClose is called
    // only if the outcome requests it and the sheet is open right now, so a late outcome never
    // closes an already closed sheet.
    SheetOutcomeEffect(outcomes = viewModel.outcomes) { outcome ->
        onMessage(outcome.message)
        if (outcome.closeSheet && currentOpen) {
            currentClose()
        }
    }

    // Keyed on both the instance and the flag, this reruns whenever open flips or the key swaps
    // the view model. A first composition with open false therefore calls stop.
    LaunchedEffect(viewModel, open) {
        if (open) viewModel.start() else viewModel.stop()
    }

    if (open) {
        OpenRealAccountSheet(viewModel = viewModel, onDismiss = onClose)
    }
}

/** The opening sheet: catalog → type radio cards → currency chips → submit. */
@Suppress("LongMethod")
@Composable
fun OpenRealAccountSheet(
    viewModel: OpenRealAccountViewModel,
    onDismiss: () -> Unit,
) {
    // Collection follows the lifecycle, so state updates are not collected while the screen is
    // below the started state.
    val state by viewModel.state.collectAsStateWithLifecycle()
    TxBottomSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.trade_open_real_title),
    ) {
        val loadError = state.loadError
        when {
            // The branch order sets precedence: a session of 0 or loading wins over everything, a
            // load error comes next, and the empty-catalog notice shows only when neither applies.
            state.session == 0L || state.loading -> LoadingBlock()
            loadError != null ->
                ErrorBlock(
                    message = tradeErrorText(loadError),
                    onRetry = viewModel::retry,
                )
            // Reached only after loading and errors are ruled out, so an empty list of types is
            // shown as a notice and not as an error.
            state.noTypes -> Text(
                text = stringResource(R.string.trade_msg_no_account_type),
                style = TxType.bodyM,
                color = TxTheme.colors.textSecondary,
                modifier = Modifier.padding(bottom = TxSpace.s7),
            )
            else -> {
                // A weight with fill set to false lets the form take only the height it needs, but
                // never more than is left, so the submit button below always stays on screen while
                // the form scrolls.
                Column(
                    modifier =
                        Modifier
                            .weight(weight = 1f, fill = false)
                            .verticalScroll(state = rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(TxSpace.s4),
                ) {
                    OpenRealAccountForm(
                        state = state,
                        actions =
                            OpenRealAccountActions(
                                onType = viewModel::selectType,
                                onCurrency = viewModel::selectCurrency,
                                onLeverage = viewModel::selectLeverage,
                                onRiskConfirmed = viewModel::setRiskConfirmed,
                                onNickname = viewModel::setNickname,
                            ),
                    )
                }
                // Being enabled while submitting is true means the button keeps its enabled look
                // and shows loading even if canSubmit drops during the request.
                TxButton(
                    text = stringResource(R.string.trade_open_real_submit),
                    onClick = viewModel::submit,
                    enabled = state.canSubmit || state.submitting,
                    loading = state.submitting,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = TxSpace.s5),
                )
            }
        }
    }
}

/**
 * FlowRow needs the experimental layout opt-in. The form emits its children straight into the
 * caller's scrolling Column, so their spacing comes from that Column's spacedBy.
 */
@OptIn(ExperimentalLayoutApi::class)
@Suppress("LongMethod")
@Composable
private fun OpenRealAccountForm(
    state: OpenRealAccountUiState,
    actions: OpenRealAccountActions,
) {
    val colors = TxTheme.colors
    val selected = state.type
    val currency = state.currency

    // Type picker: a radio card per offered account type.
    FieldLabel(stringResource(R.string.trade_open_real_type))
    // selectableGroup groups the cards so accessibility services treat them as one set of radio
    // options.
    Column(
        verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
        modifier = Modifier.selectableGroup(),
    ) {
        for (type in state.types) {
            // Without a chosen currency a card prices its figures in the type's default currency,
            // or in an empty code if the type has none. Selection is matched by id, not by
            // comparing the whole type object.
            AccountTypeCard(
                type = type,
                currency = currency ?: AccountOpeningRules.defaultCurrency(type).orEmpty(),
                selected = type.id == state.typeId,
                onSelect = { actions.onType(type.id) },
            )
        }
    }

    // Currency picker.
    FieldLabel(stringResource(R.string.trade_open_real_currency))
    // A chip is selected only when its code equals the chosen currency; a null currency leaves
    // every chip unselected.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
        modifier = Modifier.selectableGroup(),
    ) {
        for (code in state.currencies) {
            TxFilterChip(
                label = code,
                selected = code == currency,
                onClick = { actions.onCurrency(code) },
            )
        }
    }

    // Leverage chips, or the default leverage as text when none can be picked.
    FieldLabel(stringResource(R.string.trade_leverage))
    val leverage = state.leverage
    // Chips need both offered options and a selected type; otherwise only a plain default-leverage
    // sentence appears.
    if (state.leverageOptions.isNotEmpty() && selected != null) {
        val defaultLeverage = AccountOpeningRules.defaultLeverage(selected)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
            verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
            modifier = Modifier.selectableGroup(),
        ) {
            for (option in state.leverageOptions) {
                // A null default from the rules marks no option as the default, so every chip then
                // gets the plain description.
                val isDefault = defaultLeverage != null && option == defaultLeverage
                // The default option announces to accessibility services that it is the default.
                val a11y =
                    if (isDefault) {
                        stringResource(
                            R.string.trade_open_real_leverage_option_default_a11y,
                            option,
                        )
                    } else {
                        stringResource(R.string.trade_open_real_leverage_option_a11y, option)
                    }
                // The visible label is formatted by TradeFormat, while the content description set
                // below replaces it for accessibility services.
                TxFilterChip(
                    label = TradeFormat.leverage(option),
                    selected = leverage != null && option == leverage,
                    onClick = { actions.onLeverage(option) },
                    modifier = Modifier.semantics { contentDescription = a11y },
                )
            }
        }
        // When the rules give no default, the note falls back to the type's own defaultLeverage.
        Text(
            text =
                stringResource(
                    R.string.trade_open_real_leverage_default_note,
                    TradeFormat.leverage(defaultLeverage ?: selected.defaultLeverage),
                ),
            style = TxType.bodyS,
            color = colors.textTertiary,
        )
    } else {
        Text(
            text = stringResource(R.string.trade_open_real_leverage_default),
            style = TxType.bodyM,
            color = colors.textSecondary,
        )
    }
    // This card sits outside the chip branch, so it appears whenever a leverage is chosen, even
    // when no chips are shown. toPlainString keeps the margin percent out of exponent notation.
    leverage?.let { lev ->
        NoticeCard(
            text = stringResource(
                R.string.trade_open_real_leverage_explained,
                TradeFormat.leverage(lev),
                LeverageRules.marginPercent(lev).toPlainString(),
            ),
            container = colors.infoContainer,
            content = colors.info,
            icon = Icons.Outlined.Info,
        )
    }
    // The warning and checkbox need a confirmation flag from state plus a selected type and
    // leverage; the text compares the chosen leverage against the type's default.
    if (state.needsRiskConfirmation && selected != null && leverage != null) {
        NoticeCard(
            text = stringResource(
                R.string.trade_open_real_risk_warning,
                TradeFormat.leverage(leverage),
                TradeFormat.leverage(selected.defaultLeverage),
            ),
            container = colors.warningContainer,
            content = colors.warning,
            icon = Icons.Rounded.Warning,
        )
        // Ticking the box only reports through onRiskConfirmed; the checked look comes back from
        // state.riskConfirmed.
        RiskCheckbox(
            checked = state.riskConfirmed,
            onCheckedChange = actions.onRiskConfirmed,
        )
    }
    // The 40 is only a format argument for the hint text; this field does not cut input to that
    // length.
    TxTextField(
        value = state.nickname,
        onValueChange = actions.onNickname,
        label = stringResource(R.string.trade_open_real_nickname),
        helper = stringResource(R.string.trade_open_real_nickname_hint, 40),
        keyboardOptions =
            KeyboardOptions(
                capitalization = KeyboardCapitalization.Words,
                imeAction = ImeAction.Done,
            ),
        modifier = Modifier.fillMaxWidth(),
    )
    Text(
        text = stringResource(R.string.trade_open_real_verification_note),
        style = TxType.bodyS,
        color = colors.textSecondary,
    )
    // This submit-time error sits at the bottom of the form, unlike loadError, which replaces the
    // whole form.
    state.error?.let {
        ErrorText(text = tradeErrorText(it))
    }
}

/** A selectable type card with the account requirements. */
@Suppress("LongMethod")
@Composable
private fun AccountTypeCard(
    type: AccountTypeDto,
    currency: String,
    selected: Boolean,
    onSelect: () -> Unit,
) {
    val colors = TxTheme.colors
    // One shape feeds both clip and border, so the outline follows the same rounded corners as the
    // clipped background.
    val cardShape = RoundedCornerShape(TxRadius.m)
    // Modifier order matters: clipping before the background rounds it, and selectable comes
    // before padding so the whole card, padding included, is the touch target, drawn inside the
    // clipped shape.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(cardShape)
                .background(colors.surface1)
                .border(
                    border = BorderStroke(1.dp, if (selected) colors.primary else colors.stroke1),
                    shape = cardShape,
                )
                .selectable(selected = selected, onClick = onSelect, role = Role.RadioButton)
                .padding(TxSpace.gutter),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
        ) {
            // The weighted name takes the free width, pushing the check icon to the row's end and
            // wrapping long names.
            Text(
                text = type.name,
                style = TxType.titleS,
                color = colors.textPrimary,
                modifier = Modifier.weight(weight = 1f),
            )
            if (selected) {
                // The icon has no description because the card's selectable semantics already
                // announce the selection.
                Icon(
                    imageVector = Icons.Rounded.CheckCircle,
                    contentDescription = null,
                    tint = colors.primary,
                    modifier = Modifier.size(TxSize.iconInChip),
                )
            }
        }
        // A blank description is left out rather than shown as an empty gap.
        if (type.description.isNotBlank()) {
            Text(
                text = type.description,
                style = TxType.bodyS,
                color = colors.textSecondary,
                modifier = Modifier.padding(top = TxSpace.s1, bottom = TxSpace.s2),
            )
        }
        // A missing spread shows an em dash instead of a pip value.
        InfoRow(
            label = stringResource(R.string.trade_open_real_spread_from),
            value =
                type.spreadFromPips?.let {
                    stringResource(R.string.trade_open_real_pips, TradeFormat.plain(it))
                } ?: "\u2014",
        )
        // The commission string is parsed to a decimal, and an unparseable value counts as zero.
        // For example "0.00" has signum 0 and shows the no-commission text, while "3.5" is
        // positive and shows a per-lot amount in the card's currency.
        InfoRow(
            label = stringResource(R.string.trade_open_real_commission),
            value =
                if ((type.commissionPerLot.toDecimalOrNull()?.signum() ?: 0) > 0) {
                    stringResource(
                        R.string.trade_open_real_commission_per_lot,
                        TradeFormat.money(type.commissionPerLot, currency),
                    )
                } else {
                    stringResource(R.string.trade_open_real_commission_none)
                },
        )
        // The minimum deposit uses the same currency as the commission, so it may be the type's
        // default or an empty code.
        InfoRow(
            label = stringResource(R.string.trade_open_real_min_deposit),
            value = TradeFormat.money(type.minFirstDeposit, currency),
        )
    }
}

@Composable
private fun FieldLabel(text: String) {
    // Marking each label as a heading lets screen-reader users jump between the form's sections.
    Text(
        text = text,
        style = TxType.titleS,
        color = TxTheme.colors.textPrimary,
        modifier =
            Modifier
                .padding(top = TxSpace.s2)
                .semantics { heading() },
    )
}

/** The risk acknowledgement checkbox row. */
@Composable
private fun RiskCheckbox(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    val colors = TxTheme.colors
    // The whole row is the toggle and is at least the minimum touch target tall, so a tap on the
    // text also flips the value and only one toggle event fires.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = TxSize.minTouchTarget)
                .toggleable(
                    value = checked,
                    onValueChange = onCheckedChange,
                    role = Role.Checkbox,
                ),
    ) {
        // The row handles toggling; the box only mirrors the state.
        Checkbox(
            checked = checked,
            onCheckedChange = null,
            colors =
                CheckboxDefaults.colors(
                    checkedColor = colors.primary,
                    uncheckedColor = colors.stroke2,
                    checkmarkColor = colors.onPrimary,
                ),
        )
        // The weighted text fills the width left beside the box and wraps there instead of pushing
        // past the row.
        Text(
            text = stringResource(R.string.trade_leverage_confirm_risk),
            style = TxType.bodyM,
            color = colors.textPrimary,
            modifier = Modifier.weight(1f),
        )
    }
}
