package com.brinolix.client.feature.trade.data

import javax.inject.Qualifier

/**
 * Qualifier for the trade feature's preferences storage.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class TradePreferences
