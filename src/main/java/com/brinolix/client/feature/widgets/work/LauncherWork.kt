/*
 * Keeps one periodic WorkManager job for launcher refreshes in step with whether any launcher
 * widget is placed, and adds a one-off job for immediate renders. Callers go through sync,
 * onWidgetAdded and onWidgetRemoved. Each checks placement through LauncherWidgets where needed,
 * then enqueues or cancels work by a fixed unique-work name, so repeated calls end in one job
 * rather than duplicates.
 */
package com.brinolix.client.feature.widgets.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.brinolix.client.feature.widgets.glance.LauncherWidgets
import java.util.concurrent.TimeUnit

/**
 * Schedules the launcher-surface refresh. One worker refreshes everything and
 * runs only with a connected network, periodically every 15 minutes.
 * Idempotent — safe to call after every placement change.
 */
object LauncherWork {
    /**
     * WorkManager keys unique work on these names, so renaming one would leave jobs already
     * enqueued under the old name untouched by cancel and schedule.
     */
    private const val PERIODIC = "launcher_surfaces_periodic"
    private const val NOW = "launcher_surfaces_now"
    /**
     * Fifteen minutes is the WorkManager minimum for periodic work, and shorter periods are raised
     * to it.
     */
    private const val PERIOD_MINUTES = 15L

    private val network =
        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

    /** Reconciliation: scheduled exactly while something is placed. */
    fun sync(context: Context) {
        if (LauncherWidgets.anyPlaced(context)) schedule(context) else cancel(context)
    }

    /** A widget was just placed: schedule (idempotent) + render immediately. */
    fun onWidgetAdded(context: Context) {
        schedule(context)
        refreshNow(context)
    }

    /** A surface was removed: stop the schedule when nothing is left. */
    fun onWidgetRemoved(context: Context) {
        if (!LauncherWidgets.anyPlaced(context)) cancel(context)
    }

    private fun schedule(context: Context) {
        val request = PeriodicWorkRequestBuilder<LauncherRefreshWorker>(PERIOD_MINUTES, TimeUnit.MINUTES)
            .setConstraints(network)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            PERIODIC,
            // KEEP: re-scheduling must not reset the period.
            ExistingPeriodicWorkPolicy.KEEP,
            request,
        )
    }

    private fun refreshNow(context: Context) {
        val request = OneTimeWorkRequestBuilder<LauncherRefreshWorker>()
            .setConstraints(network)
            .build()
        // REPLACE cancels an immediate refresh that is still pending or running and enqueues this
        // one, so rapid placements collapse into the latest request.
        WorkManager.getInstance(context).enqueueUniqueWork(NOW, ExistingWorkPolicy.REPLACE, request)
    }

    private fun cancel(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(PERIODIC)
    }
}
