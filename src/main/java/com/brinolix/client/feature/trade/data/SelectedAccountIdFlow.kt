/*
 * Builds a cold flow: collecting it collects the upstream preferences through a
 * SelectedAccountIdCollector, so nothing is read until a consumer collects.
 */
package com.brinolix.client.feature.trade.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The stored selected account id, or null if none is stored. */
public class SelectedAccountIdFlow(internal val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>): Unit {
        upstream.collect(SelectedAccountIdCollector<Any?>(collector))
    }
}
