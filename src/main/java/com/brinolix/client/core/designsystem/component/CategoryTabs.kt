/*
 * Renders a horizontally scrolling row of text tabs, optionally preceded by a search icon button.
 * CategoryTabs holds no selection state. It highlights the tab whose index equals selectedIndex
 * and reports taps through onSelect, so the caller must pass the new index back for the highlight
 * to move. Each CategoryTab animates its label and underline colors and sizes the underline from
 * the measured label width.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/**
 * 수평 스크롤 카테고리 탭. 선택된 탭은 라벨 아래에 primary 색 언더라인으로 표시된다.
 *
 * @param onSearch 주어지면 탭 앞에 검색 버튼이 붙는다.
 */
@Composable
fun CategoryTabs(
  tabs: List<String>,
  selectedIndex: Int,
  onSelect: (Int) -> Unit,
  modifier: Modifier = Modifier,
  onSearch: (() -> Unit)? = null,
) {
  // The row height equals the minimum touch target, the same height each tab uses, so labels and
  // underlines line up vertically.
  LazyRow(
    modifier = modifier.height(TxSize.minTouchTarget),
    contentPadding = PaddingValues(horizontal = TxSpace.s3),
    horizontalArrangement = Arrangement.spacedBy(TxSpace.s5),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The search item always uses the key "search", while each tab uses its label as its key, so a
    // tab labelled "search" would share that key while the button is shown.
    if (onSearch != null) {
      item(key = "search") {
        IconButton(
          onClick = onSearch,
          content = {
            Icon(
              Icons.Outlined.Search,
              contentDescription = "Search",
              tint = TxTheme.colors.textPrimary,
            )
          },
        )
      }
    }
    // Labels double as item keys, so they must be unique. An index outside tabs, such as -1,
    // leaves every tab unselected.
    itemsIndexed(tabs, key = { _, tab -> tab }) { index, tab ->
      CategoryTab(
        label = tab,
        selected = index == selectedIndex,
        onClick = { onSelect(index) },
      )
    }
  }
}

/**
 * Draws one label with an underline. The selectable modifier reports taps through onClick and
 * exposes the Tab role and selected state to accessibility services.
 */
@Composable
private fun CategoryTab(
  label: String,
  selected: Boolean,
  onClick: () -> Unit,
) {
  // The text color fades over 150 ms while the underline takes 220 ms, so the underline finishes
  // after the text.
  val textColor by animateColorAsState(
    targetValue = if (selected) TxTheme.colors.textPrimary else TxTheme.colors.textTertiary,
    animationSpec = tween(150),
    label = "tabText",
  )
  // Unselected tabs keep the underline laid out but transparent, so changing the selection never
  // changes a tab's height.
  val indicatorColor by animateColorAsState(
    targetValue = if (selected) TxTheme.colors.primary else Color.Transparent,
    animationSpec = tween(220),
    label = "tabIndicator",
  )
  // 라벨 너비를 측정해 언더라인 폭으로 쓴다.
  var labelWidthPx by remember { mutableIntStateOf(0) }

  Column(
    modifier = Modifier
      .height(TxSize.minTouchTarget)
      .selectable(selected = selected, role = Role.Tab, onClick = onClick),
    verticalArrangement = Arrangement.Center,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // onSizeChanged stores the pixel width after layout. Before the first measurement the width is
    // 0, so the underline starts at zero width and recomposes once the label is measured.
    Text(
      text = label,
      modifier = Modifier.onSizeChanged { labelWidthPx = it.width },
      color = textColor,
      maxLines = 1,
      style = TxType.labelM,
    )
    // Converts the measured pixels to dp with the current density, for example 90 px at density 3
    // gives 30 dp.
    val density = LocalDensity.current
    Box(
      modifier = Modifier
        .padding(top = TxSpace.s2)
        .width(with(density) { labelWidthPx.toDp() })
        .height(INDICATOR_HEIGHT)
        .clip(RoundedCornerShape(INDICATOR_HEIGHT))
        .background(indicatorColor),
    )
  }
}

/**
 * Used as both the underline height and its corner radius, which fully rounds the underline ends.
 */
private val INDICATOR_HEIGHT = 2.dp
