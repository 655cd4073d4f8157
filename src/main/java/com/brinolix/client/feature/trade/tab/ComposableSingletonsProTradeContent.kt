/*
 * Provides two composable lambdas as shared singleton instances: lazy-list item content showing
 * LoadingBlock at a fixed height, and a sort icon. The icon comes from the auto-mirrored set, so
 * it flips horizontally in right-to-left layouts.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Sort
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.ui.LoadingBlock

internal object ComposableSingletonsProTradeContent {
    /**
     * The fixed 160.dp height reaches LoadingBlock through its modifier parameter.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val loadingBlockItem: @Composable LazyItemScope.() -> Unit =
        @Composable {
            LoadingBlock(Modifier.height(160.dp))
        }

    /**
     * Tinted with textSecondary rather than the textPrimary used by the pro page icons, and given
     * a localized description for screen readers.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val sortIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.Sort,
                contentDescription = stringResource(R.string.trade_pro_sort),
                tint = TxTheme.colors.textSecondary,
            )
        }
}
