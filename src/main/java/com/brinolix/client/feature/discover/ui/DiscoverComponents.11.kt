/*
 * Shows an economic event's previous, forecast and actual figures as three labelled columns.
 * EventValues lays out a full-width row and gives each column weight 1f, so the three share the
 * width equally. The private EventValue puts a small tertiary label above the figure, and large
 * only switches the figure between the numL and numS styles.
 */
package com.brinolix.client.feature.discover.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.feature.discover.R

// A row of the event's previous, forecast and actual values in equal-width cells.
@Composable
internal fun EventValues(
    event: EconomicEventDto,
    modifier: Modifier = Modifier,
    large: Boolean = false,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Call order fixes the left-to-right order of previous, forecast and actual, and all three
        // use the event's single unit.
        EventValue(stringResource(R.string.discover_event_previous), event.previous, event.unit, large, Modifier.weight(1f))
        EventValue(stringResource(R.string.discover_event_forecast), event.forecast, event.unit, large, Modifier.weight(1f))
        EventValue(stringResource(R.string.discover_event_actual), event.actual, event.unit, large, Modifier.weight(1f))
    }
}

@Composable
private fun EventValue(
    label: String,
    value: String?,
    unit: String?,
    large: Boolean,
    modifier: Modifier,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            text = label,
            color = TxTheme.colors.textTertiary,
            style = TxType.bodyS,
        )
        // A missing value is shown as a dash in the muted colour.
        val shown = value?.let { "$it${unit ?: ""}" } ?: "—"
        // A value of 3.2 with unit % reads 3.2%, and with a null unit just 3.2; only a null value
        // is muted.
        Text(
            text = shown,
            color = if (value == null) TxTheme.colors.textTertiary else TxTheme.colors.textPrimary,
            style = if (large) TxType.numL else TxType.numS,
        )
    }
}
