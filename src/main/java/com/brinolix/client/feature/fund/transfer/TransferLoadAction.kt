/*
 * A no-argument function object bound to a receiver. Invoking it casts the receiver to
 * TransferViewModel and calls load.
 */
package com.brinolix.client.feature.fund.transfer

import kotlin.jvm.internal.FunctionReferenceImpl

internal class TransferLoadAction(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    TransferViewModel::class.java,
    "load",
    "load()V",
    0,
), () -> Any? {
    override fun invoke() {
        (boundReceiver as TransferViewModel).load()
    }
}
