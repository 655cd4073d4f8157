/*
 * Emits one Unit to the receiving collector as a start tick.
 */
package com.brinolix.client.feature.trade.tab

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Unit>.emitStartSignal() = emit(Unit)
