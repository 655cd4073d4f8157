package com.brinolix.client.core.chart

/** The time zone the chart displays times in. */
enum class ChartZoneMode { LOCAL, UTC, BROKER }
