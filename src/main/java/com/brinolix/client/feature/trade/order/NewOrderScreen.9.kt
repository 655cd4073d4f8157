/*
 * Renders the stop-loss or take-profit column of a new-order form and picks the one hint line
 * shown under it. LevelColumn takes the raw SL or TP text from the UI state, asks levelLine for a
 * hint, colours the stepper by whether that hint is an error, and then shows the hint. levelLine
 * turns the state's check results into an allowed-range text, a pip and money estimate, or a
 * validation message, and estimateText formats that estimate. No hint appears until the state
 * carries a check result.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.InstrumentRules
import com.brinolix.client.feature.trade.domain.LevelCheck
import com.brinolix.client.feature.trade.domain.LevelEstimate
import com.brinolix.client.feature.trade.domain.NewOrderRules
import com.brinolix.client.feature.trade.domain.StopsCheck
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.levelCheckText

/**
 * One composable serves both levels: isStopLoss selects the input text, the placeholder and the
 * base colour, and every edit goes out through onValueChange or onStep, so no state is held here.
 */
@Composable
private fun LevelColumn(
    isStopLoss: Boolean,
    state: NewOrderUiState,
    rules: InstrumentRules,
    onValueChange: (String) -> Unit,
    onStep: (Int) -> Unit,
    modifier: Modifier,
) {
    val input = state.input
    val raw = if (isStopLoss) input.stopLossText else input.takeProfitText
    // The hint is built from the same raw text the stepper shows, so the two always match.
    val hint = levelLine(isStopLoss, raw, state, rules)
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        val placeholder = stringResource(if (isStopLoss) R.string.trade_no_sl else R.string.trade_no_tp)
        // A missing hint counts as no error, so the stepper keeps its SL or TP colour.
        val hintError = hint?.error == true
        // Ошибка в подсказке окрашивает степпер в цвет опасности, иначе — цвет SL/TP.
        val color =
            when {
                hintError -> TxTheme.colors.danger
                isStopLoss -> TxTheme.colors.warning
                else -> TxTheme.colors.success
            }
        UnderlineStepper(placeholder, raw, onValueChange, onStep, color)
        if (hint != null) HintText(hint.text, hint.error)
    }
}

/**
 * Строка-подсказка под уровнем SL/TP: допустимый диапазон при пустом поле,
 * оценка в пунктах и деньгах при валидном уровне, иначе — текст ошибки проверки.
 */
@Composable
private fun levelLine(
    isStopLoss: Boolean,
    text: String,
    state: NewOrderUiState,
    rules: InstrumentRules,
): Line? {
    // Without a check result there is no hint, even when text has been typed.
    val check = state.check ?: return null
    val type = state.input.type
    val market = state.market
    // pipValue is null when there is no preview or it does not parse, and it goes to
    // NewOrderRules.estimate as is.
    val pipValue = state.currentPreview?.pipValue?.toDecimalOrNull()
    // Falls back to an empty currency when no account is loaded.
    val currency = state.account?.currency.orEmpty()

    val level = text.toDecimalOrNull()
    // A null side means the order type has no direction, so both buy and sell checks are
    // considered.
    when (val side = type.side) {
        null -> {
            val buyStops = check.buyStops
            val sellStops = check.sellStops
            val buyBounds = buyStops?.let { s ->
                if (isStopLoss) {
                    s.stopLossBounds
                } else {
                    s.takeProfitBounds
                }
            }?.let { boundsText(it, rules.digits) }
            val sellBounds = sellStops?.let { s ->
                if (isStopLoss) {
                    s.stopLossBounds
                } else {
                    s.takeProfitBounds
                }
            }?.let { boundsText(it, rules.digits) }
            // Направление не выбрано ⇒ показываем диапазоны обеих сторон,
            // если известны оба.
            val both =
                if (buyBounds != null && sellBounds != null) {
                    stringResource(R.string.trade_no_sides_bounds, buyBounds, sellBounds)
                } else {
                    null
                }
            // A blank field shows the combined range only when both sides' bounds are known, and
            // otherwise shows nothing.
            if (text.isBlank()) {
                return both?.let { Line(it, false) }
            }
            // Оцениваем по стороне, для которой уровень валиден (сначала покупка);
            // иначе — ошибка формата или отсутствия опорной цены по стороне покупки,
            // а если её нет — диапазоны обеих сторон как ошибка.
            val validSide =
                when {
                    // Buy is tested first, so a level that is valid for both sides is always
                    // estimated as a buy.
                    buyStops?.levelOf(isStopLoss) == LevelCheck.Valid -> {
                        OrderSide.BUY
                    }
                    sellStops?.levelOf(isStopLoss) == LevelCheck.Valid -> {
                        OrderSide.SELL
                    }
                    else -> null
                }
            // The estimate needs a parsed level and market prices. Without them a valid side falls
            // through to the problem handling below.
            if (validSide != null && level != null && market != null) {
                val est =
                    NewOrderRules.estimate(
                        validSide,
                        market.openPrice(validSide),
                        level,
                        rules.pipSize,
                        pipValue,
                    )
                val word =
                    stringResource(
                        if (validSide == OrderSide.BUY) {
                            R.string.trade_side_buy
                        } else {
                            R.string.trade_side_sell
                        },
                    )
                return Line(
                    stringResource(
                        R.string.trade_no_estimate_side,
                        word,
                        estimateText(est, currency),
                    ),
                    false,
                )
            }
            // Only the buy-side result is examined, and only these three kinds become an error
            // line. Any other failure shows both ranges as an error, or no hint when either range
            // is unknown.
            val problem = buyStops?.levelOf(isStopLoss)
            val problemLine =
                if (problem != null &&
                    (
                        problem == LevelCheck.NotANumber ||
                            problem is LevelCheck.TooPrecise ||
                            problem == LevelCheck.NoReference
                        )
                ) {
                    levelCheckText(problem, rules.digits)?.let { Line(it, true) }
                } else {
                    null
                }
            return problemLine ?: both?.let { Line(it, true) }
        }
        else -> {
            // A side with no stop checks gets no hint.
            val stops = check.stopsFor(side) ?: return null
            val (result, bounds) =
                if (isStopLoss) {
                    stops.stopLoss to stops.stopLossBounds
                } else {
                    stops.takeProfit to stops.takeProfitBounds
                }
            return if (text.isBlank()) {
                boundsText(bounds, rules.digits)?.let { Line(it, false) }
            } else if (result == LevelCheck.Valid && level != null && check.price != null) {
                val est = NewOrderRules.estimate(side, check.price, level, rules.pipSize, pipValue)
                Line(estimateText(est, currency), false)
            } else if (result != null && result != LevelCheck.Valid) {
                levelCheckText(result, rules.digits)?.let { Line(it, true) }
            } else {
                null
            }
        }
    }
}

/** Уровень по стороне: SL (true) или TP (false). */
private fun StopsCheck.levelOf(isStopLoss: Boolean) = if (isStopLoss) stopLoss else takeProfit

/**
 * Only positive pips get an explicit plus; negative values keep the minus from toPlainString, and
 * zero gets no sign. For example, 12.5 gives "+12.5", -3 gives "-3" and 0 gives "0". toPlainString
 * avoids exponent form, so 1E+1 prints as "10".
 */
@Composable
private fun estimateText(
    estimate: LevelEstimate,
    currency: String,
): String {
    val sign = if (estimate.pips.signum() > 0) "+" else ""
    val pips = "$sign${estimate.pips.toPlainString()}"
    // With no money figure, only the pips template is used.
    val money = estimate.money ?: return stringResource(R.string.trade_no_estimate_pips, pips)
    return stringResource(
        R.string.trade_no_estimate,
        pips,
        TradeFormat.signedMoney(money.toPlainString(), currency),
    )
}
