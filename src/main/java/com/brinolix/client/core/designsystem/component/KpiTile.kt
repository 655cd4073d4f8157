/*
 * Renders a rounded KPI card from already formatted strings: an uppercase label, a single-line
 * main value, and a bottom row with optional delta text and a small trend chart. One color, chosen
 * from the delta direction, is shared by the delta text and the chart so the two always agree. The
 * card holds no state of its own and becomes clickable only when a callback is passed.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.format.PriceDirection
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/**
 * Fixed chart box, so the chart takes the same space on every tile whatever its data.
 */
private val SPARKLINE_WIDTH = 72.dp
private val SPARKLINE_HEIGHT = 40.dp

/**
 * KPI 卡：全大写标签、单行主数值，下方一行为可选的涨跌文案与迷你折线。
 *
 * @param label 标签；组件内部转大写显示。
 * @param value 已格式化的数值文案。
 * @param delta 可选涨跌差值文案（不含方向箭头，组件按 [deltaDirection] 拼箭头）。为 null 不显。
 * @param sparkline 至少两点才渲染迷你折线（走势色随 [deltaDirection]）。
 * @param onClick 非空时整卡可点。
 */
@Composable
fun KpiTile(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    delta: String? = null,
    deltaDirection: PriceDirection = PriceDirection.FLAT,
    sparkline: List<Double> = emptyList(),
    onClick: (() -> Unit)? = null,
) {
    val colors = TxTheme.colors
    // Up and down use the theme's direction colors; flat falls back to secondary text color.
    val deltaColor =
        when (deltaDirection) {
            PriceDirection.UP -> TxTheme.direction.up
            PriceDirection.DOWN -> TxTheme.direction.down
            PriceDirection.FLAT -> colors.textSecondary
        }
    val tileModifier =
        modifier
            .clip(RoundedCornerShape(TxRadius.m))
            .background(colors.surface1)
    val clickModifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier

    // The caller's modifier comes first, so its size and padding sit outside the rounded clip.
    // Clipping before the click handler keeps the press feedback inside the rounded shape. Padding
    // last makes the whole tile, padding included, respond to taps.
    Column(modifier = tileModifier.then(clickModifier).padding(TxSpace.gutter)) {
        Text(
            text = label.uppercase(),
            style = TxType.labelS,
            color = colors.textTertiary,
        )
        Text(
            text = value,
            style = TxType.numXL,
            color = colors.textPrimary,
            maxLines = 1,
            modifier = Modifier.padding(top = TxSpace.s2),
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (delta != null) {
                val arrow = deltaDirection.arrow
                // A non-empty arrow is followed by one space before the delta; an empty arrow
                // leaves the delta text as passed, with no leading space.
                val sign = if (arrow.isEmpty()) "" else "$arrow "
                val deltaText = sign + delta
                // Weight 1 lets the delta text fill the row's leftover width, pushing the chart to
                // the trailing edge. Without a delta, the chart sits at the start.
                Text(
                    text = deltaText,
                    style = TxType.numS,
                    color = deltaColor,
                    modifier = Modifier.weight(1f),
                )
            }
            // An empty list or a single point (for example listOf(5.0)) cannot form a line, so
            // nothing is drawn.
            if (sparkline.size > 1) {
                Sparkline(
                    points = sparkline,
                    color = deltaColor,
                    modifier = Modifier.width(SPARKLINE_WIDTH).height(SPARKLINE_HEIGHT),
                )
            }
        }
    }
}
