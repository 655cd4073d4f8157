/*
 * Reads the view model's protection scale anew on every invoke, as a no-argument function.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.feature.trade.instrument.trading.ProtectionScale

internal class ProtectionScaleGetter(private val vm: InstrumentViewModel) : () -> ProtectionScale {
    override fun invoke(): ProtectionScale = vm.protectionScale()
}
