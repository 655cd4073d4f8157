/*
 * Holds fixed lazy-list item bodies and one icon for the Fund screen: a themed progress spinner,
 * the in-progress header, two empty-state texts and the transactions icon. Because each is a
 * property value, callers pass the same lambda instance on every recomposition. Strings are read
 * with stringResource at composition, so they follow locale changes.
 */
package com.brinolix.client.feature.fund

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ReceiptLong
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.fund.ui.FundSectionHeader

/**
 * Composable lambdas of the Fund screen that capture nothing, created once and shared.
 */
internal object ComposableSingletonsFundScreen {
  /**
   * Spinner tinted with the theme's primary color and inset by the gutter on every side.
   */
  val primaryProgress: @Composable LazyItemScope.() -> Unit = {
    CircularProgressIndicator(
      color = TxTheme.colors.primary,
      modifier = Modifier.padding(TxSpace.gutter),
    )
  }

  val inProgressHeader: @Composable LazyItemScope.() -> Unit = {
    FundSectionHeader(stringResource(R.string.fund_in_progress))
  }

  /**
   * Horizontal gutter padding only, matching transactionsNoneYet; the two differ just in their
   * string.
   */
  val methodsEmpty: @Composable LazyItemScope.() -> Unit = {
    Text(
      stringResource(R.string.fund_methods_empty),
      style = TxType.bodyM,
      color = TxTheme.colors.textSecondary,
      modifier = Modifier.padding(horizontal = TxSpace.gutter),
    )
  }

  val transactionsNoneYet: @Composable LazyItemScope.() -> Unit = {
    Text(
      stringResource(R.string.fund_transactions_none_yet),
      style = TxType.bodyM,
      color = TxTheme.colors.textSecondary,
      modifier = Modifier.padding(horizontal = TxSpace.gutter),
    )
  }

  /**
   * Unlike the others, it has no LazyItemScope receiver, so it fits any composable slot; its
   * content description reuses the transactions title.
   */
  val fundTransactionsIcon: @Composable () -> Unit = {
    Icon(
      Icons.AutoMirrored.Rounded.ReceiptLong,
      contentDescription = stringResource(R.string.fund_transactions_title),
      tint = TxTheme.colors.textSecondary,
    )
  }
}
