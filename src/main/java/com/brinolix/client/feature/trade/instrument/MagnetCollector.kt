/*
 * Collects magnet mode choices and writes each one into the view model's layouts state.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.chartmath.drawing.MagnetMode
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

// Stores the chosen magnet mode in the chart layout.
internal class MagnetCollector(private val vm: InstrumentViewModel) : FlowCollector<MagnetMode> {
    override suspend fun emit(value: MagnetMode) {
        // update retries the copy if layouts changed concurrently, so other layout fields set
        // meanwhile are kept.
        vm.layouts.update { it.copy(magnet = value) }
    }
}
