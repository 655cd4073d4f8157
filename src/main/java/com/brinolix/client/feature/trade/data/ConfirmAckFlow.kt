/*
 * Exposes, as a boolean stream, whether the chart confirm-off acknowledgement is stored.
 */
package com.brinolix.client.feature.trade.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConfirmAckFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    /**
     * Each upstream snapshot yields exactly one boolean downstream.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) = flow.collect(ConfirmAckCollector(collector))
}
