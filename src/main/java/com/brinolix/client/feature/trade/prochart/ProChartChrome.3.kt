/*
 * Draws two small pieces of the pro chart toolbars: an icon button that toggles on and off, and a
 * tappable timeframe label. Both read the current theme colors and switch between an accent color
 * and the secondary text color based on one boolean. Both also report that boolean through the
 * selected semantics, so accessibility services announce which item is active. The timeframe
 * option uses the shared toolbar height so its row lines up with the other bars.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxDimens
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.feature.trade.R

/** Shared toolbar height. */
private val ProChartBarHeight = TxDimens.StripHeight

/**
 * When active, the icon gets a primaryContainer background and an onPrimaryContainer tint. When
 * inactive, the background is transparent and the tint is textSecondary.
 */
@Composable
private fun BarIcon(
    icon: ImageVector,
    description: String,
    active: Boolean,
    onClick: () -> Unit,
) {
    val colors = TxTheme.colors
    IconButton(onClick = onClick, modifier = Modifier.semantics { selected = active }) {
        // The clip comes before the background so the highlight follows the rounded corners.
        // Swapping the two would paint a square fill.
        Box(
            modifier =
                Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(TxRadius.S))
                    .background(if (active) colors.primaryContainer else Color.Transparent),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = description,
                tint = if (active) colors.onPrimaryContainer else colors.textSecondary,
            )
        }
    }
}

@Composable
private fun TimeframeOption(
    timeframe: Timeframe,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val colors = TxTheme.colors
    // The same label text is shown on screen and passed as the argument to the formatted
    // accessibility description.
    val label = ChartTimeframes.label(timeframe)
    val description =
        stringResource(id = R.string.trade_pro_chart_timeframe_option, label)
    Box(
        modifier =
            Modifier
                .height(ProChartBarHeight)
                .widthIn(min = 44.dp)
                .clickable(role = Role.Button, onClick = onClick)
                .semantics {
                    contentDescription = description
                    // The this. prefix is needed because the selected parameter shadows the
                    // semantics property. Without it, the line would try to assign to the
                    // parameter.
                    this.selected = selected
                },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = TxSpace.S2),
            color = if (selected) colors.primary else colors.textSecondary,
            style = TxType.titleS,
        )
    }
}
