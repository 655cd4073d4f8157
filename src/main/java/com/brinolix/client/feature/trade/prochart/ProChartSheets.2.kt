/*
 * Renders a bottom sheet that edits one indicator configuration without holding any state of its
 * own. Every control builds a new config through an IndicatorEdits function and hands it to
 * onChange, so a change only appears once the caller passes the updated config back in. The
 * registry spec for the indicator type decides which controls appear: parameter fields, one colour
 * and width row per plot, and the levels editor. Remove calls onRemove, while both Done and
 * dismissing the sheet call onDismiss.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.chartmath.indicators.DecimalParam
import com.brinolix.client.core.chartmath.indicators.IndicatorConfig
import com.brinolix.client.core.chartmath.indicators.IndicatorParams
import com.brinolix.client.core.chartmath.indicators.IndicatorRegistry
import com.brinolix.client.core.chartmath.indicators.IntParam
import com.brinolix.client.core.chartmath.indicators.MaType
import com.brinolix.client.core.chartmath.indicators.MaTypeParam
import com.brinolix.client.core.chartmath.indicators.PriceSource
import com.brinolix.client.core.chartmath.indicators.SourceParam
import com.brinolix.client.core.designsystem.component.SegmentedControl
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.instrument.chart.IndicatorLabels
import com.brinolix.client.feature.trade.instrument.chart.IndicatorStrings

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
                // Choosing a method changes the indicator's type through changeType, not one of
                // its parameters.
                SegmentedControl(
                    labels     = methods,
                    selected   = selected,
                    onSelected = { index -> onChange(IndicatorEdits.changeType(config, methods[index])) },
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
                        onIntChange  = { value -> onChange(IndicatorEdits.setParam(config, param.key, value)) },
                        onTextChange = { value -> value.toIntOrNull()?.let { onChange(IndicatorEdits.setParam(config, param.key, it)) } },
                    )
                    is DecimalParam -> NumberField(
                        label = label, value = IndicatorStrings.decimal(params.decimal(param.key)), decimal = true,
                        onIntChange  = { value -> onChange(IndicatorEdits.setParam(config, param.key, value.toDouble())) },
                        onTextChange = { value -> value.toDoubleOrNull()?.let { onChange(IndicatorEdits.setParam(config, param.key, it)) } },
                    )
                    is SourceParam  ->
                    {
                        FieldLabel(label)
                        // The chip labels are built from PriceSource.entries in order, so a
                        // selected chip index maps straight back to the same entry.
                        ChoiceChips(
                            options = PriceSource.entries.map { stringResource(IndicatorStrings.source(it)) },
                            selected = PriceSource.entries.indexOf(params.source(param.key)),
                            onSelect = { index -> onChange(IndicatorEdits.setParam(config, param.key, PriceSource.entries[index])) },
                        )
                    }
                    is MaTypeParam  ->
                    {
                        FieldLabel(label)
                        // As with the sources, the segment index and the MaType.entries order must
                        // stay aligned for a selection to map to the right type.
                        SegmentedControl(
                            labels     = MaType.entries.map { stringResource(IndicatorStrings.maType(it)) },
                            selected   = MaType.entries.indexOf(params.maType(param.key)),
                            onSelected = { index -> onChange(IndicatorEdits.setParam(config, param.key, MaType.entries[index])) },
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
                    color         = IndicatorEdits.colorOf(config, spec, plot.key),
                    onColorChange = { color -> onChange(IndicatorEdits.setColor(config, spec, plot.key, color)) },
                )
                WidthChips(
                    width         = IndicatorEdits.widthOf(config, spec, plot.key),
                    onWidthChange = { width -> onChange(IndicatorEdits.setWidth(config, spec, plot.key, width)) },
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
                    onAdd               = { onChange(IndicatorEdits.addLevel(config, spec)) },
                    onLevelChange       = { index, value -> onChange(IndicatorEdits.setLevel(config, index, value)) },
                    onRemoveLevel       = { index -> onChange(IndicatorEdits.removeLevel(config, index)) },
                )
            }

            // Reset takes the spec, so the config is rebuilt against this indicator type's
            // definition.
            TxButton(
                text     = stringResource(R.string.trade_indicator_reset),
                onClick  = { onChange(IndicatorEdits.reset(config, spec)) },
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
