/*
 * Turns every Unit emission of a flow into a call of the callback the State currently holds.
 */
package com.brinolix.client.feature.auth.register

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/** Invokes the latest MFA-required callback each time the screen's MFA signal fires. */
internal class MfaRequiredCollector(
    private val currentOnMfaRequired: State<() -> Unit>,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Reading value on each emission picks up a replaced callback without restarting
        // collection.
        currentOnMfaRequired.value()
    }
}
