/*
 * Glance widget that renders the account snapshot from the singleton store, reached through the
 * Hilt entry point. It recomposes whenever the store's snapshot flow emits.
 */
package com.brinolix.client.feature.widgets.glance

import android.content.Context
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import com.brinolix.client.feature.widgets.di.launcherEntryPoint

/**
 * Widget de conta redimensionável: exibe o snapshot de conta do store e acompanha suas atualizações.
 */
class AccountWidget : GlanceAppWidget() {

    override val sizeMode: SizeMode = SizeMode.Exact

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val ep = context.launcherEntryPoint()
        val store = ep.store()
        // Read before provideContent so that the first composition shows the stored snapshot
        // instead of waiting for the flow's first emission.
        val initial = store.currentSnapshot()
        provideContent {
            val snapshot by store.snapshot.collectAsState(initial)
            AccountContent(snapshot)
        }
    }
}
