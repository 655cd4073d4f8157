/*
 * Defines the dark, pure-black and light palettes, and derives the buy/sell and candle colours
 * from whichever palette is active. Palettes are built from positional arguments, so each
 * argument's place must match the TxColors constructor order. LocalTxColors and LocalTxDirection
 * are separate composition locals. Anyone providing a palette should also provide directionColors
 * of that same palette with the chosen ChartColorScheme, or the two can disagree.
 */
package com.brinolix.client.core.designsystem.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

import com.brinolix.client.core.model.ChartColorScheme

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

/**
 * Reordering or inserting an argument shifts every later colour into a different role. The
 * eight-colour list and the true flag come last, and PureBlackTxColors inherits everything after
 * its eleventh argument from here.
 */
val DarkTxColors = TxColors(
    Color(0xFF161723),
    Color(0xFF1E2030),
    Color(0xFF262939),
    Color(0xFF303447),
    Color(0xFFEDF2F4),
    Color(0xA80A0B12),
    Color(0xFFEDF2F4),
    Color(0xFFB5BDCB),
    Color(0xFF8D99AE),
    Color(0xFF4D5468),
    Color(0xFF2B2D42),
    Color(0xFF2A2D40),
    Color(0xFF3A3E54),
    Color(0xFF2DD4BF),
    Color(0xFF0D9488),
    Color(0xFF0F766E),
    Color(0xFFFFFFFF),
    Color(0xFF2DD4BF),
    Color(0xFF12302E),
    Color(0xFFCCFBF1),
    Color(0xFF22C993),
    Color(0xFF0B0E14),
    Color(0xFF3DDBA6),
    Color(0xFF0E2E25),
    Color(0xFFFF5C6C),
    Color(0xFF0B0E14),
    Color(0xFFFF7A86),
    Color(0xFF3A1418),
    Color(0xFF34D399),
    Color(0xFF0F2E22),
    Color(0xFFFFB547),
    Color(0xFF3A2A0E),
    Color(0xFFFF5C6C),
    Color(0xFF3A1418),
    Color(0xFF6CB6FF),
    Color(0xFF10263D),
    Color(0xFF222536),
    Color(0xFF8D99AE),
    listOf(
        Color(0xFF56B4E9), Color(0xFFE69F00), Color(0xFFCC79A7), Color(0xFFF0E442),
        Color(0xFFA99CFF), Color(0xFF9AA5B8), Color(0xFF4FD1C5), Color(0xFFFF8FB1),
    ),
    true,
)

/** The dark palette with the first surfaces and the eleventh colour replaced by near-black tones. */
val PureBlackTxColors = DarkTxColors.copy(
    Color(0xFF000000),
    Color(0xFF0A0A0C),
    Color(0xFF131418),
    Color(0xFF1C1E24),
    Color(0xFFEDF2F4),
    Color(0xA80A0B12),
    Color(0xFFEDF2F4),
    Color(0xFFB5BDCB),
    Color(0xFF8D99AE),
    Color(0xFF4D5468),
    Color(0xFF000000),
)

/**
 * Uses the same positional layout as DarkTxColors, ending with the flag set to false.
 */
val LightTxColors = TxColors(
    Color(0xFFEDF2F4),
    Color(0xFFFFFFFF),
    Color(0xFFF2F5F7),
    Color(0xFFE3E9ED),
    Color(0xFF2B2D42),
    Color(0x802B2D42),
    Color(0xFF2B2D42),
    Color(0xFF5A6378),
    Color(0xFF6B7385),
    Color(0xFFA9B1BE),
    Color(0xFFEDF2F4),
    Color(0xFFDDE3E8),
    Color(0xFFC5CED7),
    Color(0xFF0F766E),
    Color(0xFF0F766E),
    Color(0xFF134E4A),
    Color(0xFFFFFFFF),
    Color(0xFF0F766E),
    Color(0xFFE6E9F0),
    Color(0xFF2B2D42),
    Color(0xFF1DB985),
    Color(0xFF0B0E14),
    Color(0xFF087A57),
    Color(0xFFE2F6EE),
    Color(0xFFFF5C6C),
    Color(0xFF0B0E14),
    Color(0xFFD12F3E),
    Color(0xFFFDE7EA),
    Color(0xFF0B7A50),
    Color(0xFFE3F5EC),
    Color(0xFF9A5B00),
    Color(0xFFFFF1D9),
    Color(0xFFD12F3E),
    Color(0xFFFDE7EA),
    Color(0xFF1F6FD1),
    Color(0xFFE5F0FD),
    Color(0xFFEDF2F4),
    Color(0xFF6B7385),
    listOf(
        Color(0xFF0072B2), Color(0xFFB86E00), Color(0xFFA8457E), Color(0xFF8A7A00),
        Color(0xFF5B47E8), Color(0xFF6B7587), Color(0xFF0F8A80), Color(0xFFC2416B),
    ),
    false,
)

/**
 * A read outside any provider gets DarkTxColors. Because this is a static local, providing a new
 * palette recomposes the whole provided subtree instead of tracking individual readers.
 */
val LocalTxColors: ProvidableCompositionLocal<TxColors> = staticCompositionLocalOf { DarkTxColors }

/**
 * The fallback is built from the dark palette with GREEN_RED, so it matches LocalTxColors'
 * default.
 */
val LocalTxDirection: ProvidableCompositionLocal<TxDirectionColors> = staticCompositionLocalOf {
    directionColors(DarkTxColors, ChartColorScheme.GREEN_RED)
}

/** Maps the palette to up/down colours for the given chart colour scheme. */
fun directionColors(c: TxColors, scheme: ChartColorScheme): TxDirectionColors = when (scheme) {
    // Up and down follow buy and sell directly, for example up = buyText and buyFill = buy.
    ChartColorScheme.GREEN_RED -> TxDirectionColors(
        up = c.buyText,
        upContainer = c.buyContainer,
        down = c.sellText,
        downContainer = c.sellContainer,
        buyFill = c.buy,
        sellFill = c.sell,
        onFill = c.onBuy,
    )
    // Swaps every pair, so up becomes sellText and buyFill becomes sell, while onFill stays onBuy.
    ChartColorScheme.RED_GREEN -> TxDirectionColors(
        up = c.sellText,
        upContainer = c.sellContainer,
        down = c.buyText,
        downContainer = c.buyContainer,
        buyFill = c.sell,
        sellFill = c.buy,
        onFill = c.onBuy,
    )
    // Uses fixed colours and takes only isDark and onBuy from the palette.
    ChartColorScheme.BLUE_ORANGE -> if (c.isDark) {
        TxDirectionColors(
            up = Color(0xFF4C9DFF),
            upContainer = Color(0xFF10263D),
            down = Color(0xFFFF9F43),
            downContainer = Color(0xFF3A2610),
            buyFill = Color(0xFF4C9DFF),
            sellFill = Color(0xFFFF9F43),
            onFill = c.onBuy,
        )
    } else {
        TxDirectionColors(
            up = Color(0xFF1F6FD1),
            upContainer = Color(0xFFE5F0FD),
            down = Color(0xFFB85C00),
            downContainer = Color(0xFFFFEEDD),
            buyFill = Color(0xFF4C9DFF),
            sellFill = Color(0xFFFF9F43),
            onFill = c.onBuy,
        )
    }
    // buyFill and sellFill are both surface3; up and down differ only by text and container shade.
    ChartColorScheme.MONOCHROME -> TxDirectionColors(
        up = c.textPrimary,
        upContainer = c.surface3,
        down = c.textSecondary,
        downContainer = c.surface2,
        buyFill = c.surface3,
        sellFill = c.surface3,
        onFill = c.textPrimary,
    )
}

/**
 * Chooses by isDark alone and ignores ChartColorScheme; the first colour is up and the second is
 * down.
 */
fun classicCandleColors(c: TxColors): TxCandleColors =
    if (c.isDark) {
        TxCandleColors(Color(0xFF4F7DFF), Color(0xFFF2444E))
    } else {
        TxCandleColors(Color(0xFF1F45D8), Color(0xFFDC2430))
    }
