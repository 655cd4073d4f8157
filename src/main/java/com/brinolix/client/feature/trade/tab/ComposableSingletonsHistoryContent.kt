/*
 * Keeps three composable lambdas on a singleton object, so each instance is created once and
 * reused by every caller instead of being rebuilt on each recomposition. They draw a check icon,
 * lazy-list loading content, and an empty slot.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.feature.trade.ui.LoadingBlock

internal object ComposableSingletonsHistoryContent {
    @Suppress("ktlint:standard:function-naming")
    internal val checkIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Rounded.Check,
                contentDescription = null,
                tint = TxTheme.colors.primaryText,
            )
        }

    /**
     * The LazyItemScope receiver lets this value be passed straight to a lazy list as item
     * content.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val loadingBlockItem: @Composable LazyItemScope.() -> Unit =
        @Composable {
            LoadingBlock()
        }

    @Suppress("ktlint:standard:function-naming")
    internal val emptySlot: @Composable () -> Unit = {}
}
