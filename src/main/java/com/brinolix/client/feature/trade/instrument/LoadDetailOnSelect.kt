/*
 * Forwards each instrument id it collects to the view model's loadDetail, one call per emission.
 */
package com.brinolix.client.feature.trade.instrument

import kotlinx.coroutines.flow.FlowCollector

// Loads the detail for each selected instrument id.
internal class LoadDetailOnSelect(private val vm: InstrumentViewModel) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        vm.loadDetail(value)
    }
}
