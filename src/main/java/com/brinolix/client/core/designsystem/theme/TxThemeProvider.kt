/*
 * Builds the app theme. A palette is picked from the theme mode and the pure-black flag, and
 * direction colors and a Material 3 scheme are derived from it. These values and the brand name
 * are provided through composition locals, so stock Material components match the custom palette.
 */
package com.brinolix.client.core.designsystem.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf

import com.brinolix.client.core.model.ChartColorScheme
import com.brinolix.client.core.model.ThemeMode

/**
 * A composition local providing the current brand name.
 */
val LocalBrandName = staticCompositionLocalOf { "" }

/**
 * Provides the Terminal Glass color system and direction semantic colors to the composition,
 * and wraps [content] in a [MaterialTheme] derived from the palette.
 * [themeMode] selects the light or dark palette; [pureBlack] picks the pure black palette when dark.
 * [chartColorScheme] selects the direction colors. [brandName] is provided through [LocalBrandName].
 */
@Composable
fun TxTheme(
    themeMode: ThemeMode = ThemeMode.DARK,
    chartColorScheme: ChartColorScheme = ChartColorScheme.GREEN_RED,
    brandName: String = "",
    pureBlack: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Light mode takes precedence, so pureBlack only matters when the mode resolves to dark; for
    // example, LIGHT with pureBlack true still gives LightTxColors.
    val palette = when {
        !themeMode.isDark() -> LightTxColors
        pureBlack -> PureBlackTxColors
        else -> DarkTxColors
    }
    // Remembered by palette and chart scheme, so direction colors are recomputed only when one of
    // those changes.
    val direction = remember(palette, chartColorScheme) { directionColors(palette, chartColorScheme) }
    // This depends on the palette alone, so switching the chart scheme does not rebuild the
    // Material scheme.
    val materialColors = remember(palette) { palette.toMaterialColorScheme() }
    // The locals wrap MaterialTheme, so content sees both the custom accessors and the matching
    // Material colors.
    CompositionLocalProvider(
        LocalTxColors provides palette,
        LocalTxDirection provides direction,
        LocalBrandName provides brandName,
    ) {
        MaterialTheme(
            colorScheme = materialColors,
            typography = TxMaterialTypography,
            shapes = TxMaterialShapes,
            content = content,
        )
    }
}

/** Resolves the effective dark flag for the given [ThemeMode] (follows the system for SYSTEM). */
@Composable
fun ThemeMode.isDark(): Boolean = when (this) {
    ThemeMode.DARK -> true
    ThemeMode.LIGHT -> false
    // SYSTEM reads the system setting during composition, so a system theme change recomposes with
    // the other palette.
    ThemeMode.SYSTEM -> isSystemInDarkTheme()
}

/** Maps the Terminal Glass palette onto a Material 3 [ColorScheme] for stock components. */
private fun TxColors.toMaterialColorScheme(): ColorScheme {
    // Starting from the stock scheme keeps Material defaults for roles not overridden below, such
    // as the tertiary colors.
    val base = if (isDark) darkColorScheme() else lightColorScheme()
    // Some roles share one palette color: surfaceContainer and surfaceContainerLow both use
    // surface1, and the secondary roles reuse the primary family.
    return base.copy(
        primary = primary,
        onPrimary = onPrimary,
        primaryContainer = primaryContainer,
        onPrimaryContainer = onPrimaryContainer,
        inversePrimary = primaryText,
        secondary = primaryText,
        onSecondary = onPrimary,
        secondaryContainer = primaryContainer,
        onSecondaryContainer = onPrimaryContainer,
        background = bg,
        onBackground = textPrimary,
        surface = surface1,
        onSurface = textPrimary,
        surfaceVariant = surface2,
        onSurfaceVariant = textSecondary,
        inverseSurface = surfaceInverse,
        inverseOnSurface = textInverse,
        error = danger,
        onError = onSell,
        errorContainer = dangerContainer,
        onErrorContainer = danger,
        outline = stroke2,
        outlineVariant = stroke1,
        scrim = scrim,
        surfaceContainer = surface1,
        surfaceContainerHigh = surface2,
        surfaceContainerHighest = surface3,
        surfaceContainerLow = surface1,
        surfaceContainerLowest = bg,
    )
}
