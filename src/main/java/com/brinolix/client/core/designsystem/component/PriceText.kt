/*
 * Splits a price into three strings with PriceFormat and paints them as one annotated string: the
 * first part at the base size, the second bold and enlarged, and the third, when present, shrunk
 * and raised. The parts and the styled string are both remembered, so they are rebuilt only when
 * price or digits change. With fitWidth the text goes through BasicText with step-based auto
 * sizing on a single unwrapped, clipped line. Otherwise it goes through Material Text, limited to
 * one line.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.brinolix.client.core.designsystem.format.PriceFormat
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/**
 * A price rendered as a big figure, then the pip component **stressed** (bold + larger) and the
 * fractional **pipette** as a superscript. Formatting is delegated to [PriceFormat]; this
 * composable only paints.
 *
 * Set [fitWidth] when the price sits in a fixed-width column (tables, ladders): it shrinks the text
 * on a single line instead of wrapping.
 */
@Composable
fun PriceText(
    price: Double,
    digits: Int,
    modifier: Modifier = Modifier,
    style: TextStyle = TxType.numM,
    color: Color = TxTheme.colors.textPrimary,
    fitWidth: Boolean = false,
) {
    // Keyed on price and digits, so formatting reruns only when one of them changes, not on every
    // recomposition.
    val f = remember(price, digits) { PriceFormat.parts(price, digits) }
    // Keyed on the remembered parts, so the annotated string is rebuilt only when those parts are
    // recomputed.
    val annotated = remember(f) {
        buildAnnotatedString {
            append(f.bigFigure)
            // An em size is relative to the surrounding font size, so with a 20sp style the pips
            // draw at 24sp (1.2 × 20). They keep that ratio when auto sizing shrinks the base
            // size.
            withStyle(SpanStyle(fontSize = PIPS_SCALE.em, fontWeight = FontWeight.Bold)) {
                append(f.emphasis)
            }
            // When the pipette part is empty, no superscript span is added.
            if (f.pipette.isNotEmpty()) {
                // A positive baseline-shift multiplier moves the smaller pipette upward, so it
                // reads as a superscript.
                withStyle(SpanStyle(fontSize = PIPETTE_SCALE.em, baselineShift = BaselineShift(PIPETTE_SHIFT))) {
                    append(f.pipette)
                }
            }
        }
    }
    // BasicText has no color parameter, so the color is copied into the style here.
    if (fitWidth) {
        // Shrink-to-fit between MIN_FIT_SIZE and the style's own font size, in FIT_STEP steps.
        BasicText(
            text = annotated,
            modifier = modifier,
            style = style.copy(color = color),
            overflow = TextOverflow.Clip,
            softWrap = false,
            maxLines = 1,
            autoSize = TextAutoSize.StepBased(
                minFontSize = MIN_FIT_SIZE,
                maxFontSize = style.fontSize,
                stepSize = FIT_STEP,
            ),
        )
    } else {
        // There is no auto sizing on this path: text wider than the slot stays on one line and is
        // cut off.
        Text(text = annotated, modifier = modifier, color = color, maxLines = 1, style = style)
    }
}

/**
 * PIPS_SCALE and PIPETTE_SCALE are em multipliers of the style's font size.
 */
private const val PIPS_SCALE = 1.2f
private const val PIPETTE_SCALE = 0.75f
private const val PIPETTE_SHIFT = 0.35f
private val MIN_FIT_SIZE = 8.sp
/**
 * Candidate sizes are 0.5sp apart, so a 16sp style gives 17 sizes from 8sp up to 16sp.
 */
private val FIT_STEP = 0.5.sp
