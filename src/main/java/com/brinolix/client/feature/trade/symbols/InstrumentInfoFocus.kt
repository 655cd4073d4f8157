package com.brinolix.client.feature.trade.symbols

/** В какую часть экрана сведений об инструменте перевести фокус при открытии. */
enum class InstrumentInfoFocus { TOP, TRADING_HOURS }
