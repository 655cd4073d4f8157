/*
 * Emits the first component of every incoming pair; a null detail is passed on as null, so every
 * upstream emission reaches downstream.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.model.InstrumentDetailDto

import kotlin.Pair

import kotlinx.coroutines.flow.FlowCollector

internal class InstrumentDetailCollector(
    private val downstream: FlowCollector<InstrumentDetailDto?>,
) : FlowCollector<Pair<InstrumentDetailDto?, *>> {
    override suspend fun emit(value: Pair<InstrumentDetailDto?, *>) {
        downstream.emit(value.first)
    }
}
