/*
 * Gives composables read access to the theme values that the TxTheme composable provides through
 * composition locals, returning the nearest provided value.
 */
package com.brinolix.client.core.designsystem.theme

import androidx.compose.runtime.Composable

/**
 * Static access point for the custom "Terminal Glass" design system.
 * Use inside composables:  TxTheme.colors.bg, TxTheme.direction.rise ...
 * The values are backed by Compose locals provided by the `TxTheme` composable that wraps content.
 */
object TxTheme {
    val colors: TxColors @Composable get() = LocalTxColors.current
    val direction: TxDirectionColors @Composable get() = LocalTxDirection.current
    /** Current brand name; "" unless one is provided. */
    val brandName: String @Composable get() = LocalBrandName.current
}
