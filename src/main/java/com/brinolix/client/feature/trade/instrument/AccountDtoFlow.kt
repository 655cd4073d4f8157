/*
 * Presents a stream of live accounts as a stream of their account DTOs, one DTO value for each
 * upstream value.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.feature.trade.data.LiveAccount

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AccountDtoFlow(
    private val upstream: Flow<LiveAccount?>,
) : Flow<TradingAccountDto?> {
    override suspend fun collect(collector: FlowCollector<TradingAccountDto?>) {
        // Each collect starts its own upstream collection; nothing is cached or shared between
        // collectors.
        upstream.collect(AccountDtoCollector(collector))
    }
}
