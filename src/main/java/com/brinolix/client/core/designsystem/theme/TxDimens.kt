/*
 * Builds the Material 3 Shapes scale from TxRadius, giving each slot from extraSmall to extraLarge
 * a rounded rectangle of the matching radius.
 */
package com.brinolix.client.core.designsystem.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes

val TxMaterialShapes: Shapes = Shapes(
    extraSmall = RoundedCornerShape(TxRadius.xs),
    small = RoundedCornerShape(TxRadius.s),
    medium = RoundedCornerShape(TxRadius.m),
    large = RoundedCornerShape(TxRadius.l),
    extraLarge = RoundedCornerShape(TxRadius.xl),
)
