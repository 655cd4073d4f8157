package com.brinolix.client.feature.trade.instrument.insights

/**
 * Convenience: returns the data if [Loadable.Ready], else null.
 */
public fun <T> Loadable<T>.getDataOrNull(): T? = (this as? Loadable.Ready<T>)?.data
