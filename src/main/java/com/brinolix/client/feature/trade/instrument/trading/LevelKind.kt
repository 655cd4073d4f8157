package com.brinolix.client.feature.trade.instrument.trading

/** Какой из уровней защиты: стоп-лосс или тейк-профит. */
enum class LevelKind { STOP_LOSS, TAKE_PROFIT }
