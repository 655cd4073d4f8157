/*
 * Shows a country's flag from its two-letter ISO 3166 code, drawn as the platform's flag emoji
 * (the code's two regional-indicator letters) inside a round surface of one of three sizes. A code
 * that is not two letters is shown as plain text instead, so no country goes without a mark.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.theme.TxTheme

/** Flag sizes: the diameter of the round surface. */
enum class TxFlagSize(val size: Dp) { S(16.dp), M(24.dp), L(32.dp) }

/** First code point of the regional-indicator letters (🇦). */
private const val REGIONAL_A = 0x1F1E6

/**
 * Flag for [code] (e.g. "DE"). Decorative: the country's name is expected next to it, so the flag
 * carries no semantics of its own.
 */
@Composable
fun TxFlag(code: String, modifier: Modifier = Modifier, size: TxFlagSize = TxFlagSize.M) {
    val glyph = remember(code) { flagGlyph(code) }
    // The glyph is sized from the diameter so each flag fills its circle at any font scale.
    val fontSize = with(LocalDensity.current) { (size.size * GLYPH_SCALE).toSp() }
    Box(
        modifier = modifier
            .size(size.size)
            .clip(CircleShape)
            .background(TxTheme.colors.surface3)
            .clearAndSetSemantics { },
        contentAlignment = Alignment.Center,
    ) {
        Text(text = glyph, fontSize = fontSize, lineHeight = fontSize, maxLines = 1, color = TxTheme.colors.textSecondary)
    }
}

/** The emoji for a two-letter code ("fr" → 🇫🇷); any other code comes back upper-cased. */
internal fun flagGlyph(code: String): String {
    val letters = code.trim().uppercase()
    if (letters.length != 2 || !letters.all { it in 'A'..'Z' }) return letters
    return buildString { letters.forEach { appendCodePoint(REGIONAL_A + (it - 'A')) } }
}

/** Glyph size relative to the circle. */
private const val GLYPH_SCALE = 0.75f
