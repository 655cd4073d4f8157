/*
 * Draws today's price range for an instrument: a coloured line with the signed day's change, a
 * track with a marker at the current price's position between low and high, and low and high
 * labels beneath it. The sign of change sets the direction, which picks the text colour, sign and
 * arrow. Low, high and current set the marker's position. Digits sets the precision of every price
 * shown.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.R
import com.brinolix.client.core.designsystem.format.PriceDirection
import com.brinolix.client.core.designsystem.format.PriceFormat
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import java.util.Locale
import kotlin.math.abs

/**
 * TRACK_HEIGHT is the stroke width of the track lines, MARKER_SIZE is the marker's diameter and
 * also the canvas height, and RING is how far the halo extends past the marker.
 */
private val TRACK_HEIGHT = 4.dp
private val MARKER_SIZE = 10.dp
private val RING = 2.dp

/**
 * The day's signed change as coloured text over a horizontal low—fill—dot-marker—high
 * track with low and high footers.
 *
 * The rendered prices go through [PriceFormat] at the instrument's precision.
 */
@Composable
fun RangeBar(
    low: Double,
    high: Double,
    current: Double,
    digits: Int,
    change: Double,
    changePercent: Double,
    modifier: Modifier = Modifier,
) {
    val colors = TxTheme.colors
    val direction = PriceDirection.of(change)
    val directionColor = when (direction) {
        PriceDirection.UP -> TxTheme.direction.up
        PriceDirection.DOWN -> TxTheme.direction.down
        PriceDirection.FLAT -> colors.textSecondary
    }
    val sign = when (direction) {
        PriceDirection.UP -> "+"
        // A Unicode minus is used because the amounts are later formatted from their absolute
        // values, so this prefix is the only sign shown.
        PriceDirection.DOWN -> "\u2212"
        PriceDirection.FLAT -> ""
    }
    // Marker position along the track; centred when the range is empty or inverted.
    val fraction = if (high > low) ((current - low) / (high - low)).coerceIn(0.0, 1.0).toFloat() else 0.5f
    val arrow = if (direction == PriceDirection.FLAT) "" else "${direction.arrow} "
    // Locale.US keeps a dot as the decimal separator on every device, so -1.234 becomes "1.23".
    val percent = String.format(Locale.US, "%.2f", abs(changePercent))
    // FLAT drops both the arrow and the sign, so a zero change shows only the bare amount and
    // percent.
    val changeText = "$arrow$sign${PriceFormat.format(abs(change), digits)} \u00b7 $sign$percent %"
    // Read here because stringResource is composable and cannot be called inside the semantics
    // block below.
    val contentDescription = stringResource(R.string.tx_today_range)

    Column(modifier = modifier.fillMaxWidth()) {
        Text(text = stringResource(R.string.tx_today_change, changeText), color = directionColor, style = TxType.numS)

        Spacer(Modifier.height(TxSpace.s3))

        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(MARKER_SIZE)
                .semantics { this.contentDescription = contentDescription },
        ) {
            // With the canvas MARKER_SIZE tall, this centre line passes through the marker's
            // centre.
            val yCenter = size.height / 2
            val stroke = TRACK_HEIGHT.toPx()
            val markerX = size.width * fraction

            // The draw order matters: the grey full track, then the primary fill up to the marker,
            // then a background-coloured halo, then the marker on top.
            drawLine(colors.surface3, Offset(0f, yCenter), Offset(size.width, yCenter), stroke, StrokeCap.Round)
            drawLine(colors.primary, Offset(0f, yCenter), Offset(markerX, yCenter), stroke, StrokeCap.Round)
            // The halo radius is 5dp plus 2dp, which is 7dp, so it leaves a background-coloured
            // gap around the marker.
            drawCircle(colors.bg, radius = MARKER_SIZE.toPx() / 2 + RING.toPx(), center = Offset(markerX, yCenter))
            drawCircle(colors.primary, radius = MARKER_SIZE.toPx() / 2, center = Offset(markerX, yCenter))
        }

        Row(modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s2)) {
            // weight(1f) takes up the spare width, which pushes the high column to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = stringResource(R.string.tx_range_low), color = colors.textTertiary, style = TxType.labelS)
                Text(text = PriceFormat.format(low, digits), color = colors.textPrimary, style = TxType.numS)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(text = stringResource(R.string.tx_range_high), color = colors.textTertiary, style = TxType.labelS)
                Text(text = PriceFormat.format(high, digits), color = colors.textPrimary, style = TxType.numS)
            }
        }
    }
}
