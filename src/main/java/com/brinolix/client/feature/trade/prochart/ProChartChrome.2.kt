/*
 * Renders one compact toggle for the chart toolbar: a clickable icon button that reports its
 * selected state to accessibility services. Inside sits a rounded square, highlighted only while
 * active, that holds a two-colour pill.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxTheme

// Draws a round icon button whose background reflects the active state and whose
// inner bar shows the sell and buy colours.
@Composable
private fun TradePanelButton(
    description: String,
    active: Boolean,
    onClick: () -> Unit,
) {
    val colors = TxTheme.colors
    // The selected flag goes on the IconButton itself, so the toggle state belongs to the
    // clickable node, while the description is attached to the inner Box.
    IconButton(
        onClick = onClick,
        modifier = Modifier.semantics { selected = active },
    ) {
        // Clipping comes before the background so the primaryContainer highlight follows the
        // TxRadius.S corners; when inactive the fill is transparent and only the pill shows.
        Box(
            modifier =
                Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(TxRadius.S))
                    .background(if (active) colors.primaryContainer else Color.Transparent)
                    .semantics { contentDescription = description },
            contentAlignment = Alignment.Center,
        ) {
            // RoundedCornerShape(50) means 50 percent corners, so the 26 by 14 dp row becomes a
            // capsule with 7 dp end radii.
            Row(
                modifier =
                    Modifier
                        .clip(RoundedCornerShape(50))
                        .size(26.dp, 14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Equal weights split the 26 dp width into two 13 dp halves, sell on the left and
                // buy on the right, each stretched to the row's 14 dp height.
                Box(Modifier.weight(1f).fillMaxHeight().background(colors.sell))
                Box(Modifier.weight(1f).fillMaxHeight().background(colors.buy))
            }
        }
    }
}
