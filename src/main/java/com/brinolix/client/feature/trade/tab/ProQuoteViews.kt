/*
 * Draws one row of a market quote list, with the symbol, an optional description shown during
 * search, Bid and Ask price columns and a divider. ProQuoteRowView lays out the row and adds the
 * change line and the tick-time/spread line only in ADVANCED mode. Each price column draws a
 * ProQuotePrice, coloured by directionColor unless the market is closed. highlightMatches styles
 * the search matches in the symbol and the description. The only remembered state is in
 * ProQuotePrice, where the split digits and the styled text are keyed on the price and the digit
 * count.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.HourglassTop
import androidx.compose.material.icons.rounded.SwapVert
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.brinolix.client.core.designsystem.format.PriceFormat
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.ProQuoteFormat
import com.brinolix.client.feature.trade.domain.QuoteViewMode
import com.brinolix.client.feature.trade.domain.SearchHighlight
import com.brinolix.client.feature.trade.domain.TickDirection
import com.brinolix.client.feature.trade.format.TradeFormat

/**
 * One quoted row in the Pro market list, shared by the [QuoteViewMode.SIMPLE] and
 * [QuoteViewMode.ADVANCED] density modes. It owns only the display; selection flows out through
 * [onClick].
 *
 * ADVANCED adds the signed point/percent change above the symbol, a tick-time/spread line below it,
 * and low/high captions under the Bid and Ask prices.
 */
@Composable
fun ProQuoteRowView(
    row: ProQuoteRow,
    mode: QuoteViewMode,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    highlight: String? = null,
    /**
     * Optional trailing content after the Ask column; the price columns, the gap between them and
     * the end padding narrow to make room for it.
     */
    trailing: (@Composable () -> Unit)? = null,
) {
    val colors = TxTheme.colors
    val advanced = mode == QuoteViewMode.ADVANCED
    // A trailing slot shrinks each price column from 104dp to 94dp, so the two columns give up
    // 20dp between them. The spacer and the end padding shrink as well.
    val priceColumnWidth = if (trailing != null) PRICE_COLUMN_WIDTH_WITH_TRAILING else PRICE_COLUMN_WIDTH
    // The same span style is passed to both highlightMatches calls, so symbol matches and
    // description matches look the same.
    val highlightStyle = SpanStyle(color = colors.primaryText, fontWeight = FontWeight.SemiBold)

    // The click modifier sits on the outer Column, so the divider strip is part of the tap target
    // too.
    Column(
        modifier = modifier.clickable(onClick = onClick),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = if (advanced) ADVANCED_ROW_MIN_HEIGHT else SIMPLE_ROW_MIN_HEIGHT)
                .padding(
                    start = TxSpace.gutter,
                    top = TxSpace.s3,
                    end = if (trailing != null) TxSpace.s2 else TxSpace.gutter,
                    bottom = TxSpace.s3,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the text column take whatever width the fixed price columns and the
            // trailing slot leave over, so a long symbol shrinks this column and never pushes the
            // prices aside.
            Column(
                modifier = Modifier.weight(1f),
            ) {
                if (advanced) ChangeLine(row)
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weight on the symbol keeps room for the closed-market icon, so the
                    // symbol ellipsizes before the icon is squeezed out.
                    Text(
                        text = highlightMatches(row.symbol, highlight, highlightStyle),
                        style = TxType.titleM,
                        color = colors.textPrimary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    if (!row.marketOpen) {
                        Icon(
                            imageVector = Icons.Rounded.HourglassTop,
                            contentDescription = stringResource(R.string.trade_pro_market_closed),
                            tint = colors.warning,
                            modifier = Modifier.padding(start = TxSpace.s2).size(14.dp),
                        )
                    }
                }
                // The description shows only while a highlight query is present, even a blank one.
                // A blank query shows it unstyled, because highlightMatches returns plain text for
                // blank queries.
                if (highlight != null && row.description.isNotEmpty()) {
                    Text(
                        text = highlightMatches(row.description, highlight, highlightStyle),
                        style = TxType.bodyS,
                        color = colors.textTertiary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                if (advanced) {
                    TimeLine(row)
                }
            }

            // The Bid caption gives priority to the closed label in both modes. For example, a
            // closed market in ADVANCED shows "closed" under Bid but still shows the high under
            // Ask.
            PriceColumn(
                price = row.bid,
                digits = row.digits,
                direction = row.bidDirection,
                marketOpen = row.marketOpen,
                caption = if (!row.marketOpen) {
                    stringResource(R.string.trade_closed)
                } else {
                    if (advanced) stringResource(R.string.trade_pro_low, TradeFormat.price(row.low, row.digits)) else null
                },
                description = stringResource(
                    R.string.trade_pro_bid_description,
                    PriceFormat.format(row.bid, row.digits),
                ),
                widthDp = priceColumnWidth,
            )
            Spacer(Modifier.width(if (trailing != null) TxSpace.s3 else TxSpace.s4))
            PriceColumn(
                price = row.ask,
                digits = row.digits,
                direction = row.askDirection,
                marketOpen = row.marketOpen,
                caption = if (advanced) stringResource(R.string.trade_pro_high, TradeFormat.price(row.high, row.digits)) else null,
                description = stringResource(
                    R.string.trade_pro_ask_description,
                    PriceFormat.format(row.ask, row.digits),
                ),
                widthDp = priceColumnWidth,
            )
            // The trailing content is placed last inside the padded Row, after the Ask column, so
            // it shares the row's vertical centring.
            trailing?.invoke()
        }

        // The divider starts at the gutter inset and runs to the end of the row, beneath the price
        // columns.
        HorizontalDivider(
            modifier = Modifier.padding(start = TxSpace.gutter),
            color = colors.stroke1,
        )
    }
}

/**
 * The ADVANCED-only change readout: signed points in a quiet colour, then the signed percent
 * coloured by the direction of the change.
 */
@Composable
private fun ChangeLine(row: ProQuoteRow) {
    val colors = TxTheme.colors
    Row(horizontalArrangement = Arrangement.spacedBy(TxSpace.s2), verticalAlignment = Alignment.Top) {
        Text(
            text = ProQuoteFormat.signedPoints(row.changePoints),
            style = TxType.numS,
            color = colors.textTertiary,
            maxLines = 1,
        )
        // Only the percent is coloured, and its direction comes from its sign. For example, -0.12
        // maps to DOWN and 0 maps to NONE, the neutral colour. The points value always stays
        // tertiary.
        Text(
            text = ProQuoteFormat.signedPercent(row.changePercent),
            style = TxType.numS,
            color = directionColor(
                when {
                    row.changePercent > 0 -> TickDirection.UP
                    row.changePercent < 0 -> TickDirection.DOWN
                    else -> TickDirection.NONE
                },
            ),
            maxLines = 1,
        )
    }
}

/**
 * The ADVANCED-only tick line: the tick time, then the spread in points with its own
 * accessibility description.
 */
@Composable
private fun TimeLine(row: ProQuoteRow) {
    val colors = TxTheme.colors
    // The description is resolved here because stringResource is composable and cannot be called
    // inside the non-composable semantics block below.
    val spreadDescription = stringResource(R.string.trade_pro_spread_description, row.spreadPoints)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = ProQuoteFormat.tickTime(row.time),
            style = TxType.numS,
            color = colors.textTertiary,
            maxLines = 1,
        )
        // The icon has no description of its own, because the spread text next to it carries the
        // spread description.
        Icon(
            imageVector = Icons.Rounded.SwapVert,
            contentDescription = null,
            tint = colors.textTertiary,
            modifier = Modifier.padding(start = TxSpace.s3).size(14.dp),
        )
        Text(
            text = row.spreadPoints.toString(),
            style = TxType.numS,
            color = colors.textTertiary,
            maxLines = 1,
            modifier = Modifier.semantics { contentDescription = spreadDescription },
        )
    }
}

/** One Bid or Ask cell: the price plus its optional caption line. */
@Composable
private fun PriceColumn(
    price: Double,
    digits: Int,
    direction: TickDirection,
    marketOpen: Boolean,
    caption: String?,
    description: String,
    widthDp: Dp = PRICE_COLUMN_WIDTH,
) {
    // The semantics on this Column give the whole cell one description, so accessibility reads the
    // full formatted price instead of the split digit spans drawn inside it.
    Column(
        modifier = Modifier
            .width(widthDp)
            .semantics { contentDescription = description },
        horizontalAlignment = Alignment.End,
    ) {
        ProQuotePrice(
            price = price,
            digits = digits,
            color = if (marketOpen) directionColor(direction) else TxTheme.colors.textTertiary,
        )
        // A null caption leaves just the price line, which is the SIMPLE case for both columns
        // while the market is open.
        if (caption != null) {
            Text(
                text = caption,
                style = TxType.numS,
                color = TxTheme.colors.textTertiary,
                textAlign = TextAlign.End,
                maxLines = 1,
            )
        }
    }
}

/**
 * A price split into its big figure, the enlarged bold emphasis digits and an optional raised
 * pipette digit. The emphasis and pipette sizes are relative (em) to [style], and the text shrinks
 * to fit its width instead of wrapping.
 */
@Composable
fun ProQuotePrice(
    price: Double,
    digits: Int,
    color: Color,
    modifier: Modifier = Modifier,
    style: TextStyle = PRICE_STYLE,
) {
    // PriceFormat.parts is rerun only when the price or the digit count changes. This avoids
    // splitting the number again on every recomposition.
    val parts = remember(price, digits) { PriceFormat.parts(price, digits) }
    // Keying on parts rebuilds the styled string only when a new parts value is produced. For
    // example, a colour-only change reuses the string that was already built.
    val display = remember(parts) {
        buildAnnotatedString {
            append(parts.bigFigure)
            // The em sizes scale from the style's font size. With the default 16sp, the emphasis
            // digits come out at 24.8sp (1.55em) and the pipette at 12.8sp (0.8em).
            withStyle(
                SpanStyle(
                    fontSize = PRICE_EMPHASIS_SCALE.em,
                    fontWeight = FontWeight.Bold,
                ),
            ) { append(parts.emphasis) }
            // The pipette digit is drawn smaller and raised as a superscript.
            if (parts.pipette.isNotEmpty()) {
                withStyle(
                    SpanStyle(
                        fontSize = PRICE_PIPETTE_SCALE.em,
                        baselineShift = BaselineShift.Superscript,
                    ),
                ) { append(parts.pipette) }
            }
        }
    }
    // Auto-size tries sizes from the style's size down to 9sp in 0.5sp steps. With the default
    // 16sp, that gives 15 candidate sizes. The text clips only if it still does not fit at 9sp,
    // and softWrap off keeps it on one line the whole time.
    BasicText(
        text = display,
        style = style.copy(color = color, textAlign = TextAlign.End),
        maxLines = 1,
        softWrap = false,
        modifier = modifier,
        overflow = TextOverflow.Clip,
        autoSize = TextAutoSize.StepBased(
            minFontSize = PRICE_MIN_FONT_SIZE,
            maxFontSize = style.fontSize,
            stepSize = 0.5.sp,
        ),
    )
}

/** Up ticks read in the up colour, down ticks in the down colour; no change reads neutral. */
@Composable
internal fun directionColor(direction: TickDirection): Color {
    // NONE maps to the primary text colour instead of a direction colour, so an unchanged price
    // reads as neutral.
    return when (direction) {
        TickDirection.UP -> TxTheme.direction.up
        TickDirection.DOWN -> TxTheme.direction.down
        TickDirection.NONE -> TxTheme.colors.textPrimary
    }
}

/**
 * Wraps each [SearchHighlight] match of [text] in [style]; a null or blank query returns the plain
 * text untouched.
 */
internal fun highlightMatches(text: String, query: String?, style: SpanStyle): AnnotatedString {
    // A blank query such as "  " returns the text unstyled, and SearchHighlight is never called.
    if (query.isNullOrBlank()) return AnnotatedString(text)
    return buildAnnotatedString {
        // The cursor marks where the already-appended text ends. The loop needs the match ranges
        // in ascending order without overlap, because a range that starts before the cursor would
        // make substring throw.
        var cursor = 0
        for (range in SearchHighlight.matches(text, query)) {
            append(text.substring(cursor, range.first))
            // The ranges are inclusive, hence the +1. For example, for "EURUSD" with a match of
            // 3..5, "EUR" is appended plain, "USD" is appended styled, and the cursor moves to 6.
            withStyle(style) { append(text.substring(range.first, range.last + 1)) }
            cursor = range.last + 1
        }
        // This appends the tail after the last match. With no matches, the cursor is still 0, so
        // the whole text is appended plain.
        append(text.substring(cursor))
    }
}

/**
 * These are the minimum row heights, before the vertical padding is counted. Content taller than
 * these still grows the row.
 */
private val ADVANCED_ROW_MIN_HEIGHT = 76.dp
private val SIMPLE_ROW_MIN_HEIGHT = 56.dp
/** Size of the emphasis digits relative to the price style. */
private const val PRICE_EMPHASIS_SCALE = 1.55f
/** Size of the superscript pipette digit relative to the price style. */
private const val PRICE_PIPETTE_SCALE = 0.8f

/** The default [ProQuotePrice] style. */
private val PRICE_STYLE: TextStyle = TxType.numM.copy(
    fontSize = 16.sp,
    fontWeight = FontWeight.Medium,
    lineHeight = 30.sp,
)

/**
 * These fixed widths line up the Bid and Ask columns across every row of the list. The narrower
 * width is used only when a trailing slot is present.
 */
private val PRICE_COLUMN_WIDTH = 104.dp
private val PRICE_COLUMN_WIDTH_WITH_TRAILING = 94.dp

/** Smallest size [ProQuotePrice] may shrink to before it clips. */
private val PRICE_MIN_FONT_SIZE = 9.sp
