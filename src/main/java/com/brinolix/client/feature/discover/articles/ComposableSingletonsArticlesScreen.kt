/*
 * Holds two fixed composable lambdas as values on one object, so every caller reuses the same
 * instances: a rounded close icon described by the clear-search string, and a lazy-list item that
 * shows LoadingBlock while content loads.
 */
package com.brinolix.client.feature.discover.articles

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.brinolix.client.feature.discover.R
import com.brinolix.client.feature.discover.ui.LoadingBlock

object ComposableSingletonsArticlesScreen {
  /** Clear-search icon. */
  internal val clearSearchIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.Close, stringResource(R.string.discover_search_clear))
  }

  /** Loading item of a lazy list. */
  internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
    LoadingBlock()
  }
}
