/*
 * Hosts WatchlistWidget as a Glance app widget and ties LauncherWork to whether any widget is
 * placed: the first placement calls onWidgetAdded, and removing the last one calls
 * onWidgetRemoved.
 */
package com.brinolix.client.feature.widgets.glance

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import com.brinolix.client.feature.widgets.work.LauncherWork

class WatchlistWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = WatchlistWidget()

    // onEnabled runs when the first widget is placed, onDisabled when the
    // last one is removed.
    override fun onEnabled(context: Context) {
        // The super call runs first, so Glance's own handling completes before LauncherWork is
        // notified.
        super.onEnabled(context)
        LauncherWork.onWidgetAdded(context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        LauncherWork.onWidgetRemoved(context)
    }
}
