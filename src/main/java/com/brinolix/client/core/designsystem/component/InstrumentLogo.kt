/*
 * Draws a circular instrument logo at the given size, loaded from a URL through Coil. It falls
 * back to a two-character monogram of the symbol when there is no URL, while loading and on
 * failure.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil3.compose.SubcomposeAsyncImage

import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

@Composable
fun InstrumentLogo(
    symbol: String,
    logoUrl: String?,
    modifier: Modifier = Modifier,
    size: Dp = 32.dp,
) {
    // Despite its name this is the caller's modifier chain, sized and clipped once, and it is
    // applied to whichever branch renders.
    val shape = modifier.size(size).clip(CircleShape)
    // Only a null URL skips the image request, and any non-null string, even a blank one, is
    // handed to Coil.
    if (logoUrl == null) {
        Monogram(symbol, shape)
    } else {
        // The monogram stands in while the logo loads and when it fails to load
        SubcomposeAsyncImage(
            model = logoUrl,
            contentDescription = null,
            modifier = shape,
            loading = { Monogram(symbol, Modifier) },
            error = { Monogram(symbol, Modifier) },
            contentScale = ContentScale.Crop,
        )
    }
}

@Composable
private fun Monogram(symbol: String, modifier: Modifier) {
    Box(
        modifier = modifier.background(TxTheme.colors.surface3),
        contentAlignment = Alignment.Center,
    ) {
        // take(2) keeps at most the first two characters, so "EURUSD" shows "EU" and a
        // one-character symbol shows unchanged.
        Text(symbol.take(2), style = TxType.labelS, color = TxTheme.colors.textSecondary)
    }
}
