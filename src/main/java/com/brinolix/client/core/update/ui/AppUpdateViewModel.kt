/*
 * Thin UI-facing wrapper around one AppUpdateManager. The four state flows are the manager's own
 * flows exposed again, so the view model keeps no update state of its own, and every action method
 * hands straight off to the manager. Two strings are computed once at construction from
 * NetworkConfig. The consent handoff works in two steps: takeConfirmation gives the UI the pending
 * intent, and if that intent cannot be launched, the UI calls onConfirmationLaunchFailed.
 */
package com.brinolix.client.core.update.ui

import android.content.Intent
import androidx.lifecycle.ViewModel
import com.brinolix.client.core.network.NetworkConfig
import com.brinolix.client.core.update.AppUpdateManager
import com.brinolix.client.core.update.UpdateCheckStatus
import com.brinolix.client.core.update.UpdateOffer
import com.brinolix.client.core.update.UpdateState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/**
 * Exposes the updater's state to the UI and forwards the user's update actions
 * to the [AppUpdateManager].
 */
@HiltViewModel
class AppUpdateViewModel
    @Inject
    constructor(
        private val manager: AppUpdateManager,
        networkConfig: NetworkConfig,
    ) : ViewModel() {
        // These are the manager's own flow instances, so collectors here see every change the
        // manager makes, with nothing copied in between.
        val offer: StateFlow<UpdateOffer?> = manager.offer
        val state: StateFlow<UpdateState> = manager.state
        val promptVisible: StateFlow<Boolean> = manager.promptVisible
        val checkStatus: StateFlow<UpdateCheckStatus> = manager.checkStatus

        // Read once when the view model is built and kept as a plain string.
        val versionLabel: String = networkConfig.appVersionHeader

        /** Direct link to the latest release APK on the REST backend. */
        val websiteApkUrl: String = networkConfig.restBaseUrl + LATEST_APK_PATH

        /** One-shot user-driven update check. */
        fun checkForUpdates() = manager.requestCheck()

        fun start() = manager.start()

        fun cancel() = manager.cancel()

        fun snooze() = manager.snooze()

        fun showPrompt() = manager.showPrompt()

        fun dismissError() = manager.dismissError()

        fun onPermissionMaybeGranted() = manager.onPermissionMaybeGranted()

        /** Hands off the pending consent intent, if any. */
        fun takeConfirmation(): Intent? = manager.takeConfirmation()

        /** The consent intent produced by takeConfirmation() could not be launched. */
        fun onConfirmationLaunchFailed() = manager.onConfirmationLaunchFailed()

        /** The UI resumed while an install was in progress. */
        fun onResumedWhileInstalling() = manager.onResumedWhileInstalling()

        // The path is appended to the base URL by plain string concatenation, and no separator is
        // added between them.
        private companion object {
            /** Path of the latest release APK, relative to the REST base URL. */
            const val LATEST_APK_PATH = "downloads/android/latest.apk"
        }
    }
