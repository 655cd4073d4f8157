/*
 * Renders two equal-width columns, each a small label stacked above a numeric value, using shared
 * theme spacing, type and colors.
 */
package com.brinolix.client.feature.trade.portfolio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

// Lays out two label and value pairs side by side in a row, with the second
// pair shown only when both of its parts are present.
@Composable
private fun InfoPair(labelA: String, valueA: String, labelB: String?, valueB: String?) {
    val colors = TxTheme.colors
    // Top alignment keeps both labels on the same baseline when one column is empty or its text
    // wraps to more lines.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s2),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s5),
        verticalAlignment = Alignment.Top,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // Labels use the tertiary text color and values the primary one, so each value stands
            // out from its caption.
            Text(labelA, style = TxType.labelS, color = colors.textTertiary)
            Text(valueA, style = TxType.numS, color = colors.textPrimary)
        }
        // This column is emitted even when empty, so the weight of 1f keeps the first pair at half
        // the row width.
        Column(modifier = Modifier.weight(1f)) {
            // If only one of labelB or valueB is given, such as a label with a null value, nothing
            // is drawn here.
            if (labelB != null && valueB != null) {
                Text(labelB, style = TxType.labelS, color = colors.textTertiary)
                Text(valueB, style = TxType.numS, color = colors.textPrimary)
            }
        }
    }
}
