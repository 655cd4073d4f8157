/*
 * Holds one composable lambda as a top-level value, so every caller reuses the same instance
 * instead of building a new one on each recomposition.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.R
import com.brinolix.client.core.designsystem.theme.TxTheme

// Search icon used by the category tabs; static, so it's shared as a singleton lambda.
@Suppress("ktlint:standard:property-naming")
internal val categoryTabsSearchIcon: @Composable () -> Unit = @Composable {
    // The description comes from a string resource, so it follows the device language, and the
    // tint follows the current TxTheme colors.
    Icon(
        imageVector = Icons.Rounded.Search,
        contentDescription = stringResource(R.string.tx_search),
        tint = TxTheme.colors.textSecondary,
    )
}
