/*
 * Builds the stop-loss or take-profit input for an order form, with a switch row that shows or
 * hides a price stepper. The caller owns all state: the stepper reads its value from LevelInput
 * and reports edits, steps and toggles only through the callbacks, so this code changes nothing
 * itself. levelHint builds the hint under the field from the instrument rules, the optional
 * bounds, the reference price and an estimate, and boundsText formats the bounds part. ErrorText
 * is a separate full-width message box in the danger colours.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.InstrumentRules
import com.brinolix.client.feature.trade.domain.LevelCheck
import com.brinolix.client.feature.trade.domain.LevelInput
import com.brinolix.client.feature.trade.domain.PriceBounds
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.StepperField
import com.brinolix.client.feature.trade.ui.SwitchRow
import com.brinolix.client.feature.trade.ui.levelCheckText

import java.math.BigDecimal

/**
 * Поле стоп-лосса или тейк-профита: переключатель «задан» плюс уровень в цене, шагом в пипсах
 * и подсказкой с допустимым диапазоном.
 */
@Composable
fun ProtectionLevelField(
    label: String,
    input: LevelInput,
    check: LevelCheck?,
    bounds: PriceBounds?,
    reference: BigDecimal?,
    rules: InstrumentRules,
    onEnabledChange: (Boolean) -> Unit,
    onTextChange: (String) -> Unit,
    onStep: (Int) -> Unit,
    modifier: Modifier = Modifier,
    estimate: String? = null,
) {
    Column(modifier.fillMaxWidth()) {
        SwitchRow(
            label = label,
            checked = input.enabled,
            onCheckedChange = onEnabledChange,
        )
        // The switch only hides the stepper, and input.text is not cleared here, so turning the
        // level back on shows the earlier text.
        AnimatedVisibility(
            visible = input.enabled,
        ) {
            // A null check means no error is shown, and a non-null one is rendered with the
            // instrument's digits.
            StepperField(
                label = stringResource(R.string.trade_level_price, label),
                value = input.text,
                onValueChange = onTextChange,
                onStep = onStep,
                error = check?.let { levelCheckText(it, rules.digits) },
                supportingText = levelHint(input, bounds, reference, rules, estimate),
                modifier = Modifier.padding(bottom = TxSpace.s3),
            )
        }
    }
}

/**
 * Подсказка под полем уровня. Минимальное расстояние показывается всегда — оно не зависит от
 * введённого значения.
 *
 * [estimate], если задан, добавляется последней частью.
 */
@Composable
fun levelHint(
    input: LevelInput,
    bounds: PriceBounds?,
    reference: BigDecimal?,
    rules: InstrumentRules,
    estimate: String?,
): String {
    val parts = buildList {
        add(
            stringResource(
                R.string.trade_min_distance,
                TradeFormat.pips(rules.minDistance, rules.pipSize),
            ),
        )
        // With no bounds, or bounds with both ends null, nothing is added, so the hint never holds
        // an empty segment.
        boundsText(bounds, rules.digits)?.let(::add)

        // The distance part appears only when the text parses and a reference price is known. The
        // delta keeps its sign: text 1.1050 against reference 1.1000 passes 0.0050 to
        // TradeFormat.pips, while 1.0950 passes -0.0050.
        val value = input.text.toDecimalOrNull()
        if (value != null && reference != null) {
            val delta = value.subtract(reference)
            add(stringResource(R.string.trade_pips_away, TradeFormat.pips(delta, rules.pipSize)))
        }

        estimate?.let { add(stringResource(R.string.trade_estimate, it)) }
    }
    // Parts keep the order they were added in: minimum distance, bounds, distance from reference,
    // estimate.
    return parts.joinToString(" · ")
}

/** Допустимый диапазон цен; null, если ни одна граница не задана. */
fun boundsText(bounds: PriceBounds?, digits: Int): String? {
    bounds ?: return null
    val parts = listOfNotNull(
        bounds.min?.let { "≥ ${TradeFormat.price(it, digits)}" },
        bounds.max?.let { "≤ ${TradeFormat.price(it, digits)}" },
    )
    // Only a min of 1.2 gives just the "≥" part, and both ends give the two parts joined by a
    // space. If neither end is set, the empty string becomes null, so callers using let add
    // nothing.
    return parts.joinToString(" ").ifEmpty { null }
}

/**
 * The text sits on the danger container colour with a small rounded corner, centred vertically in
 * the row.
 */
@Composable
fun ErrorText(text: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(TxTheme.colors.dangerContainer, RoundedCornerShape(TxRadius.s))
            .padding(TxSpace.s4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text, style = TxType.bodyS, color = TxTheme.colors.danger)
    }
}
