/*
 * Models the install flow as a sealed set of states, so a when over them can be exhaustive. Only
 * Downloading, ConfirmationRequired and Failed carry data: byte progress, the system confirmation
 * intent and the failure reason.
 */
package com.brinolix.client.core.update

import android.content.Intent

/**
 * Where the install flow currently stands.
 */
sealed interface UpdateState {

    /**
     * Idle is not counted by isBusy, so a new check or install may start from here.
     */
    data object Idle : UpdateState

    /** Streaming the package to disk. */
    data class Downloading(val downloadedBytes: Long, val totalBytes: Long) : UpdateState

    /** Downloaded; the package is being checked. */
    data object Verifying : UpdateState

    /** The app has not yet been allowed to install packages on this device. */
    data object NeedsPermission : UpdateState

    /** The package is ready to be installed. */
    data object ReadyToInstall : UpdateState

    /** The system has been handed the package; awaiting its confirmation. */
    data object Installing : UpdateState

    /**
     * The system must prompt the user to confirm the installation ([intent] launches its
     * activity).
     */
    data class ConfirmationRequired(val intent: Intent) : UpdateState

    /** The update failed with [failure]. */
    data class Failed(val failure: UpdateFailure) : UpdateState
}
