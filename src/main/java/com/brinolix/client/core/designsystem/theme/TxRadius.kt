/*
 * Corner radius scale; rounded shapes clamp pill's 999 dp to half the shorter side, giving fully
 * round ends.
 */
package com.brinolix.client.core.designsystem.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object TxRadius {
    val xs: Dp = 4.dp
    val s: Dp = 8.dp
    val m: Dp = 12.dp
    val l: Dp = 16.dp
    val xl: Dp = 24.dp
    val pill: Dp = 999.dp
}
