/*
 * Holds the chart model, live data, view state and callbacks together as one value, so they can be
 * passed around as a unit.
 */
package com.brinolix.client.feature.trade.instrument.chart

import com.brinolix.client.core.chart.ChartCallbacks
import com.brinolix.client.core.chart.ChartLive
import com.brinolix.client.core.chart.ChartModel
import com.brinolix.client.core.chart.ChartState

class NativeChartInputs(
    val model: ChartModel,
    val live: ChartLive,
    val state: ChartState,
    val callbacks: ChartCallbacks,
)
