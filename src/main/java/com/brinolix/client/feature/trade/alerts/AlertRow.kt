/*
 * Draws one price-alert list row and derives the texts it shows from a PriceAlertDto. AlertRow
 * wraps the row in a swipe-to-delete container, with an optional logo and symbol, the condition
 * line from alertConditionText, and an optional note. AlertOutcome adds a status block on the
 * right that depends on the alert's status. For active alerts it also shows a live percentage from
 * distancePercent, computed against the quote the caller passes in. alertConditionText and
 * distancePercent are public, so other screens can reuse the same condition wording and distance
 * maths.
 */
package com.brinolix.client.feature.trade.alerts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.component.InstrumentLogo
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.PriceAlertCondition
import com.brinolix.client.core.model.PriceAlertDto
import com.brinolix.client.core.model.PriceAlertStatus
import com.brinolix.client.core.model.PriceSide
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.domain.toPriceDecimal
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.SwipeRevealBox

import java.math.BigDecimal
import java.math.MathContext

/**
 * A price-alert row: the target condition on the selected leg, the status chip, note,
 * and the swipe-delete.
 * Also the single source of the alert's condition text.
 *
 * @param digits decimal places for the target price.
 * @param quote the current quote of the alert's symbol — for the live distance %.
 * @param logoUrl the instrument's logo; only rendered when [showSymbol].
 * @param onClick makes the row clickable when set.
 */
@Composable
fun AlertRow(
    alert: PriceAlertDto,
    digits: Int,
    quote: QuoteDto?,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
    logoUrl: String? = null,
    showSymbol: Boolean = true,
    onClick: (() -> Unit)? = null,
) {
    val colors = TxTheme.colors

    // The caller's modifier goes on this outer swipe container, not on the inner column. A
    // revealed delete action calls onDelete directly.
    SwipeRevealBox(
        actionLabel = stringResource(R.string.trade_delete),
        actionIcon = Icons.Rounded.Delete,
        onAction = onDelete,
        modifier = modifier,
        actionContainer = colors.dangerContainer,
        actionContent = colors.danger,
    ) {
        // The clickable modifier is added only when onClick is set, so rows without a handler get
        // no click target or ripple.
        Column(modifier = if (onClick != null) Modifier.clickable { onClick() } else Modifier) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = TxSize.listRow)
                    .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (showSymbol) {
                    InstrumentLogo(symbol = alert.symbol, logoUrl = logoUrl)
                }
                // weight(1f) lets this text column take all the width left over, which pushes
                // AlertOutcome to the right edge. The start padding is dropped when there is no
                // logo to space away from.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = if (showSymbol) TxSpace.s4 else 0.dp, end = TxSpace.s4),
                ) {
                    if (showSymbol) {
                        Text(
                            text = alert.symbol,
                            style = TxType.titleS,
                            color = colors.textPrimary,
                        )
                    }
                    // The target price here uses the caller's digits, while distancePercent reads
                    // quote.digits. The two can differ if the caller passes another precision.
                    Text(
                        text = alertConditionText(alert, digits),
                        style = TxType.numS,
                        color = colors.textSecondary,
                    )
                    // When the note is null, no third line is drawn. A long note is cut to one
                    // ellipsized line so the row keeps its height.
                    alert.note?.let { note ->
                        Text(
                            text = note,
                            style = TxType.bodyS,
                            color = colors.textTertiary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                AlertOutcome(alert = alert, quote = quote, digits = digits)
            }
            HorizontalDivider(
                modifier = Modifier.padding(start = TxSpace.gutter),
                color = colors.stroke1,
            )
        }
    }
}

/** Right-hand outcome block: status chip (+ live distance % while active, trigger detail after). */
@Composable
private fun AlertOutcome(
    alert: PriceAlertDto,
    quote: QuoteDto?,
    digits: Int,
) {
    // Each status gets its own layout. Only ACTIVE depends on the live quote, and only TRIGGERED
    // shows the trigger price and time.
    when (alert.status) {
        PriceAlertStatus.ACTIVE -> {
            // A null result, such as when there is no quote yet, hides the percentage and leaves
            // just the chip.
            val distance = distancePercent(alert, quote)
            Column(
                verticalArrangement = Arrangement.spacedBy(TxSpace.s1),
                horizontalAlignment = Alignment.End,
            ) {
                StatusChip(stringResource(R.string.trade_alert_status_active), StatusTone.INFO)
                if (distance != null) {
                    Text(
                        text = TradeFormat.signedPercent(distance),
                        style = TxType.numS,
                        color = TxTheme.colors.textTertiary,
                    )
                }
            }
        }
        PriceAlertStatus.TRIGGERED -> {
            Column(horizontalAlignment = Alignment.End) {
                StatusChip(stringResource(R.string.trade_alert_status_triggered), StatusTone.SUCCESS)
                Text(
                    text = stringResource(
                        R.string.trade_alert_triggered_at,
                        TradeFormat.price(alert.triggeredPrice, digits),
                        TradeFormat.dateTime(alert.triggeredAt),
                    ),
                    style = TxType.bodyS,
                    color = TxTheme.colors.textTertiary,
                )
            }
        }
        // Expired and cancelled alerts both show a neutral chip with no extra detail.
        PriceAlertStatus.EXPIRED ->
            StatusChip(stringResource(R.string.trade_alert_status_expired), StatusTone.NEUTRAL)
        PriceAlertStatus.CANCELLED ->
            StatusChip(stringResource(R.string.trade_alert_status_cancelled), StatusTone.NEUTRAL)
    }
}

/** The alert's single condition line: side, direction and formatted target price. */
@Composable
fun alertConditionText(alert: PriceAlertDto, digits: Int): String =
    stringResource(
        when {
            // The order of branches matters. BID with ABOVE is checked first, so the next branch
            // can match any other BID alert as "below". Any side other than BID is read as ask,
            // and any condition other than ABOVE is read as below.
            alert.priceSide == PriceSide.BID && alert.condition == PriceAlertCondition.ABOVE ->
                R.string.trade_alert_bid_above
            alert.priceSide == PriceSide.BID ->
                R.string.trade_alert_bid_below
            alert.condition == PriceAlertCondition.ABOVE ->
                R.string.trade_alert_ask_above
            else ->
                R.string.trade_alert_ask_below
        },
        TradeFormat.price(alert.targetPrice, digits),
    )

/**
 * Live distance from the alert's leg of the quote to the target, as a signed percentage
 * (positive = target above the current price). Null when the quote is missing, its price
 * is not positive or the target can't be parsed.
 */
fun distancePercent(alert: PriceAlertDto, quote: QuoteDto?): BigDecimal? {
    if (quote == null) return null
    // The alert's side picks which leg of the quote to compare against. Every side except BID uses
    // the ask price.
    val sidePrice = if (alert.priceSide == PriceSide.BID) quote.bid else quote.ask
    // The quote string is parsed with the quote's own digits. A zero or negative reference returns
    // null, which also keeps the division below from dividing by zero.
    val reference = sidePrice.toPriceDecimal(quote.digits)?.takeIf { it.signum() > 0 } ?: return null
    val target = alert.targetPrice.toDecimalOrNull() ?: return null
    // The result is (target − reference) × 100 / reference. For example, target 105 with reference
    // 100 gives 5, and target 95 gives −5. DECIMAL64 caps the result at 16 significant digits, so
    // a non-terminating quotient such as 10/3 is rounded instead of making BigDecimal.divide
    // throw.
    return target.subtract(reference)
        .multiply(BigDecimal(100))
        .divide(reference, MathContext.DECIMAL64)
}
