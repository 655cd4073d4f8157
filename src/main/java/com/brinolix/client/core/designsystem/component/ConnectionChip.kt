/*
 * Shows a pill-shaped "connecting" label that fades in and out as visible changes. The text always
 * comes from the same string resource, so the caller controls only whether the chip is shown and
 * where it is placed.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.brinolix.client.core.designsystem.R
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxType

/**
 * Ненавязчивый индикатор подключения: плавно появляется (`fadeIn`) и исчезает
 * (`fadeOut`) в зависимости от [visible].
 */
@Composable
fun ConnectionChip(
    visible: Boolean,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier goes on the animated container, so layout modifiers stay in effect
    // during the fade. Once the exit fade finishes, the content leaves composition and takes up no
    // space.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // The background and text colours come from the Material colour scheme's secondary pair,
        // not from TxTheme, so the chip follows whatever MaterialTheme provides.
        Surface(
            color = MaterialTheme.colorScheme.secondary,
            shape = RoundedCornerShape(TxRadius.pill),
        ) {
            Text(
                text = stringResource(R.string.tx_reconnecting),
                style = TxType.labelS,
                color = MaterialTheme.colorScheme.onSecondary,
                modifier = Modifier.padding(horizontal = TxSpace.s3, vertical = TxSpace.s1),
            )
        }
    }
}
