package com.brinolix.client.feature.trade.instrument.chart

import javax.inject.Qualifier

/**
 * Tags the chart-view preferences instance.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
internal annotation class ChartViewPreferences
