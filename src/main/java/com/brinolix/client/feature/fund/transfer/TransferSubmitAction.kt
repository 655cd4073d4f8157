/*
 * A no-argument function object bound to a receiver. Invoking it casts the receiver to
 * TransferViewModel and calls submit.
 */
package com.brinolix.client.feature.fund.transfer

import kotlin.jvm.internal.FunctionReferenceImpl

internal class TransferSubmitAction(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    TransferViewModel::class.java,
    "submit",
    "submit()V",
    0,
), () -> Any? {
    override fun invoke() {
        (boundReceiver as TransferViewModel).submit()
    }
}
