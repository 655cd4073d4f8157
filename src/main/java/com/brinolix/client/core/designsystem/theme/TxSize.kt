/*
 * Fixed component heights and icon sizes in dp. chip (32), segmentedControl (36) and
 * secondaryButton (44) are all below minTouchTarget (48), and icons run from 16 to 24.
 */
package com.brinolix.client.core.designsystem.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object TxSize {
    val appBar: Dp = 56.dp
    val bottomNavigation: Dp = 64.dp
    val quoteRow: Dp = 64.dp
    val listRow: Dp = 56.dp
    val input: Dp = 52.dp
    val primaryButton: Dp = 52.dp
    val secondaryButton: Dp = 44.dp
    val chip: Dp = 32.dp
    val segmentedControl: Dp = 36.dp
    val tradeBar: Dp = 72.dp
    val minTouchTarget: Dp = 48.dp
    val icon: Dp = 24.dp
    val iconInChip: Dp = 20.dp
    val iconInline: Dp = 16.dp
}
