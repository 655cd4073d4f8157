/*
 * Renders the risk parts of an order ticket in Compose: what a stop loss or take profit would cost
 * or earn, margin warning cards, an account margin banner and the size-by-risk controls. Preview
 * and account data go through RiskTools, which chooses the warnings and the margin band, and then
 * into InfoRow and NoticeCard, with TradeFormat doing the formatting. SizeByRiskSection keeps no
 * state of its own: it reads RiskSizeUi and sends every change through RiskSizeActions, so the
 * caller owns the state and recomposes with new values. riskWarningText is shared by the cards and
 * falls back to the server message when no local text applies.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.component.FilterChipItem
import com.brinolix.client.core.designsystem.component.SegmentedControl
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.OrderPreviewDto
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.RiskSeverity
import com.brinolix.client.core.model.RiskWarningCode
import com.brinolix.client.core.model.RiskWarningDto
import com.brinolix.client.core.model.RiskWarnings
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.MarginBand
import com.brinolix.client.feature.trade.domain.RiskSizeUi
import com.brinolix.client.feature.trade.domain.RiskTools
import com.brinolix.client.feature.trade.domain.RiskUnit
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.ChoiceChips
import com.brinolix.client.feature.trade.ui.InfoRow
import com.brinolix.client.feature.trade.ui.NoticeCard
import com.brinolix.client.feature.trade.ui.StepperField
import com.brinolix.client.feature.trade.ui.SwitchRow

/**
 * Stop-out level that MarginLevelBanner shows when the account has none; it is kept as a string
 * because TradeFormat.percent is given strings throughout this file.
 */
private const val DEFAULT_STOP_OUT_LEVEL = "50"

/** Итог расчёта: что произойдёт, если сработает SL/TP, и предупреждения маржи. */
@Composable
fun RiskSummary(
    preview: OrderPreviewDto?,
    stopLossSet: Boolean,
    takeProfitSet: Boolean,
    currency: String,
    modifier: Modifier = Modifier,
) {
    // Gives the theme's up and down colors: losses are painted with down and profits with up.
    val direction = TxTheme.direction
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(TxSpace.s2)) {
        // With no stop loss, a warning line takes the place of the loss row. With a stop loss, the
        // row appears only when the preview carries an estimate, so a null preview or a null
        // estimate shows nothing here.
        if (!stopLossSet) {
            NoStopLossLine()
        } else {
            preview?.estimatedLossAtStopLoss?.let { loss ->
                InfoRow(
                    label = stringResource(R.string.trade_risk_sl_hits),
                    value = moneyWithPercent(loss, preview.lossAtStopLossPercent, currency),
                    valueColor = direction.down,
                )
            }
        }
        // The take-profit row follows the same rule but has no placeholder line when take profit
        // is off.
        if (takeProfitSet) {
            preview?.estimatedProfitAtTakeProfit?.let { profit ->
                InfoRow(
                    label = stringResource(R.string.trade_risk_tp_hits),
                    value = moneyWithPercent(profit, preview.profitAtTakeProfitPercent, currency),
                    valueColor = direction.up,
                )
            }
        }
        // Builds the warnings from the preview and the stop-loss flag, narrows them with
        // marginWarnings, and draws one card for each entry that remains; a null preview draws no
        // cards.
        preview?.let { RiskTools.marginWarnings(RiskTools.warnings(it, stopLossSet)) }
            ?.forEach { RiskWarningCard(warning = it, preview = preview) }
    }
}

/** Автоматический расчёт размера позиции по риску. */
@Composable
fun SizeByRiskSection(
    risk: RiskSizeUi,
    currency: String,
    actions: RiskSizeActions,
    modifier: Modifier = Modifier,
) {
    val colors = TxTheme.colors
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(TxSpace.s3)) {
        SwitchRow(
            label = stringResource(R.string.trade_risk_size_by_risk),
            checked = risk.enabled,
            onCheckedChange = actions.onEnabled,
        )
        // Leaves the Column lambda early, so while the switch is off only the switch itself is
        // shown.
        if (!risk.enabled) return@Column

        // Пресеты риска.
        val input = risk.input
        // Each preset chip is marked selected by comparing it with the current input, and its
        // value is passed to onPreset when tapped.
        ChoiceChips(
            items = RiskWarnings.RISK_PERCENT_PRESETS.map { p ->
                FilterChipItem(p, stringResource(R.string.trade_risk_preset, p),
                    selected = RiskTools.presetSelected(input, p))
            },
            onSelect = actions.onPreset,
        )

        // Единица риска: % от капитала или в валюте счёта.
        SegmentedControl(
            options = listOf(
                stringResource(R.string.trade_risk_percent_of_equity),
                currency.ifBlank { "-" },
            ),
            selectedIndex = if (input.unit == RiskUnit.PERCENT_OF_EQUITY) 0 else 1,
            onSelect = {
                actions.onUnit(if (it == 0) RiskUnit.PERCENT_OF_EQUITY else RiskUnit.MONEY)
            },
        )

        // The label follows the unit, and the money label includes the currency. Both fields show
        // the raw input text and pass edits and step presses straight to the actions, because this
        // view does no parsing.
        StepperField(
            label = if (input.unit == RiskUnit.PERCENT_OF_EQUITY)
                stringResource(R.string.trade_risk_amount_percent)
            else stringResource(R.string.trade_risk_amount_money, currency),
            value = input.amountText,
            onValueChange = actions.onAmount,
            onStep = actions.onStepAmount,
        )
        // Stop distance in pips, edited the same way as the amount.
        StepperField(
            label = stringResource(R.string.trade_risk_stop_pips),
            value = input.pipsText,
            onValueChange = actions.onPips,
            onStep = actions.onStepPips,
        )

        // Выбор стороны сделки — только если экран передал обработчик.
        actions.onSide?.let { onSide ->
            Text(stringResource(R.string.trade_risk_for_side), color = colors.textTertiary, style = TxType.labelS)
            // Index 0 maps to BUY and 1 to SELL; any side other than BUY selects the second
            // segment.
            SegmentedControl(
                options = listOf(
                    stringResource(R.string.trade_risk_side_buy),
                    stringResource(R.string.trade_risk_side_sell),
                ),
                selectedIndex = if (risk.side == OrderSide.BUY) 0 else 1,
                onSelect = { onSide(if (it == 0) OrderSide.BUY else OrderSide.SELL) },
            )
        }

        val result = risk.result
        // The branch order matters: a failure hides even an earlier result. The calculating text
        // appears only while no result exists, so a previous result stays on screen during a
        // recalculation. With no failure, no result and no loading, nothing is shown.
        when {
            risk.failed -> Text(stringResource(R.string.trade_risk_failed), color = colors.danger, style = TxType.bodyS)
            result == null && risk.loading -> Text(stringResource(R.string.trade_risk_calculating), color = colors.textTertiary, style = TxType.bodyS)
            result != null -> {
                // Пояснение расчёта; осторожный результат выделяется цветом предупреждения.
                Text(
                    text = result.explanation,
                    color = if (risk.cautious) colors.warning else colors.textSecondary,
                    style = TxType.bodyS,
                )
                // Each error in the result is listed in the danger color below the explanation.
                result.errors.forEach { err ->
                    Text(text = err.message, color = colors.danger, style = TxType.bodyS)
                }
            }
        }

        // Shown whenever the section is enabled, whatever the calculation state.
        Text(stringResource(R.string.trade_risk_hint), color = colors.textTertiary, style = TxType.bodyS)
    }
}

/**
 * Must be composable because it calls stringResource. It joins the signed money with the formatted
 * percent through a resource template, and when percent is null it returns the money alone.
 */
@Composable
private fun moneyWithPercent(amount: String, percent: String?, currency: String): String {
    val money = TradeFormat.signedMoney(amount, currency)
    return if (percent != null) {
        stringResource(R.string.trade_risk_money_percent, money, TradeFormat.percent(percent))
    } else {
        money
    }
}

@Composable
fun NoStopLossLine(modifier: Modifier = Modifier) {
    val colors = TxTheme.colors
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The icon has no content description because the text next to it says the same thing.
        Icon(imageVector = Icons.Rounded.Warning, contentDescription = null, modifier = Modifier.size(16.dp), tint = colors.warning)
        Text(
            text = stringResource(R.string.trade_risk_no_stop_loss),
            color = colors.warning,
            style = TxType.bodyS,
            modifier = Modifier.padding(start = TxSpace.s2),
        )
    }
}

@Composable
fun RiskWarningCard(warning: RiskWarningDto, preview: OrderPreviewDto?, modifier: Modifier = Modifier) {
    val colors = TxTheme.colors
    // Only DANGER gets the danger container, color and icon; every other severity uses the warning
    // look.
    val isDanger = warning.level == RiskSeverity.DANGER
    NoticeCard(
        text = riskWarningText(warning, preview),
        container = if (isDanger) colors.dangerContainer else colors.warningContainer,
        content = if (isDanger) colors.danger else colors.warning,
        icon = if (isDanger) Icons.Rounded.ErrorOutline else Icons.Rounded.Warning,
        modifier = modifier,
    )
}

/**
 * Picks local text for each code using figures from the preview. If the figure a code needs is
 * missing, or the code is UNKNOWN, the result is the warning's own message. Example:
 * MARGIN_LEVEL_LOW with a null marginLevelAfter returns warning.message.
 */
@Composable
fun riskWarningText(warning: RiskWarningDto, preview: OrderPreviewDto?): String {
    val marginAfter = preview?.marginLevelAfter
    val usage = preview?.freeMarginUsagePercent
    // Uses the literal "100" when the preview has no margin call level or the preview is null.
    val callLevel = preview?.marginCallLevel ?: "100"
    val text: String? = when (warning.code) {
        RiskWarningCode.NO_STOP_LOSS -> stringResource(R.string.trade_risk_no_stop_loss)
        RiskWarningCode.MARGIN_LEVEL_LOW -> marginAfter?.let {
            // The second argument is always the fixed literal "200" shown as a percent; it does
            // not depend on the preview.
            stringResource(R.string.trade_risk_margin_low, TradeFormat.percent(it), TradeFormat.percent("200"))
        }
        RiskWarningCode.MARGIN_LEVEL_NEAR_CALL -> marginAfter?.let {
            stringResource(R.string.trade_risk_margin_near_call, TradeFormat.percent(it), TradeFormat.percent(callLevel))
        }
        RiskWarningCode.HIGH_MARGIN_USAGE -> usage?.let {
            stringResource(R.string.trade_risk_margin_usage, TradeFormat.percent(it))
        }
        RiskWarningCode.UNKNOWN -> null
    }
    return text ?: warning.message
}

/** Баннер уровня маржи; показывается, только если для счёта определена полоса маржи. */
@Composable
fun MarginLevelBanner(account: TradingAccountDto?, modifier: Modifier = Modifier) {
    // Two early returns: no band or no account summary means the banner is not drawn at all.
    val band = RiskTools.accountBand(account) ?: return
    val summary = account?.summary ?: return
    val colors = TxTheme.colors
    val level = TradeFormat.percent(summary.marginLevel)
    // DANGER shows the current level together with the call and stop-out levels, each with its
    // default when the account has none. WARNING shows the level next to the literal "200".
    val text = when (band) {
        MarginBand.DANGER -> stringResource(
            R.string.trade_risk_banner_danger,
            level,
            TradeFormat.percent(account?.marginCallLevel ?: "100"),
            TradeFormat.percent(account?.stopOutLevel ?: DEFAULT_STOP_OUT_LEVEL),
        )
        MarginBand.WARNING -> stringResource(
            R.string.trade_risk_banner_warning, level, TradeFormat.percent("200"),
        )
    }
    // Uses the same color and icon mapping as RiskWarningCard and adds gutter padding so it lines
    // up with the screen edges.
    NoticeCard(
        text = text,
        container = if (band == MarginBand.DANGER) colors.dangerContainer else colors.warningContainer,
        content = if (band == MarginBand.DANGER) colors.danger else colors.warning,
        icon = if (band == MarginBand.DANGER) Icons.Rounded.ErrorOutline else Icons.Rounded.Warning,
        modifier = modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s2),
    )
}
