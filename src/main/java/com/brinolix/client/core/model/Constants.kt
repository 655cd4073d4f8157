/*
 * Holds shared client constants: the selectable timeframes and leverage values, the display order
 * and labels for instrument categories, the API and WebSocket paths, and default and limit values.
 */
package com.brinolix.client.core.model

/**
 * Follows the declaration order of the Timeframe enum entries.
 */
val TIMEFRAMES: List<Timeframe> = Timeframe.entries
/**
 * Sorted ascending; the last entry, 1000, equals MAX_LEVERAGE and DEMO_DEFAULT_LEVERAGE, and
 * REAL_DEFAULT_LEVERAGE, 100, is also one of the options.
 */
val LEVERAGE_OPTIONS = listOf(1, 2, 5, 10, 20, 30, 50, 100, 200, 300, 400, 500, 1000)

val INSTRUMENT_CATEGORY_ORDER = listOf(
    InstrumentCategory.FOREX,
    InstrumentCategory.STOCKS,
    InstrumentCategory.METALS,
    InstrumentCategory.INDICES,
    InstrumentCategory.ENERGIES,
    InstrumentCategory.CRYPTO,
    InstrumentCategory.ETFS,
    InstrumentCategory.FUTURES,
)

/**
 * Gives a label for each of the eight categories in INSTRUMENT_CATEGORY_ORDER.
 */
val INSTRUMENT_CATEGORY_LABELS = mapOf(
    InstrumentCategory.FOREX to "Forex",
    InstrumentCategory.STOCKS to "Stocks",
    InstrumentCategory.METALS to "Metals",
    InstrumentCategory.INDICES to "Indices",
    InstrumentCategory.ENERGIES to "Energies",
    InstrumentCategory.CRYPTO to "Crypto",
    InstrumentCategory.ETFS to "ETFs",
    InstrumentCategory.FUTURES to "Futures",
)

const val WS_PATH = "/ws"
const val API_PREFIX = "/api/v1"

/** Default trade volume. */
const val DEFAULT_TRADE_VOLUME = "0.10"

const val REAL_DEFAULT_LEVERAGE = 100
const val DEMO_DEFAULT_LEVERAGE = 1000
const val MAX_LEVERAGE = 1000

/** Number of points drawn in a sparkline. */
const val SPARKLINE_POINTS = 48

/** Cap on active price alerts. */
const val MAX_ACTIVE_PRICE_ALERTS = 50

/** Maximum number of currencies for an economic event. */
const val ECONOMIC_EVENT_MAX_CURRENCIES = 10

val ECONOMIC_EVENT_REMINDER_MINUTES = listOf(5, 15, 30, 60)
