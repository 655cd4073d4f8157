/*
 * Renders a scrollable bottom sheet for managing the indicators of one chart layout. It has two
 * sections: the indicators already in the layout, and a catalog of indicator types that can be
 * added. The sheet holds no state of its own. Every action goes out through a callback: existing
 * indicators are identified by their id, and new ones by their catalog type string. The caller has
 * to apply the change and pass in an updated ChartLayoutData for the list to change.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.ui.graphics.Color
import com.brinolix.client.core.chart.rememberChartTheme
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
import androidx.compose.foundation.layout.Arrangement
import com.brinolix.client.core.chartmath.indicators.DecimalParam
import com.brinolix.client.core.chartmath.indicators.IndicatorConfig
import com.brinolix.client.core.chartmath.indicators.IndicatorParams
import com.brinolix.client.core.chartmath.indicators.IntParam
import com.brinolix.client.core.chartmath.indicators.MaType
import com.brinolix.client.core.chartmath.indicators.MaTypeParam
import com.brinolix.client.core.chartmath.indicators.PriceSource
import com.brinolix.client.core.chartmath.indicators.SourceParam
import com.brinolix.client.core.designsystem.component.SegmentedControl
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.chartmath.indicators.IndicatorSpec
import com.brinolix.client.core.chartmath.indicators.ParamSpec
import com.brinolix.client.core.chartmath.indicators.ParamValue
import com.brinolix.client.core.chartmath.indicators.PlotSpec
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.feature.trade.ui.RepeatButton
import androidx.compose.foundation.horizontalScroll
import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.selected
import androidx.compose.foundation.layout.height
import com.brinolix.client.core.model.ChartType
import com.brinolix.client.feature.trade.instrument.chartTypeLabel
import com.brinolix.client.feature.trade.ui.SwitchRow
import androidx.annotation.StringRes
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Search
import androidx.compose.runtime.saveable.rememberSaveable
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.model.InstrumentListItemDto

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

/*
 * Renders a bottom sheet that edits one indicator configuration without holding any state of its
 * own. Every control builds a new config through an IndicatorEdits function and hands it to
 * onChange, so a change only appears once the caller passes the updated config back in. The
 * registry spec for the indicator type decides which controls appear: parameter fields, one colour
 * and width row per plot, and the levels editor. Remove calls onRemove, while both Done and
 * dismissing the sheet call onDismiss.
 */
// Bottom sheet that edits one indicator: its parameters, plot colours and widths, levels,
// plus reset, remove and done buttons.
@Composable
fun ProIndicatorEditSheet(
    config:   IndicatorConfig,
    onChange: (IndicatorConfig) -> Unit,
    onRemove: () -> Unit,
    onDismiss: () -> Unit,
)
{
    // If the registry has no spec for this type, the composable returns before emitting anything,
    // so no sheet is shown and onDismiss is never called.
    val spec = IndicatorRegistry.spec(config.type) ?: return
    val resources = LocalResources.current
    // The label helper is rebuilt only when the resources object changes, not on every
    // recomposition.
    val labels = remember(resources) { IndicatorLabels.from(resources) }
    // Parameter values are read through this wrapper, which pairs the spec with the stored params,
    // rather than from config.params directly.
    val params = IndicatorParams(spec, config.params)

    // The title embeds the indicator's legend text for this config.
    TxBottomSheet(onDismiss = onDismiss, title = stringResource(R.string.trade_pro_chart_edit_indicator, labels.legend(config)))
    {
        Column(modifier = Modifier.verticalScroll(rememberScrollState()))
        {
            // Method picker, only for the moving-average family.
            if (ProIndicatorCatalog.isMovingAverage(config.type))
            {
                FieldLabel(stringResource(R.string.trade_pro_chart_method))
                val methods  = ProIndicatorCatalog.MOVING_AVERAGES
                // indexOf returns -1 when the type is not in the list, so coerceAtLeast(0) falls
                // back to highlighting the first method instead of passing -1 to the control.
                val selected = methods.indexOf(config.type).coerceAtLeast(0)
                // Choosing a method changes the indicator's type through withMethod, not one of
                // its parameters.
                SegmentedControl(
                    options       = methods,
                    selectedIndex = selected,
                    onSelect      = { index -> indicatorMethodPicked(onChange, config, methods, index) },
                )
            }

            // One control is drawn per declared parameter, in spec order, and its label is looked
            // up by indicator type and parameter key.
            for (param in spec.params)
            {
                val label = stringResource(IndicatorStrings.param(spec.type, param.key))
                when (param)
                {
                    is IntParam     -> NumberField(
                        label = label, value = params.int(param.key).toString(), decimal = false,
                        onStep = { direction -> indicatorIntParamStepped(onChange, config, param, params, direction) },
                        onText = { text -> indicatorIntParamTyped(param, onChange, config, text) },
                    )
                    is DecimalParam -> NumberField(
                        label = label, value = IndicatorStrings.decimal(params.decimal(param.key)), decimal = true,
                        onStep = { direction -> indicatorDecimalParamStepped(onChange, config, param, params, direction) },
                        onText = { text -> indicatorDecimalParamTyped(param, onChange, config, text) },
                    )
                    is SourceParam  ->
                    {
                        FieldLabel(label)
                        // The chip labels are built from PriceSource.entries in order, so a
                        // selected chip index maps straight back to the same entry.
                        ChoiceChips(
                            options = PriceSource.entries.map { stringResource(IndicatorStrings.source(it)) },
                            selected = PriceSource.entries.indexOf(params.source(param.key)),
                            onSelect = { index -> indicatorSourceParamPicked(onChange, config, param, index) },
                        )
                    }
                    is MaTypeParam  ->
                    {
                        FieldLabel(label)
                        // As with the sources, the segment index and the MaType.entries order must
                        // stay aligned for a selection to map to the right type.
                        SegmentedControl(
                            options       = MaType.entries.map { stringResource(IndicatorStrings.maType(it)) },
                            selectedIndex = MaType.entries.indexOf(params.maType(param.key)),
                            onSelect      = { index -> indicatorMaTypeParamPicked(onChange, config, param, index) },
                        )
                    }
                }
            }

            // One colour and width per plot; a single plot gets the generic colour title.
            for (plot in spec.plots)
            {
                var plotName = stringResource(IndicatorStrings.plot(plot.key))
                // When the indicator has exactly one plot, the plot-specific name is replaced by
                // the generic colour title; with two or more plots, each row keeps its own name.
                if (spec.plots.size == 1) plotName = stringResource(R.string.trade_indicator_color)
                FieldLabel(plotName)
                // Colour is read and written per plot key, and the spec is passed along with the
                // config for both the lookup and the edit.
                ColorSwatches(
                    selected = IndicatorEdits.colorOf(config, spec, plot.key),
                    onSelect = { color -> indicatorPlotColorPicked(onChange, config, spec, plot, color) },
                )
                WidthChips(
                    selected = IndicatorEdits.widthOf(config, spec, plot.key),
                    onSelect = { width -> indicatorPlotWidthChanged(onChange, config, spec, plot, width) },
                )
            }

            // Horizontal level lines: each editable and removable, plus add.
            if (IndicatorEdits.hasLevels(spec))
            {
                // Levels come from the config's style. Adding a level is gated by canAddLevel, and
                // edits and removals address a level by its list index.
                LevelsEditor(
                    levels              = config.style.levels,
                    canAdd              = IndicatorEdits.canAddLevel(config),
                    onAdd               = { indicatorLevelAdded(onChange, config, spec) },
                    onSet               = { index, value -> indicatorLevelChanged(onChange, config, spec, index, value) },
                    onRemove            = { index -> indicatorLevelRemoved(onChange, config, index) },
                )
            }

            // Reset takes the spec, so the config is rebuilt against this indicator type's
            // definition.
            TxButton(
                text     = stringResource(R.string.trade_indicator_reset),
                onClick  = { indicatorDefaultsApplied(onChange, config, spec) },
                variant  = TxButtonVariant.TEXT,
                modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s5),
            )

            // Remove and Done side by side, sharing the width equally.
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = TxSpace.s4),
                horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
                verticalAlignment = Alignment.Top,
            )
            {
                // Remove does not close the sheet itself; what follows is left to the onRemove
                // handler.
                TxButton(
                    text = stringResource(R.string.trade_indicator_remove),
                    onClick = onRemove, variant = TxButtonVariant.OUTLINE, modifier = Modifier.weight(1f),
                )
                // Done only dismisses, because each edit has already been sent through onChange.
                TxButton(
                    text = stringResource(R.string.trade_pro_chart_done),
                    onClick = onDismiss, modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/*
 * Turns each control event of the indicator edit sheet into one new IndicatorConfig, built from
 * the config and, where needed, the spec or params passed in by the caller. Parameter callbacks
 * take a generic ParamSpec and cast it to the kind their control edits, so each must be wired only
 * to a spec of that kind. Pickers turn a position straight into a list entry or enum constant, so
 * the options shown must keep that order.
 */
// Change callbacks of the indicator edit sheet: each one applies an [IndicatorEdits]
// update to the current config and hands the result to onChange.

private fun indicatorMethodPicked(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    methods: List<String>,
    index: Int,
) {
    // The index must lie within methods, and the string at that position is passed on unchanged,
    // so the picker must show this same list.
    onChange(IndicatorEdits.withMethod(config, methods[index]))
}

private fun indicatorIntParamStepped(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    param: ParamSpec,
    params: IndicatorParams,
    direction: Int,
) {
    // A spec that is not an IntParam throws ClassCastException here. The current value is read
    // from params rather than from config, so params must describe the same config being edited.
    val intParam = param as IntParam
    onChange(
        IndicatorEdits.withParam(
            config,
            intParam.key,
            ParamValue.IntValue(IndicatorEdits.stepInt(params.int(intParam.key), direction, intParam)),
        )
    )
}

private fun indicatorIntParamTyped(
    param: ParamSpec,
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    text: String,
) {
    val intParam = param as IntParam
    // parseInt yields null for text it rejects; then onChange is never called, so a partial or
    // invalid entry leaves the config as it was.
    IndicatorEdits.parseInt(text, intParam)
        ?.let { value ->
            onChange(IndicatorEdits.withParam(config, intParam.key, ParamValue.IntValue(value)))
        }
}

private fun indicatorDecimalParamStepped(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    param: ParamSpec,
    params: IndicatorParams,
    direction: Int,
) {
    // A spec that is not a DecimalParam throws ClassCastException; as with integers, the value
    // being stepped comes from params.
    val decimalParam = param as DecimalParam
    onChange(
        IndicatorEdits.withParam(
            config,
            decimalParam.key,
            ParamValue.DecimalValue(
                IndicatorEdits.stepDecimal(params.decimal(decimalParam.key), direction, decimalParam),
            ),
        )
    )
}

private fun indicatorDecimalParamTyped(
    param: ParamSpec,
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    text: String,
) {
    val decimalParam = param as DecimalParam
    // A null from parseDecimal skips onChange, so rejected text changes nothing.
    IndicatorEdits.parseDecimal(text, decimalParam)
        ?.let { value ->
            onChange(IndicatorEdits.withParam(config, decimalParam.key, ParamValue.DecimalValue(value)))
        }
}

private fun indicatorSourceParamPicked(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    param: ParamSpec,
    index: Int,
) {
    // The index is a position in PriceSource's declaration order, so the picker must list sources
    // in that order; an index past the end throws.
    val sourceParam = param as SourceParam
    onChange(
        IndicatorEdits.withParam(
            config,
            sourceParam.key,
            ParamValue.SourceValue(PriceSource.entries[index]),
        )
    )
}

private fun indicatorMaTypeParamPicked(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    param: ParamSpec,
    index: Int,
) {
    // Same rule as for sources: the index follows MaType's declaration order.
    val maTypeParam = param as MaTypeParam
    onChange(
        IndicatorEdits.withParam(
            config,
            maTypeParam.key,
            ParamValue.MaTypeValue(MaType.entries[index]),
        )
    )
}

private fun indicatorPlotColorPicked(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    spec: IndicatorSpec,
    plot: PlotSpec,
    color: SeriesColor,
) {
    onChange(IndicatorEdits.withColor(config, spec, plot.key, color))
}

private fun indicatorPlotWidthChanged(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    spec: IndicatorSpec,
    plot: PlotSpec,
    width: Float,
) {
    // The width goes to withWidth exactly as given, with no range check in this callback.
    onChange(IndicatorEdits.withWidth(config, spec, plot.key, width))
}

private fun indicatorLevelAdded(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    spec: IndicatorSpec,
) {
    // Adding a level takes the spec as well as the config, while removal below needs only the
    // config and a position.
    onChange(IndicatorEdits.withLevelAdded(config, spec))
}

private fun indicatorLevelChanged(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    spec: IndicatorSpec,
    index: Int,
    value: Double,
) {
    onChange(IndicatorEdits.withLevel(config, spec, index, value))
}

private fun indicatorLevelRemoved(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    index: Int,
) {
    onChange(IndicatorEdits.withLevelRemoved(config, index))
}

private fun indicatorDefaultsApplied(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    spec: IndicatorSpec,
) {
    // Both config and spec go to defaults, which builds the reset config from them.
    onChange(IndicatorEdits.defaults(config, spec))
}

/*
 * Shows a labelled number row with a minus button, a text field and a plus button, for the pro
 * chart settings. The caller owns the number. Buttons report only a direction through onStep, and
 * typing reports text through onText only once it parses. A local buffer holds half-typed input
 * such as "-" or "." without sending it upward. A new value from the caller replaces that buffer.
 */
/**
 * onStep receives only -1 or 1, not a new value, so the caller must apply the step and pass the
 * result back as value.
 */
@Composable
private fun NumberField(
  label: String,
  value: String,
  onStep: (Int) -> Unit,
  onText: (String) -> Unit,
  decimal: Boolean,
) {
  val colors = TxTheme.colors
  // Local text buffer, re-seeded whenever the external value changes.
  var text by remember(value) {
    // If the caller passes back a value that differs from the typed text, such as a clamped or
    // reformatted number, the buffer shows the caller's version instead.
    mutableStateOf(value)
  }
  // The minimum height keeps the whole row at least one touch target tall.
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .heightIn(min = TxSize.minTouchTarget)
      .padding(top = TxSpace.s2),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The label takes all leftover width, so the two buttons and the 72dp field keep a fixed size
    // at the right end.
    Text(text = label, style = TxType.titleS, modifier = Modifier.weight(1f), color = colors.textPrimary)
    RepeatButton(
      icon = Icons.Rounded.Remove,
      description = stringResource(R.string.trade_pro_chart_step_down, label),
      enabled = true,
      onStep = { onStep(-1) },
    )
    BasicTextField(
      value = text,
      onValueChange = { typed ->
        text = typed
        // Every keystroke stays in the local buffer; only values that parse as numbers are reported.
        val isNumber = typed.any { it.isDigit() } &&
          if (decimal) typed.toDoubleOrNull() != null else typed.toLongOrNull() != null
        if (isNumber) onText(typed)
      },
      textStyle = TxType.numM.copy(color = colors.textPrimary, textAlign = TextAlign.Center),
      keyboardOptions = KeyboardOptions(keyboardType = if (decimal) KeyboardType.Decimal else KeyboardType.Number),
      singleLine = true,
      cursorBrush = SolidColor(colors.primary),
      modifier = Modifier
        .width(72.dp)
        .border(1.dp, colors.stroke2, RoundedCornerShape(TxRadius.s))
        .padding(vertical = TxSpace.s3)
        // The label is given to the field as its content description for screen readers.
        .semantics(mergeDescendants = false) { contentDescription = label },
    )
    // Mirrors the minus button, with the label formatted into its own description string.
    RepeatButton(
      icon = Icons.Rounded.Add,
      description = stringResource(R.string.trade_pro_chart_step_up, label),
      enabled = true,
      onStep = { onStep(1) },
    )
  }
}

/*
 * Filters typed text into a short numeric string and draws a row of single-choice chips. The
 * filter passes its result first to the given state and then to the callback. The chip row keeps
 * no selection of its own: the caller holds the selected index and must pass back the value from
 * onSelect for the highlight to move.
 */
// Keeps only digits (plus '.' and ',' when decimal input is allowed), capped at 8 characters.
private fun numberFieldOnTyped(onText: (String) -> Unit, decimal: Boolean, text: MutableState<String>, typed: String) {
    // With decimal set, "a1b2,5" becomes "12,5"; without it, "125".
    var filtered = typed.filter { it.isDigit() || (decimal && (it == '.' || it == ',')) }
    // The cap applies after filtering, so only kept characters count toward the eight.
    filtered = filtered.take(MAX_DIGITS)
    // The state gets the value before onText runs, so both receive the same filtered string.
    text.value = filtered
    onText(filtered)
}

// Horizontally scrollable row of single-choice chips.
@Composable
private fun ChoiceChips(options: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    val c = TxTheme.colors
    // Scrolling lets chips wider than the screen stay on one line instead of wrapping.
    Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(TxSpace.s2), verticalAlignment = Alignment.Top) {
        // A selected index outside the options, such as -1, leaves every chip inactive.
        options.forEachIndexed { index, option ->
            val active = index == selected
            Box(
                modifier = Modifier
                    .heightIn(min = TxSize.chip).clip(RoundedCornerShape(TxRadius.pill))
                    .background(if (active) c.primaryContainer else c.surface2)
                    .clickable(role = Role.RadioButton) { onSelect(index) }
                    .semantics { this.selected = active }
                    .padding(horizontal = TxSpace.s4, vertical = TxSpace.s3),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    option,
                    color = if (active) c.onPrimaryContainer else c.textSecondary,
                    style = TxType.labelM,
                )
            }
        }
    }
}

/*
 * Draws a row of eight circular color chips from which one indicator series color is picked. The
 * caller owns the choice: it passes the current color in as `selected` and gets taps back through
 * `onSelect`, so the ring moves only after the caller recomposes with the new value. Each chip
 * acts as a radio button for accessibility and carries a numbered description.
 */
/** The 8 series slots, in picker order. */
private val PALETTE = listOf(
    SeriesColor.S1, SeriesColor.S2, SeriesColor.S3, SeriesColor.S4,
    SeriesColor.S5, SeriesColor.S6, SeriesColor.S7, SeriesColor.S8,
)

/** A row of palette chips; the selected one gets a thicker ring. */
@Composable
private fun ColorSwatches(
    selected: SeriesColor,
    onSelect: (SeriesColor) -> Unit,
) {
    // Theme colors for the ring: textPrimary marks the selected chip and stroke2 outlines the
    // others.
    val c = TxTheme.colors
    Row(
        modifier = Modifier.padding(vertical = TxSpace.s2),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
        verticalAlignment = Alignment.Top,
    ) {
        PALETTE.forEachIndexed { i, slot ->
            val isSelected = slot == selected
            // Counts from one, so the chip for S3 at index 2 is announced as slot 3.
            val contentDesc = stringResource(R.string.trade_indicator_color_slot, i + 1)
            // Modifier order shapes the chip: the 32dp ring is drawn first, then padding insets
            // 4dp and the second clip rounds the fill. The click, ripple and semantics come after
            // that, so they apply to the inner 24dp circle.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .border(
                        width = if (isSelected) 3.dp else 1.dp,
                        color = if (isSelected) c.textPrimary else c.stroke2,
                        shape = CircleShape,
                    )
                    .padding(4.dp)
                    .clip(CircleShape)
                    .background(seriesColor(slot))
                    .clickable(role = Role.RadioButton) { onSelect(slot) }
                    .semantics {
                        // The string was resolved before this point because stringResource is
                        // composable and cannot be called inside the semantics block.
                        contentDescription = contentDesc
                        // `this.` avoids the `selected` parameter of ColorSwatches
                        this.selected = isSelected
                    },
            )
        }
    }
}

/*
 * Draws a label followed by one tappable chip for each width in IndicatorEdits.WIDTHS_DP, with
 * each chip previewing its width as a bar. The chip whose width equals the current value is
 * highlighted and marked selected. Tapping a chip only reports that width through the callback,
 * because no selection state is kept here. The highlight moves only when the caller passes in a
 * new selected value.
 */
/**
 * A fixed chip width keeps every chip the same size, whatever the height of the bar inside it.
 */
private val WIDTH_LINE_CHIP = 56.dp

// Row of chips, each selecting an indicator line width; the chip previews the width as a bar.
@Composable
private fun WidthChips(selected: Float, onSelect: (Float) -> Unit) {
    val c = TxTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
    ) {
        // Weight 1f lets the label take all leftover row space, which pushes the chips to the
        // row's end.
        Text(
            stringResource(R.string.trade_indicator_width),
            style = TxType.bodyM,
            color = c.textSecondary,
            modifier = Modifier.weight(1f),
        )
        // The active check uses exact Float equality, so a selected value that is not in WIDTHS_DP
        // highlights no chip.
        IndicatorEdits.WIDTHS_DP.forEach { w ->
            val active = w == selected
            // The label gets the width as a whole number, so 2f is passed as 2.
            val widthLabel = stringResource(R.string.trade_indicator_width_value, w.toInt())
            Box(
                modifier = Modifier
                    .heightIn(min = TxSize.chip)
                    .width(WIDTH_LINE_CHIP)
                    .clip(RoundedCornerShape(TxRadius.pill))
                    .background(if (active) c.primaryContainer else c.surface2)
                    .clickable(role = Role.RadioButton) { onSelect(w) }
                    .semantics {
                        // Together with Role.RadioButton, this lets screen readers announce each
                        // chip as an option with a spoken width and a selected state.
                        contentDescription = widthLabel
                        this.selected = active
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The bar's height in dp equals the width value, so a width of 3f draws a 24×3 dp
                // bar.
                Box(
                    modifier = Modifier
                        .width(24.dp)
                        .height(w.dp)
                        .background(if (active) c.onPrimaryContainer else c.textSecondary)
                )
            }
        }
    }
}

/*
 * Renders an editable list of numeric levels and keeps no list of its own: the caller owns the
 * levels and receives every change through the callbacks. Each row holds its own typed text. That
 * text is checked with IndicatorEdits.parseLevel, and only values that parse are passed to onSet.
 * When the caller's stored level changes, its formatted form resets the row's text. The add row is
 * shown only when canAdd is true.
 */
// Lists the editable indicator levels, each with a remove button, and an add row when [canAdd].
@Composable
private fun LevelsEditor(
    levels: List<Double>,
    canAdd: Boolean,
    onAdd: () -> Unit,
    onSet: (Int, Double) -> Unit,
    onRemove: (Int) -> Unit,
) {
    val c = TxTheme.colors

    FieldLabel(stringResource(R.string.trade_indicator_levels))

    // Rows are identified by position. Removing the row at index i shifts every later row down one
    // place. Their remember keys change with the new index, so each of those rows reloads its text
    // from the stored value.
    levels.forEachIndexed { index, level ->
        val label = stringResource(R.string.trade_indicator_level, index + 1)
        // The formatted level is both the first text shown and a remember key. If onSet makes the
        // caller store a value whose formatted string differs from what was typed, the typed text
        // is replaced on the next recomposition.
        val shown = IndicatorStrings.decimal(level)
        // The typed text is held locally and is reset when the index or the stored level changes.
        var text by remember(index, shown) { mutableStateOf(shown) }
        // This is recomputed from the current text on every recomposition. Text that does not
        // parse gets the danger border and never reaches onSet, so the stored level keeps its last
        // valid value until the text parses again.
        val invalid = IndicatorEdits.parseLevel(text) == null

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = TxSize.minTouchTarget),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight makes the label take all spare width, which pushes the field and the
            // remove button to the end of the row.
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                style = TxType.bodyM,
                color = c.textSecondary,
            )
            // The local text is updated before parsing, so the field always shows exactly what was
            // typed, even when the text is invalid.
            BasicTextField(
                value = text,
                onValueChange = { typed ->
                    text = typed
                    IndicatorEdits.parseLevel(typed)?.let { onSet(index, it) }
                },
                modifier = Modifier
                    .width(88.dp)
                    .border(
                        width = 1.dp,
                        color = if (invalid) c.danger else c.stroke2,
                        shape = RoundedCornerShape(TxRadius.s),
                    )
                    .padding(vertical = TxSpace.s3)
                    .semantics { contentDescription = label },
                textStyle = TxType.numM.copy(color = c.textPrimary, textAlign = TextAlign.Center),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                cursorBrush = SolidColor(c.primary),
            )
            // Only the position is passed; the caller must remove the element at that index for
            // the row to go away.
            IconButton(onClick = { onRemove(index) }) {
                Icon(
                    imageVector = Icons.Rounded.DeleteOutline,
                    contentDescription = stringResource(R.string.trade_indicator_level_remove, index + 1),
                    tint = c.textTertiary,
                )
            }
        }
    }

    // When canAdd is false the add row is not built at all, so onAdd cannot be triggered.
    if (canAdd) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = TxSize.minTouchTarget)
                .clickable(role = Role.Button, onClick = onAdd),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no description because the text beside it names the action, and the
            // whole row is a single clickable button.
            Icon(imageVector = Icons.Rounded.Add, contentDescription = null, tint = c.primary)
            Text(
                text = stringResource(R.string.trade_indicator_level_add),
                modifier = Modifier.padding(start = TxSpace.s2),
                style = TxType.titleS,
                color = c.primary,
            )
        }
    }
}

/*
 * Builds the chart settings bottom sheet, which reads current values from a ProChartSettings
 * snapshot and reports every change through ProChartSettingsActions, keeping no state of its own
 * beyond the scroll position. Three choice fields use segmented controls that translate between a
 * list position and an enum value. The on/off options use switch rows, some followed by a short
 * hint. Closing the sheet goes through onDismiss, which is handed straight to TxBottomSheet.
 */
/**
 * The order of this list is both the order the grid options are shown in and the mapping from a
 * tapped segment index back to a GridStyle, so reordering it changes what each segment writes.
 */
private val GRID_STYLES = listOf(GridStyle.OFF, GridStyle.DOTTED, GridStyle.LINES)
/**
 * Plays the same role as GRID_STYLES for candle colours: segment 0 maps to THEME and segment 1 to
 * CLASSIC.
 */
private val CANDLE_COLORS = listOf(CandleColors.THEME, CandleColors.CLASSIC)

/** Everything the settings sheet lets the trader change about the chart. */
@Composable
fun ProChartSettingsSheet(
    settings: ProChartSettings,
    actions: ProChartSettingsActions,
    onDismiss: () -> Unit,
) = TxBottomSheet(onDismiss = onDismiss, title = stringResource(R.string.trade_pro_chart_settings)) {
    // The content scrolls vertically so every row stays reachable on short screens, and the bottom
    // padding keeps the last hint clear of the sheet edge.
    Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(bottom = TxSpace.s5)) {
        FieldLabel(stringResource(R.string.trade_pro_chart_type))
        // Chart types follow the declaration order of ChartType.entries. The selected index comes
        // from indexOf, and a tapped index i is turned back into ChartType.entries[i].
        SegmentedControl(
            options = ChartType.entries.map { chartTypeLabel(it) },
            selectedIndex = ChartType.entries.indexOf(settings.chartType),
            onSelect = remember(actions) { { actions.onChartType(ChartType.entries[it]) } },
        )
        FieldLabel(stringResource(R.string.trade_pro_chart_candle_colors))
        // Each onSelect lambda is wrapped in remember keyed on actions, so the same callback
        // instance is reused across recompositions until a different actions object arrives.
        SegmentedControl(
            options = CANDLE_COLORS.map { stringResource(candleColorsLabel(it)) },
            selectedIndex = CANDLE_COLORS.indexOf(settings.candleColors),
            onSelect = remember(actions) { { actions.onCandleColors(CANDLE_COLORS[it]) } },
        )
        FieldLabel(stringResource(R.string.trade_pro_chart_show_grid))
        // For example, a tap on segment 1 passes GRID_STYLES[1], which is GridStyle.DOTTED, to
        // actions.onGrid.
        SegmentedControl(
            options = GRID_STYLES.map { stringResource(gridLabel(it)) },
            selectedIndex = GRID_STYLES.indexOf(settings.grid),
            onSelect = remember(actions) { { actions.onGrid(GRID_STYLES[it]) } },
        )
        // Each switch hands its callback from actions over unchanged, so the new Boolean goes
        // straight to the caller. The top padding separates the switches from the segmented
        // controls above.
        SwitchRow(
            label = stringResource(R.string.trade_pro_chart_show_ask),
            checked = settings.askLine,
            onCheckedChange = actions.onAskLine,
            modifier = Modifier.padding(top = TxSpace.s4),
        )
        SwitchRow(
            label = stringResource(R.string.trade_pro_chart_show_volume),
            checked = settings.volume,
            onCheckedChange = actions.onVolume,
        )
        SwitchRow(
            label = stringResource(R.string.trade_pro_chart_always_ohlc),
            checked = settings.alwaysOhlc,
            onCheckedChange = actions.onAlwaysOhlc,
        )
        // Hint texts sit directly below the switch they explain, in smaller tertiary-coloured
        // type.
        Text(
            stringResource(R.string.trade_pro_chart_always_ohlc_hint),
            style = TxType.bodyS, color = TxTheme.colors.textTertiary,
        )
        SwitchRow(
            label = stringResource(R.string.trade_pro_chart_show_levels),
            checked = settings.tradeLevels,
            onCheckedChange = actions.onTradeLevels,
        )
        Text(
            stringResource(R.string.trade_pro_chart_show_levels_hint),
            style = TxType.bodyS, color = TxTheme.colors.textTertiary,
        )
        SwitchRow(
            label = stringResource(R.string.trade_pro_chart_show_trade_history),
            checked = settings.tradeHistory,
            onCheckedChange = actions.onTradeHistory,
        )
        Text(
            stringResource(R.string.trade_pro_chart_show_trade_history_hint),
            style = TxType.bodyS, color = TxTheme.colors.textTertiary,
        )
        SwitchRow(
            label = stringResource(R.string.trade_pro_chart_show_events),
            checked = settings.economicEvents,
            onCheckedChange = actions.onEconomicEvents,
        )
        Text(
            stringResource(R.string.trade_pro_chart_show_events_hint),
            style = TxType.bodyS, color = TxTheme.colors.textTertiary,
        )
        // Like every control here, this switch only reports the new value, and its displayed state
        // changes only once the caller supplies an updated settings object.
        SwitchRow(
            label = stringResource(R.string.trade_pro_chart_show_drawings),
            checked = settings.showDrawings,
            onCheckedChange = actions.onShowDrawings,
        )
        Text(
            stringResource(R.string.trade_pro_chart_show_drawings_hint),
            style = TxType.bodyS, color = TxTheme.colors.textTertiary,
        )
    }
}

/*
 * Maps chart grid styles and candle colour schemes to string resources, and provides the bottom
 * sheet for switching symbols plus two small heading styles. SymbolSwitcherSheet keeps the search
 * text itself. On every recomposition it passes that text to the caller's `symbols` function and
 * draws the returned list. A tapped symbol goes out through `onSelect`. The sheet never calls
 * `onDismiss` itself, so closing after a pick is up to the caller.
 */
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
            onValueChange = { query = it.take(MAX_QUERY) },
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
                        if (item.category.name.isNotBlank()) {
                            Text(item.category.name, color = colors.textTertiary, style = TxType.bodyS)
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

/** The on-screen colour of series [slot], as the chart paints it. */
@Composable
private fun seriesColor(slot: SeriesColor): Color = Color(rememberChartTheme().color(slot))
