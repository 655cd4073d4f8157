/*
 * Receives the package installer's status for a committed update session and hands the session
 * id, the status code and, for a pending user action, the confirmation intent to AppUpdateManager.
 */
package com.brinolix.client.core.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.core.content.IntentCompat
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** The target of every update session's status PendingIntent. */
@AndroidEntryPoint(BroadcastReceiver::class)
class InstallStatusReceiver : Hilt_InstallStatusReceiver() {

    @Inject lateinit var manager: AppUpdateManager

    override fun onReceive(context: Context, intent: Intent) {
        // Hilt injects the manager here.
        super.onReceive(context, intent)
        manager.onInstallStatus(
            sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, NO_SESSION),
            status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE),
            confirmation = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_INTENT, Intent::class.java),
        )
    }

    private companion object {
        const val NO_SESSION = -1
    }
}
