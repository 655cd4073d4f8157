/*
 * Binds AccountWidget to the app-widget framework and forwards enable and disable events to
 * LauncherWork. These fire when the first instance is placed and after the last is removed, and
 * the superclass runs first.
 */
package com.brinolix.client.feature.widgets.glance

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import com.brinolix.client.feature.widgets.work.LauncherWork

/** Account widget receiver; tells [LauncherWork] when the widget is added or removed. */
class AccountWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = AccountWidget()

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        LauncherWork.onWidgetAdded(context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        LauncherWork.onWidgetRemoved(context)
    }
}
