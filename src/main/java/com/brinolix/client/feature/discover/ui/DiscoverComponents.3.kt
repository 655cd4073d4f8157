/*
 * Shared Compose blocks for the discover feature: a fixed-height loading slot, an error panel and
 * a small colored label. ErrorBlock shows an icon, a message picked by discoverErrorText from the
 * DiscoverError, and exactly one tonal button. Which button appears depends on both the error and
 * whether the caller passed a sign-in handler. All three blocks take their colors, spacing and
 * type styles from the design system theme objects.
 */
package com.brinolix.client.feature.discover.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.discover.R
import com.brinolix.client.feature.discover.data.DiscoverError

@Composable
fun LoadingBlock(modifier: Modifier = Modifier, height: Dp = 120.dp) {
    // The spinner sits centered in a full-width box of fixed height, 120 dp unless the caller
    // passes another value.
    Box(modifier = modifier.fillMaxWidth().height(height), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = TxTheme.colors.primary)
    }
}

@Composable
fun ErrorBlock(
    error: DiscoverError,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    onSignIn: (() -> Unit)? = null,
) {
    // Horizontal padding uses the gutter token, and children are spaced by s3 and centered.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s5),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null content description means accessibility services skip the icon, so the message
        // text alone conveys the error.
        Icon(Icons.Rounded.ErrorOutline, null, tint = TxTheme.colors.textTertiary)
        Text(discoverErrorText(error), color = TxTheme.colors.textSecondary, style = TxType.bodyM, textAlign = TextAlign.Center)
        // Offer sign-in only when it is the cause and a handler exists; otherwise fall back to retry.
        if (error == DiscoverError.SignInRequired && onSignIn != null) {
            TxButton(text = stringResource(R.string.discover_sign_in), onClick = onSignIn, variant = TxButtonVariant.TONAL)
        } else {
            TxButton(text = stringResource(R.string.discover_retry), onClick = onRetry, variant = TxButtonVariant.TONAL)
        }
    }
}

/**
 * Callers choose the content and container colors, so the same badge can show any tone.
 */
@Composable
fun ToneBadge(text: String, content: Color, container: Color, modifier: Modifier = Modifier) {
    // The modifier order matters here. Clip comes before background so the fill takes the rounded
    // shape, and padding comes after so the padding stays inside the colored area.
    Text(
        text = text,
        modifier = modifier
            .clip(RoundedCornerShape(TxRadius.xs))
            .background(container)
            .padding(horizontal = TxSpace.s3, vertical = TxSpace.s1),
        color = content,
        maxLines = 1,
        style = TxType.labelS,
    )
}
