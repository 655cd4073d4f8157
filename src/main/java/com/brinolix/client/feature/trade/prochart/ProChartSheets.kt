/*
 * Renders a scrollable bottom sheet for managing the indicators of one chart layout. It has two
 * sections: the indicators already in the layout, and a catalog of indicator types that can be
 * added. The sheet holds no state of its own. Every action goes out through a callback: existing
 * indicators are identified by their id, and new ones by their catalog type string. The caller has
 * to apply the change and pass in an updated ChartLayoutData for the list to change.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.chart.CandleColors
import com.brinolix.client.core.chart.GridStyle
import com.brinolix.client.core.chartmath.indicators.IndicatorRegistry
import com.brinolix.client.core.chartmath.indicators.SeriesColor
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.data.ChartLayoutData
import com.brinolix.client.feature.trade.instrument.chart.IndicatorLabels
import com.brinolix.client.feature.trade.instrument.chart.IndicatorStrings

private val GRID_STYLES = listOf(GridStyle.OFF, GridStyle.DOTTED, GridStyle.LINES)
private val CANDLE_COLORS = listOf(CandleColors.THEME, CandleColors.CLASSIC)

private val PALETTE = listOf(
    SeriesColor.S1,
    SeriesColor.S2,
    SeriesColor.S3,
    SeriesColor.S4,
    SeriesColor.S5,
    SeriesColor.S6,
    SeriesColor.S7,
    SeriesColor.S8,
)

private const val MAX_DIGITS = 8

private const val MAX_QUERY = 40

/**
 * Список индикаторов графика: текущие с переходом в настройки и удалением, плюс добавление
 * из каталога.
 */
@Composable
fun ProIndicatorsSheet(
    layout: ChartLayoutData,
    onAdd: (String) -> Unit,
    onEdit: (String) -> Unit,
    onRemove: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val resources = LocalResources.current
    // The labels are remembered with resources as the key, so they are rebuilt only when the
    // resources instance changes, not on every recomposition.
    val labels = remember(resources) { IndicatorLabels.from(resources) }
    val colors = TxTheme.colors
    TxBottomSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.trade_pro_chart_indicators),
    ) {
        Column(Modifier.verticalScroll(rememberScrollState())) {
            // The count in the header is the size of the whole indicator list. It can be larger
            // than the number of rows drawn below, because entries without a registered spec are
            // skipped.
            SectionTitle(stringResource(R.string.trade_indicators_on_chart, layout.indicators.size))
            // The empty-state text replaces only the rows. The divider and the add catalog below
            // are always shown.
            if (layout.indicators.isEmpty()) {
                Text(
                    stringResource(R.string.trade_pro_chart_no_indicators),
                    Modifier.padding(vertical = TxSpace.s3),
                    color = colors.textTertiary,
                    style = TxType.bodyM,
                )
            }
            layout.indicators.forEach { indicator ->
                val spec = IndicatorRegistry.spec(indicator.type) ?: return@forEach
                val legend = labels.legend(indicator)
                // The swatch takes the colour of the spec's first plot, with any per-indicator
                // override resolved by IndicatorEdits. first() throws on an empty list, so every
                // registered spec must declare at least one plot.
                val swatch = seriesColor(IndicatorEdits.colorOf(indicator, spec, spec.plots.first().key))
                // The whole row opens the settings for this indicator id. The onClickLabel carries
                // the legend so accessibility services announce which indicator the action
                // targets.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = TxSize.listRow)
                        .clickable(
                            onClickLabel = stringResource(R.string.trade_indicators_settings_of, legend),
                            role = Role.Button,
                        ) { onEdit(indicator.id) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier
                            .size(12.dp)
                            .clip(CircleShape)
                            .background(swatch),
                    )
                    // weight(1f) gives the legend all the width left after the swatch and icons. A
                    // long legend is ellipsized on one line instead of pushing the icons off the
                    // row.
                    Text(
                        legend,
                        Modifier
                            .weight(1f)
                            .padding(horizontal = TxSpace.s4),
                        color = colors.textPrimary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = TxType.titleS,
                    )
                    // The tune icon has no content description because the row's click label
                    // already describes the edit action.
                    Icon(Icons.Rounded.Tune, null, tint = colors.textTertiary)
                    // The delete button is its own click target nested inside the clickable row,
                    // so a tap on it removes the indicator rather than opening its settings.
                    IconButton(onClick = { onRemove(indicator.id) }) {
                        Icon(
                            Icons.Rounded.DeleteOutline,
                            stringResource(R.string.trade_indicators_remove_of, legend),
                            tint = colors.danger,
                        )
                    }
                }
            }
            HorizontalDivider(Modifier.padding(vertical = TxSpace.s3), color = colors.stroke1)
            SectionTitle(stringResource(R.string.trade_pro_chart_add_indicator))
            // The catalog is re-read on each recomposition; it is not remembered.
            val addItems = ProIndicatorCatalog.types()
            addItems.forEach { type ->
                val texts = IndicatorStrings.texts(type)
                // SMA gets a dedicated moving-average name and description. Other types use their
                // IndicatorStrings entry and fall back to the raw type string for the name. For
                // example, a type with no strings entry shows its type text as the title and has
                // no description line.
                val name =
                    if (type == "SMA") {
                        stringResource(R.string.trade_pro_chart_moving_average)
                    } else {
                        texts?.let { stringResource(it.name) } ?: type
                    }
                val description =
                    if (type == "SMA") {
                        stringResource(R.string.trade_pro_chart_moving_average_desc)
                    } else {
                        // If the type has no strings entry, the description is null and its line
                        // is omitted below.
                        texts?.let { stringResource(it.description) }
                    }
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = TxSize.listRow)
                        .clickable(
                            onClickLabel = stringResource(R.string.trade_indicators_add, name),
                            role = Role.Button,
                        ) { onAdd(type) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f).padding(vertical = TxSpace.s2)) {
                        Text(
                            name,
                            color = colors.textPrimary,
                            style = TxType.titleS,
                        )
                        // The description appears only when one was resolved, capped at two lines.
                        // This keeps catalog rows close to the list-row minimum height.
                        description?.let {
                            Text(
                                it,
                                color = colors.textTertiary,
                                maxLines = 2,
                                style = TxType.bodyS,
                            )
                        }
                    }
                    // The plus icon is decorative. The row's click label, built from the resolved
                    // name, describes the add action.
                    Icon(Icons.Rounded.Add, null, tint = colors.primary)
                }
            }
        }
    }
}
