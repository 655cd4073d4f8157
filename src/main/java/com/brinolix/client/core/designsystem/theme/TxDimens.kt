/*
 * Builds the Material 3 Shapes scale from TxRadius, giving each slot from extraSmall to extraLarge
 * a rounded rectangle of the matching radius, and holds the few fixed line and strip dimensions
 * that are neither spacing nor component sizes.
 */
package com.brinolix.client.core.designsystem.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

val TxMaterialShapes: Shapes = Shapes(
    extraSmall = RoundedCornerShape(TxRadius.xs),
    small = RoundedCornerShape(TxRadius.s),
    medium = RoundedCornerShape(TxRadius.m),
    large = RoundedCornerShape(TxRadius.l),
    extraLarge = RoundedCornerShape(TxRadius.xl),
)

/** Fixed line and strip dimensions. */
object TxDimens {
    /** Width of a hairline border. */
    val hairline: Dp = 1.dp

    /** Height of a tool strip such as the chart toolbar. */
    val stripHeight: Dp = 48.dp
}
