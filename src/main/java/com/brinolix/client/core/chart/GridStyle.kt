package com.brinolix.client.core.chart

/**
 * How the price/time grid is rendered.
 *
 * - [LINES]  — solid grid lines (default)
 * - [DOTTED] — dotted grid
 * - [OFF]    — no grid
 */
enum class GridStyle { OFF, DOTTED, LINES }
