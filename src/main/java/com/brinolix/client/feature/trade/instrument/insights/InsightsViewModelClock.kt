package com.brinolix.client.feature.trade.instrument.insights

/** Default wall clock for the re-rating throttle. */
private val defaultClock: () -> Long = { System.currentTimeMillis() }
