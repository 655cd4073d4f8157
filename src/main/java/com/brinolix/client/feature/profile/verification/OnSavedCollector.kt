/*
 * Each Unit the flow emits calls whatever callback the State holds at that moment, not one
 * captured earlier.
 */
package com.brinolix.client.feature.profile.verification

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

private class OnSavedCollector(
    private val currentOnSavedDelegate: State<(() -> Unit)>,
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        currentOnSavedDelegate.value.invoke()
    }
}
