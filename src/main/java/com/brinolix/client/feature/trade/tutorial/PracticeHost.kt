package com.brinolix.client.feature.trade.tutorial

/** The surfaces the guide can spotlight and narrate near. */
enum class PracticeHost { SHELL, CHART, ORDER, TRADE, POSITION }
