package com.brinolix.client.core.designsystem.theme

import androidx.compose.ui.graphics.Color

/** Colori semantici e di cromatismo. Slot semantico per ciascuna variante. */
data class TxColors(
  val bg: Color,
  val surface1: Color,
  val surface2: Color,
  val surface3: Color,

  val surfaceInverse: Color,
  val scrim: Color,
  val textPrimary: Color,
  val textSecondary: Color,
  val textTertiary: Color,
  val textDisabled: Color,
  val textInverse: Color,
  val stroke1: Color,
  val stroke2: Color,
  val focus: Color,

  val primary: Color,
  val primaryPressed: Color,
  val onPrimary: Color,
  val primaryText: Color,

  val primaryContainer: Color,

  val onPrimaryContainer: Color,

  val buy: Color,
  val onBuy: Color,
  val buyText: Color,
  val buyContainer: Color,

  val sell: Color,
  val onSell: Color,
  val sellText: Color,
  val sellContainer: Color,

  val success: Color,
  val successContainer: Color,
  val warning: Color,
  val warningContainer: Color,
  val danger: Color,
  val dangerContainer: Color,
  val info: Color,
  val infoContainer: Color,

  val chartGrid: Color,
  val chartCrosshair: Color,

  val chartSeries: List<Color>,

  val isDark: Boolean
)
