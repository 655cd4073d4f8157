/*
 * Maps chart grid styles and candle colour schemes to string resources, and provides the bottom
 * sheet for switching symbols plus two small heading styles. SymbolSwitcherSheet keeps the search
 * text itself. On every recomposition it passes that text to the caller's `symbols` function and
 * draws the returned list. A tapped symbol goes out through `onSelect`. The sheet never calls
 * `onDismiss` itself, so closing after a pick is up to the caller.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.chart.CandleColors
import com.brinolix.client.core.chart.GridStyle
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.feature.trade.R

/** Label resource for a chart grid style. */
@StringRes
internal fun gridLabel(style: GridStyle): Int = when (style) {
    GridStyle.OFF -> R.string.trade_pro_chart_grid_off
    GridStyle.DOTTED -> R.string.trade_pro_chart_grid_dotted
    GridStyle.LINES -> R.string.trade_pro_chart_grid_lines
}

/**
 * The `when` has no `else`, so it must cover every CandleColors value; adding a new value will not
 * compile until a label is added here.
 */
@StringRes
private fun candleColorsLabel(colors: CandleColors): Int = when (colors) {
    CandleColors.THEME -> R.string.trade_pro_chart_colors_theme
    CandleColors.CLASSIC -> R.string.trade_pro_chart_colors_classic
}

/**
 * `current` is compared with each item's symbol to mark the row that is selected. `symbols` turns
 * the raw search text into the list to show.
 */
@Composable
fun SymbolSwitcherSheet(
    current: String,
    symbols: (String) -> List<com.brinolix.client.core.model.InstrumentListItemDto>,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // rememberSaveable keeps the search text when the activity is recreated. It starts empty, so
    // the first list comes from `symbols("")`.
    var query by rememberSaveable { mutableStateOf("") }
    val colors = TxTheme.colors
    // `symbols` is called during composition, on each recomposition, with the untrimmed query. It
    // should be cheap or backed by cached data.
    val shown = symbols(query)
    TxBottomSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.trade_pro_chart_symbols)
    ) {
        TxTextField(
            value = query,
            // Search input is capped at 40 characters.
            onValueChange = { query = it.take(40) },
            label = stringResource(R.string.trade_pro_chart_search),
            leadingIcon = { Icon(Icons.Rounded.Search, null, tint = colors.textTertiary) }
        )
        // The no-match text appears only for a non-blank query, so an empty list with a blank
        // query shows nothing. The message gets the trimmed query: typing "  abc " shows "abc".
        if (shown.isEmpty() && query.isNotBlank()) {
            Text(
                stringResource(R.string.trade_pro_chart_no_symbols, query.trim()),
                color = colors.textTertiary,
                style = TxType.bodyM,
                modifier = Modifier.padding(vertical = TxSpace.s5)
            )
        }
        // The height is capped at 420dp, so a long result list scrolls inside the sheet.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 420.dp)
                .padding(top = TxSpace.s3)
        ) {
            // Keys in a LazyColumn must be unique, so the list from `symbols` must not repeat a
            // symbol.
            items(shown, key = { it.symbol }) { item ->
                val selected = item.symbol == current
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(item.symbol) }
                        .padding(horizontal = TxSpace.s2, vertical = TxSpace.s3),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            item.symbol,
                            color = if (selected) colors.sell else colors.textPrimary,
                            style = TxType.titleS
                        )
                        // A blank category is left out, so such rows show only the symbol.
                        if (item.category.isNotBlank()) {
                            Text(item.category, color = colors.textTertiary, style = TxType.bodyS)
                        }
                    }
                    if (selected) {
                        Icon(Icons.Rounded.Check, null, tint = colors.sell, modifier = Modifier.size(18.dp))
                    }
                }
            }
        }
    }
}

/**
 * `uppercase()` here uses locale-invariant case rules. The padding matches FieldLabel; the two
 * differ only in case, colour and text style.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text.uppercase(),
        color = TxTheme.colors.textTertiary,
        style = TxType.labelS,
        modifier = Modifier.padding(top = TxSpace.s4, bottom = TxSpace.s2)
    )
}

@Composable
private fun FieldLabel(text: String) {
    Text(
        text,
        color = TxTheme.colors.textPrimary,
        style = TxType.titleS,
        modifier = Modifier.padding(top = TxSpace.s4, bottom = TxSpace.s2)
    )
}
