package com.brinolix.client.core.designsystem.theme

import androidx.compose.ui.graphics.Color

/** Buy/sell colour set for the active [ChartColorScheme] (see [directionColors]). */
data class TxDirectionColors(
    val up: Color,
    val upContainer: Color,
    val down: Color,
    val downContainer: Color,
    val buyFill: Color,
    val sellFill: Color,
    val onFill: Color,
)
