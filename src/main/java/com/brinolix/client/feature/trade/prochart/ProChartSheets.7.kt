/*
 * Draws a label followed by one tappable chip for each width in IndicatorEdits.WIDTHS_DP, with
 * each chip previewing its width as a bar. The chip whose width equals the current value is
 * highlighted and marked selected. Tapping a chip only reports that width through the callback,
 * because no selection state is kept here. The highlight moves only when the caller passes in a
 * new selected value.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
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
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R

/**
 * A fixed chip width keeps every chip the same size, whatever the height of the bar inside it.
 */
private val WIDTH_LINE_CHIP = 56.dp

// Row of chips, each selecting an indicator line width; the chip previews the width as a bar.
@Composable
private fun WidthChips(selected: Float, onSelect: (Float) -> Unit) {
    val c = TxTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
    ) {
        // Weight 1f lets the label take all leftover row space, which pushes the chips to the
        // row's end.
        Text(
            stringResource(R.string.trade_indicator_width),
            style = TxType.bodyM,
            color = c.textSecondary,
            modifier = Modifier.weight(1f),
        )
        // The active check uses exact Float equality, so a selected value that is not in WIDTHS_DP
        // highlights no chip.
        IndicatorEdits.WIDTHS_DP.forEach { w ->
            val active = w == selected
            // The label gets the width as a whole number, so 2f is passed as 2.
            val widthLabel = stringResource(R.string.trade_indicator_width_value, w.toInt())
            Box(
                modifier = Modifier
                    .heightIn(min = TxSize.chip)
                    .width(WIDTH_LINE_CHIP)
                    .clip(RoundedCornerShape(TxRadius.pill))
                    .background(if (active) c.primaryContainer else c.surface2)
                    .clickable(role = Role.RadioButton) { onSelect(w) }
                    .semantics {
                        // Together with Role.RadioButton, this lets screen readers announce each
                        // chip as an option with a spoken width and a selected state.
                        contentDescription = widthLabel
                        this.selected = active
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The bar's height in dp equals the width value, so a width of 3f draws a 24×3 dp
                // bar.
                Box(
                    modifier = Modifier
                        .width(24.dp)
                        .height(w.dp)
                        .background(if (active) c.onPrimaryContainer else c.textSecondary)
                )
            }
        }
    }
}
