/*
 * Shows the installed app version, e.g. "Version 1.0.20", centred at the foot of the drawer.
 */
package com.brinolix.client.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.brinolix.client.BuildConfig
import com.brinolix.client.R
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/** The installed version name under its label. */
@Composable
fun AppVersion(modifier: Modifier = Modifier) {
    Text(
        text = "${stringResource(R.string.menu_version)} ${BuildConfig.VERSION_NAME}",
        modifier = modifier.fillMaxWidth(),
        color = TxTheme.colors.textTertiary,
        textAlign = TextAlign.Center,
        style = TxType.bodyS,
    )
}
