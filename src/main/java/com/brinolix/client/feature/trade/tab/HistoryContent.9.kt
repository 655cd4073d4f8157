/*
 * Lays out one tappable history row: a left column with a caller-supplied title slot and subtitle,
 * a right column with time and a coloured value, and an optional details block. Expansion state is
 * not held here; the caller passes expanded and is expected to flip it in onClick.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

// One expandable history row: title, subtitle, time, value and, when expanded, the details.
@Composable
private fun RowFrame(
    title: @Composable () -> Unit,
    subtitle: String,
    time: String,
    value: String,
    valueColor: Color,
    expanded: Boolean,
    onClick: () -> Unit,
    details: @Composable () -> Unit,
) {
    // Putting clickable on the outer Column makes the whole row, expanded details included, one
    // tap target.
    Column(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives this column whatever width the right column leaves, so time and
            // value keep their natural width.
            Column(modifier = Modifier.weight(1f)) {
                title()
                Text(subtitle, color = TxTheme.colors.textTertiary, style = TxType.numS)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(time, color = TxTheme.colors.textTertiary, style = TxType.bodyS)
                Text(value, color = valueColor, style = TxType.numM, textAlign = TextAlign.End)
            }
        }
        // When collapsed, details() is never called, so its content is not composed.
        if (expanded) {
            Column(
                modifier = Modifier.padding(
                    start = TxSpace.gutter, end = TxSpace.gutter, bottom = TxSpace.s3,
                ),
            ) { details() }
        }
        // The divider comes after the details, so it always marks the bottom of the whole row.
        HorizontalDivider(color = TxTheme.colors.stroke1)
    }
}
