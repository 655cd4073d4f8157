package com.brinolix.client.feature.discover

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/**
 * Disclaimer item shown in the Discover list.
 */
private val discoverDisclaimerItem: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(R.string.discover_disclaimer),
        style = TxType.bodyS,
        color = TxTheme.colors.textTertiary,
        modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s5),
    )
}
