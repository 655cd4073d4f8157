/*
 * Wraps an InstrumentViewModel as an (Int) -> Unit that calls its stepLots, with the name and
 * signature metadata Kotlin's function-reference base class expects.
 */
package com.brinolix.client.feature.trade.prochart

import com.brinolix.client.feature.trade.instrument.InstrumentViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [InstrumentViewModel.stepLots] on the given receiver. */
internal class StepLotsReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, InstrumentViewModel::class.java, "stepLots", "stepLots(I)V", 0),
    Function1<Int, Any?> {
    /**
     * The receiver must be an InstrumentViewModel, or this cast throws ClassCastException.
     */
    override fun invoke(p1: Int) = (receiver as InstrumentViewModel).stepLots(p1)
}
