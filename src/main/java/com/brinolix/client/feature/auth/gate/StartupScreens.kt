/*
 * Draws a full-screen, centered splash showing the theme's brand name, a localized tagline and a
 * small progress spinner, stacked with theme spacing. It holds no state and takes no callbacks, so
 * whatever shows it also decides when it goes away. The caller's modifier is applied first, ahead
 * of the screen's own sizing and background.
 */
package com.brinolix.client.feature.auth.gate

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.auth.R

/** Branded splash with a tagline and a loading indicator. */
@Composable
fun SplashScreen(modifier: Modifier = Modifier) {
    // The background is drawn before systemBarsPadding, so its color fills behind the system bars
    // while the content is inset from them and then from the gutter.
    Column(
        modifier
            .fillMaxSize()
            .background(TxTheme.colors.bg)
            .systemBarsPadding()
            .padding(TxSpace.gutter),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The brand name comes from the theme rather than a string resource, so it is not
        // localized.
        Text(
            TxTheme.brandName,
            color = TxTheme.colors.textPrimary,
            style = TxType.displayL,
        )
        Spacer(Modifier.height(TxSpace.s3))
        Text(
            stringResource(R.string.auth_splash_tagline),
            color = TxTheme.colors.textSecondary,
            style = TxType.bodyM,
            textAlign = TextAlign.Center,
        )
        // The larger gap separates the text block from the spinner.
        Spacer(Modifier.height(TxSpace.s9))
        // A fixed 24dp size and a 2dp stroke keep the spinner small next to the title.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = TxTheme.colors.primary,
            strokeWidth = 2.dp,
        )
    }
}
