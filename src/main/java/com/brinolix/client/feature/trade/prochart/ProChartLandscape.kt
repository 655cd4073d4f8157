/*
 * Renders the landscape pro-chart chrome: a side effect that hides the system bars while full
 * screen, a bar toggle showing the open-position count, and a sliding strip listing the positions
 * with their total profit. The caller owns the visibility state: PositionsToggle and the strip's
 * hide button only report clicks, and PositionsStrip animates from the visible flag it is given.
 * Position rows pass only the position id to the open and close callbacks, and the strip formats
 * prices with the caller's digits and currency.
 */
package com.brinolix.client.feature.trade.prochart

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.rounded.ViewList
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.pnlColor
import java.math.BigDecimal

/** Width of the side positions strip. */
private val STRIP_WIDTH = 280.dp

/**
 * Hides the system bars while active and restores them on exit; the bars stay reachable by swipe.
 */
@Composable
fun FullScreenChartEffect(enabled: Boolean) {
    // The effect is keyed on both the view and the enabled flag, so switching enabled to false
    // disposes the previous run, and its onDispose brings the bars back.
    val view = LocalView.current
    DisposableEffect(view, enabled) {
        val window = view.context.findActivity()?.window
        // With fullscreen disabled, no Activity window (as in previews or edit mode), the effect
        // does nothing and registers an empty disposer, so there is nothing to restore.
        if (!enabled || window == null || view.isInEditMode) return@DisposableEffect onDispose { }
        val controller = WindowCompat.getInsetsController(window, view)
        // With this behavior a swipe from the edge shows the bars only temporarily, and they hide
        // again on their own.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
        onDispose { controller.show(WindowInsetsCompat.Type.systemBars()) }
    }
}

/**
 * Walks the ContextWrapper chain through baseContext until an Activity turns up, returning null
 * when the chain ends at a context that is neither.
 */
private fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/** Compact bar button opening the positions strip. */
@Composable
fun PositionsToggle(count: Int, open: Boolean, onClick: () -> Unit) {
    val colors = TxTheme.colors
    // The label is read before the modifiers because the semantics lambda below is not a
    // composable and cannot call stringResource itself.
    val description = stringResource(
        if (open) R.string.trade_pro_chart_positions_hide else R.string.trade_pro_chart_positions_show,
    )
    Row(
        modifier = Modifier
            .height(ProChartBarHeight)
            .clip(RoundedCornerShape(TxRadius.s))
            .clickable(role = Role.Button, onClick = onClick)
            .semantics(mergeDescendants = true) {
                contentDescription = description
                selected = open
            }
            .padding(horizontal = TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(RoundedCornerShape(TxRadius.s))
                .background(if (open) colors.primaryContainer else Color.Transparent),
            contentAlignment = Alignment.Center,
        ) {
            // The icon has no description of its own because the merged row already announces the
            // show or hide label.
            Icon(
                Icons.AutoMirrored.Rounded.ViewList,
                contentDescription = null,
                tint = if (open) colors.onPrimaryContainer else colors.textSecondary,
            )
        }
        // A zero or negative count shows the icon alone.
        if (count > 0) {
            // Leading gap between the icon and the count badge.
            Text(
                count.toString(),
                style = TxType.labelS,
                color = colors.textPrimary,
                modifier = Modifier.padding(start = TxSpace.s1),
            )
        }
    }
}

/**
 * Side positions strip for landscape — open positions for [symbol] with profit/close controls,
 * slid in from the right.
 */
@Composable
fun PositionsStrip(
    visible: Boolean,
    symbol: String,
    positions: List<PositionDto>,
    digits: Int,
    currency: String,
    onOpen: (String) -> Unit,
    onClose: (String) -> Unit,
    onHide: () -> Unit,
    modifier: Modifier = Modifier,
) {
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = slideInHorizontally(initialOffsetX = { it }),
        exit = slideOutHorizontally(targetOffsetX = { it }),
    ) {
        val colors = TxTheme.colors
        Column(
            modifier = Modifier
                .width(STRIP_WIDTH)
                .fillMaxHeight()
                .background(colors.surface1.copy(alpha = 0.96f))
                .border(1.dp, colors.stroke1),
        ) {
            // Unparsable profits count as zero, so the values "12.50", "-3.25" and "abc" sum to
            // 9.25. toPlainString keeps the total out of exponent notation (1E+3 becomes "1000")
            // before it goes to signedMoney and pnlColor.
            val totalProfit = positions.fold(BigDecimal.ZERO) { acc, p ->
                acc.add(p.profit.toDecimalOrNull() ?: BigDecimal.ZERO)
            }.toPlainString()
            // Inset from the panel's left edge.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = TxSpace.s3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight lets the title column take all the width the hide button leaves.
                Column(Modifier.weight(1f)) {
                    Text(
                        stringResource(R.string.trade_pro_chart_positions_count, positions.size),
                        style = TxType.titleS,
                        color = colors.textPrimary,
                        maxLines = 1,
                    )
                    // The total line appears only when there are positions, so an empty list shows
                    // just the zero count.
                    if (positions.isNotEmpty()) {
                        Text(
                            stringResource(
                                R.string.trade_pro_chart_positions_total,
                                TradeFormat.signedMoney(totalProfit, currency),
                            ),
                            style = TxType.numS,
                            color = pnlColor(totalProfit),
                            maxLines = 1,
                        )
                    }
                }
                // Hiding only reports the click, and the strip stays until the caller sets visible
                // to false.
                IconButton(onClick = onHide) {
                    Icon(
                        Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                        contentDescription = stringResource(R.string.trade_pro_chart_positions_hide),
                        tint = colors.textSecondary,
                    )
                }
            }
            HorizontalDivider(color = colors.stroke1)
            // The empty state names the symbol so the message states which instrument has no
            // positions.
            if (positions.isEmpty()) {
                Text(
                    stringResource(R.string.trade_pro_chart_positions_empty, symbol),
                    style = TxType.bodyS,
                    color = colors.textTertiary,
                    modifier = Modifier.padding(TxSpace.s3),
                )
            } else {
                // The weight gives the list all the height below the header and divider.
                LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
                    // Keying by id keeps each row tied to its position when the list reorders, and
                    // the ids must be unique within the list.
                    items(positions, key = { it.id }) { position ->
                        PositionStripRow(
                            position = position,
                            digits = digits,
                            currency = currency,
                            onOpen = { onOpen(position.id) },
                            onClose = { onClose(position.id) },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun PositionStripRow(
    position: PositionDto,
    digits: Int,
    currency: String,
    onOpen: () -> Unit,
    onClose: () -> Unit,
) {
    val colors = TxTheme.colors
    // Any side other than BUY is shown as a sell, with the sell label and the down color.
    val buy = position.side == OrderSide.BUY
    val side = stringResource(if (buy) R.string.trade_side_buy else R.string.trade_side_sell)
    val volume = TradeFormat.volume(position.volume)
    // The close button's description names the side, the formatted volume and the position's own
    // symbol, so each row's button is announced distinctly.
    val closeDescription = stringResource(R.string.trade_pro_chart_close_position, side, volume, position.symbol)
    // The whole row opens the position, while the close IconButton inside it takes its own clicks.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onOpen)
            // Inset to match the list header above.
            .padding(start = TxSpace.s3, top = TxSpace.s2, bottom = TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "$side $volume",
                    style = TxType.labelM,
                    color = if (buy) TxTheme.direction.up else TxTheme.direction.down,
                    maxLines = 1,
                )
                // The weighted spacer pushes the profit to the right end of the line, whatever the
                // length of the side and volume label.
                Spacer(Modifier.weight(1f))
                // Each profit is formatted and colored from its raw string, unlike the header,
                // which sums parsed values.
                Text(
                    TradeFormat.signedMoney(position.profit, currency),
                    style = TxType.numS,
                    color = pnlColor(position.profit),
                    maxLines = 1,
                )
            }
            // Shows open price then current price, both rounded to the symbol's digits, and an
            // ellipsis trims the text when the strip's width runs out.
            Text(
                "${TradeFormat.price(position.openPrice, digits)} → " +
                    TradeFormat.price(position.currentPrice, digits),
                style = TxType.numS,
                color = colors.textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The close button only passes the row's click up. Closing the position itself is left to
        // the onClose handler.
        IconButton(onClick = onClose) {
            Icon(
                Icons.Rounded.Close,
                contentDescription = closeDescription,
                tint = colors.textSecondary,
            )
        }
    }
}
