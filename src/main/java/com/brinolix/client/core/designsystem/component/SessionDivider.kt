/*
 * Draws the dashed line that separates one trading session from the next in a list of rows,
 * inset by the gutter on both sides.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme

/** Dash and gap length of the session line. */
private val DASH = 4.dp

/** A dashed stroke2 hairline marking a session boundary. */
@Composable
fun SessionDivider(modifier: Modifier = Modifier) {
    val color = TxTheme.colors.stroke2
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s2)
            .height(1.dp),
    ) {
        val dash = DASH.toPx()
        drawLine(
            color = color,
            start = Offset(0f, size.height / 2),
            end = Offset(size.width, size.height / 2),
            strokeWidth = size.height,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(dash, dash)),
        )
    }
}
