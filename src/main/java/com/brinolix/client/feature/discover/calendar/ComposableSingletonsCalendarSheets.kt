/*
 * Keeps the list item for an empty country picker as a single stored lambda on an object, so the
 * same instance is reused rather than built again. It shows the no-countries string in the theme's
 * secondary text colour and bodyM style, padded by TxSpace.s4.
 */
package com.brinolix.client.feature.discover.calendar

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.discover.R

object ComposableSingletonsCalendarSheets {
  /** List item shown when there are no countries to pick. */
  internal val noCountriesItem: @Composable LazyItemScope.() -> Unit = {
    Text(stringResource(R.string.discover_countries_none), modifier = Modifier.padding(TxSpace.s4), color = TxTheme.colors.textSecondary, style = TxType.bodyM)
  }
}
