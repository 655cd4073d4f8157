package com.brinolix.client.core.chart.overlay

/** Тон тега. */
enum class TagTone { NEUTRAL, PROFIT, LOSS, BUY, SELL, WARNING, INFO }
