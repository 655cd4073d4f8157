/*
 * Encodes text into a QR module grid with QrMatrix.encode and paints it on a square Canvas of the
 * given size. One cell is sized so that the symbol plus a quiet-zone border on each side fills the
 * shorter side. A white rounded tile covers the whole canvas first, then each dark module is drawn
 * on top as a black square, offset by the quiet zone. When encoding yields null, nothing is
 * composed, not even an empty box.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A scannable QR code, drawn natively with a [Canvas]: a white, quiet-zone rounded tile with the
 * black modules on top.
 *
 * Invalid/empty input renders nothing rather than a broken code.
 */
@Composable
fun QrCodeImage(
    text: String,
    contentDescription: String,
    modifier: Modifier = Modifier,
    size: Dp = 240.dp,
) {
    // Keyed on text, so encoding runs again only when the text changes.
    val matrix = remember(text) { QrMatrix.encode(text) }
    if (matrix == null) return

    Canvas(
        modifier = modifier
            .size(size)
            .semantics { this.contentDescription = contentDescription },
    ) {
        // The quiet zone is added on both sides. A 21-module symbol gives 29 cells, so on a 580px
        // canvas each cell is 20px.
        val total = matrix.size + QrMatrix.QUIET_ZONE * 2
        val cell = this.size.minDimension / total
        // With no topLeft or size given, the tile fills the whole draw area, and its corners are
        // rounded by two cells.
        drawRoundRect(
            color = Color.White,
            cornerRadius = CornerRadius(cell * 2f),
        )
        val module = Size(cell + 0.5f, cell + 0.5f) // overlap to avoid hairline seams
        for (y in 0 until matrix.size) {
            for (x in 0 until matrix.size) {
                // Light modules draw nothing, and the white tile shows through.
                if (matrix.isDark(x, y)) {
                    drawRect(
                        color = Color.Black,
                        topLeft = Offset((x + QrMatrix.QUIET_ZONE) * cell, (y + QrMatrix.QUIET_ZONE) * cell),
                        size = module,
                    )
                }
            }
        }
    }
}
