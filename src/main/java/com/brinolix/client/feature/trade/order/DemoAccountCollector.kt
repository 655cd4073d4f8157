/*
 * Stores each emitted demo account, null included, in the view model's state, writing _state
 * directly with update instead of going through mutate.
 */
package com.brinolix.client.feature.trade.order

import com.brinolix.client.core.model.TradingAccountDto

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class DemoAccountCollector(private val viewModel: NewOrderViewModel) :
    FlowCollector<TradingAccountDto?> {
    override suspend fun emit(demo: TradingAccountDto?) {
        viewModel._state.update { it.copy(demoAccount = demo) }
    }
}
