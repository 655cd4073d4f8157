/*
 * Font families for display, body and monospaced text, all generic platform families.
 */
package com.brinolix.client.core.designsystem.theme

import androidx.compose.ui.text.font.FontFamily

object TxFonts {
    val Display: FontFamily = FontFamily.SansSerif
    val Body: FontFamily = FontFamily.SansSerif
    val Mono: FontFamily = FontFamily.Monospace
}
