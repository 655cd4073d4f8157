/*
 * Lists the three chart modes, EMBEDDED, FULLSCREEN and TICKET, each without data.
 */
package com.brinolix.client.core.chart

enum class ChartMode { EMBEDDED, FULLSCREEN, TICKET }
