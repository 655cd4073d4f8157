/*
 * Reports whether any watchlist or account widget instance is still placed, by asking
 * AppWidgetManager for each receiver's widget ids.
 */
package com.brinolix.client.feature.widgets.glance

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context

/** Answers "is either launcher widget (watchlist or account) still placed?". */
object LauncherWidgets {
    fun anyPlaced(context: Context): Boolean {
        val manager = AppWidgetManager.getInstance(context) ?: return false
        // A lookup that throws counts as not placed.
        return listOf(WatchlistWidgetReceiver::class.java, AccountWidgetReceiver::class.java)
            .any { receiver ->
                try {
                    // any stops at the first receiver that has ids, so the account lookup runs
                    // only when no watchlist widget is found.
                    manager.getAppWidgetIds(ComponentName(context, receiver)).isNotEmpty()
                } catch (e: RuntimeException) {
                    false
                }
            }
    }
}
