/*
 * A no-argument function object bound to a receiver. Invoking it casts the receiver to
 * TransferViewModel and starts a new transfer.
 */
package com.brinolix.client.feature.fund.transfer

import kotlin.jvm.internal.FunctionReferenceImpl

internal class TransferNewAction(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    TransferViewModel::class.java,
    "newTransfer",
    "newTransfer()V",
    0,
), () -> Any? {
    override fun invoke() {
        (boundReceiver as TransferViewModel).newTransfer()
    }
}
