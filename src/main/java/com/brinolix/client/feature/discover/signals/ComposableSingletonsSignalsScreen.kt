package com.brinolix.client.feature.discover.signals

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brinolix.client.feature.discover.ui.LoadingBlock

/**
 * Cached composable lambda for the signals list's loading item, kept as a
 * single instance so its identity stays stable across recompositions.
 */
internal object ComposableSingletonsSignalsScreen {

    /** A loading placeholder block shown as a list item. */
    val loadingBlockItem: @Composable (LazyItemScope.() -> Unit) = {
        LoadingBlock()
    }
}
