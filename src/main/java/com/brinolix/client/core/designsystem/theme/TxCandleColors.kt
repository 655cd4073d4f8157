package com.brinolix.client.core.designsystem.theme

import androidx.compose.ui.graphics.Color

/** Colours used to paint candles in a chart. */
data class TxCandleColors(
    val up: Color,
    val down: Color,
)
