/*
 * Runs one launcher-surface refresh as a WorkManager coroutine job, getting the refresher from the
 * application context's launcher entry point on every run.
 */
package com.brinolix.client.feature.widgets.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.brinolix.client.feature.widgets.di.launcherEntryPoint

/**
 * Background refresh of every launcher surface through the app's launcher
 * entry point; fetching is allowed.
 */
class LauncherRefreshWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // An exception thrown here ends the run as a failure, because this method never returns a
        // retry or failure result itself.
        applicationContext.launcherEntryPoint().refresher().refresh(includeShortcuts = true)
        return Result.success()
    }
}
