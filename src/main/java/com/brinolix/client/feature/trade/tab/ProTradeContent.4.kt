/*
 * Lays out a row with the label at the start, the value at the end, and a flexible box between
 * them that draws small dots along its bottom edge as a leader. The drawing lambda is remembered
 * per stroke colour, so recomposition reuses it until that colour changes.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

// A labelled row with a dotted leader line between its label and value.
@Composable
fun LeaderRow(label: String, value: String, valueColor: Color = TxTheme.colors.textPrimary) {
    // The colour is read here during composition, so the draw lambda captures a plain value.
    val dots = TxTheme.colors.stroke2
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 28.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = TxTheme.colors.textPrimary, style = TxType.titleS)
        // This is keyed on the colour alone, so a new lambda is built only when the theme stroke
        // changes.
        val drawDots = remember(dots) {
            val drawDots: DrawScope.() -> Unit = {
                val gap = 6.dp.toPx()
                val r = 1.dp.toPx()
                var x = r
                while (x < size.width) {
                    // Centring at height minus r puts each dot on the bottom edge: 11dp in the
                    // 12dp box.
                    drawCircle(dots, r, Offset(x, size.height - r))
                    x += gap
                }
            }
            drawDots
        }
        Box(
            Modifier
                .weight(1f)
                .height(12.dp)
                .padding(horizontal = TxSpace.s3)
                .drawBehind(drawDots),
        )
        Text(value, color = valueColor, style = TxType.numM, textAlign = TextAlign.End)
    }
}
