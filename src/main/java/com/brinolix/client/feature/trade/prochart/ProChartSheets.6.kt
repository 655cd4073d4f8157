/*
 * Draws a row of eight circular color chips from which one indicator series color is picked. The
 * caller owns the choice: it passes the current color in as `selected` and gets taps back through
 * `onSelect`, so the ring moves only after the caller recomposes with the new value. Each chip
 * acts as a radio button for accessibility and carries a numbered description.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.chartmath.indicators.SeriesColor
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.feature.trade.R

/** The 8 series slots, in picker order. */
private val PALETTE = listOf(
    SeriesColor.S1, SeriesColor.S2, SeriesColor.S3, SeriesColor.S4,
    SeriesColor.S5, SeriesColor.S6, SeriesColor.S7, SeriesColor.S8,
)

/** A row of palette chips; the selected one gets a thicker ring. */
@Composable
private fun ColorSwatches(
    selected: SeriesColor,
    onSelect: (SeriesColor) -> Unit,
) {
    // Theme colors for the ring: textPrimary marks the selected chip and stroke2 outlines the
    // others.
    val c = TxTheme.colors
    Row(
        modifier = Modifier.padding(vertical = TxSpace.s2),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
        verticalAlignment = Alignment.Top,
    ) {
        PALETTE.forEachIndexed { i, slot ->
            val isSelected = slot == selected
            // Counts from one, so the chip for S3 at index 2 is announced as slot 3.
            val contentDesc = stringResource(R.string.trade_indicator_color_slot, i + 1)
            // Modifier order shapes the chip: the 32dp ring is drawn first, then padding insets
            // 4dp and the second clip rounds the fill. The click, ripple and semantics come after
            // that, so they apply to the inner 24dp circle.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .border(
                        width = if (isSelected) 3.dp else 1.dp,
                        color = if (isSelected) c.textPrimary else c.stroke2,
                        shape = CircleShape,
                    )
                    .padding(4.dp)
                    .clip(CircleShape)
                    .background(seriesColor(slot))
                    .clickable(role = Role.RadioButton) { onSelect(slot) }
                    .semantics {
                        // The string was resolved before this point because stringResource is
                        // composable and cannot be called inside the semantics block.
                        contentDescription = contentDesc
                        // `this.` avoids the `selected` parameter of ColorSwatches
                        this.selected = isSelected
                    },
            )
        }
    }
}
