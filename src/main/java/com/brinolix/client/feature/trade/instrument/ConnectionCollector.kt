/*
 * Mirrors the connection state into the view model and republishes the quote after every state it
 * receives.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.network.ws.ConnectionState
import kotlinx.coroutines.flow.FlowCollector

// Resyncs when the connection comes back, then republishes the quote.
internal class ConnectionCollector(private val vm: InstrumentViewModel) : FlowCollector<ConnectionState> {
    override suspend fun emit(value: ConnectionState) {
        val now = value is ConnectionState.Connected
        // Must run before the assignment below so resync fires only on a
        // not-connected-to-connected change. For example, Connected followed by Connected resyncs
        // once.
        if (now && !vm.connected) vm.resync()
        vm.connected = now
        vm.publishQuote()
    }
}
