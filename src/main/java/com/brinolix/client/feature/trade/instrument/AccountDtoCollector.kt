/*
 * Forwards the account of each live account downstream; a null live account becomes a null DTO
 * rather than being skipped.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.feature.trade.data.LiveAccount

import kotlinx.coroutines.flow.FlowCollector

internal class AccountDtoCollector(
    private val downstream: FlowCollector<TradingAccountDto?>,
) : FlowCollector<LiveAccount?> {
    override suspend fun emit(value: LiveAccount?) {
        downstream.emit(value?.account)
    }
}
