/*
 * Draws a small inline status badge: a coloured dot followed by a short label in the same colour,
 * on a faint tint of that colour. The caller chooses the text and the colour.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxType

/** Diameter of the leading dot. */
private val DOT_SIZE = 6.dp

/** Opacity of the badge's background tint. */
private const val TINT_ALPHA = 0.14f

/** Status badge in [color] with [text], e.g. a warning-coloured "Delayed". */
@Composable
fun StatusBadge(text: String, color: Color, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(TxRadius.pill))
            .background(color.copy(alpha = TINT_ALPHA))
            .padding(horizontal = TxSpace.s3, vertical = TxSpace.s1),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(DOT_SIZE).clip(CircleShape).background(color))
        Text(text = text, style = TxType.labelS, color = color, maxLines = 1)
    }
}
