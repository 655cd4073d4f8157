/*
 * Holds pure helpers over update states and failures. isBusy blocks a second check or install
 * while one is in flight, offersWebsiteDownload picks the failures that offer a website download,
 * and installFailureFor maps PackageInstaller status codes to UpdateFailure.
 */
package com.brinolix.client.core.update

import android.content.pm.PackageInstaller

/** True while something is in flight and a second check/install must not start. */
val UpdateState.isBusy: Boolean
    get() = this is UpdateState.Downloading ||
        this == UpdateState.Verifying ||
        this == UpdateState.Installing ||
        this is UpdateState.ConfirmationRequired

/** Failures for which downloading from the website is offered. */
val UpdateFailure.offersWebsiteDownload: Boolean
    get() = this == UpdateFailure.INVALID_PACKAGE ||
        this == UpdateFailure.CONFLICT ||
        this == UpdateFailure.INCOMPATIBLE ||
        this == UpdateFailure.BLOCKED

/** Maps a [PackageInstaller] status code to an [UpdateFailure]. */
internal fun installFailureFor(status: Int): UpdateFailure = when (status) {
    // Only failure statuses are listed; any other value, including STATUS_SUCCESS or
    // STATUS_PENDING_USER_ACTION, falls to UNKNOWN, so callers must handle those first.
    PackageInstaller.STATUS_FAILURE_ABORTED -> UpdateFailure.CANCELLED
    PackageInstaller.STATUS_FAILURE_BLOCKED -> UpdateFailure.BLOCKED
    PackageInstaller.STATUS_FAILURE_INVALID -> UpdateFailure.INVALID_PACKAGE
    PackageInstaller.STATUS_FAILURE_CONFLICT -> UpdateFailure.CONFLICT
    PackageInstaller.STATUS_FAILURE_STORAGE -> UpdateFailure.STORAGE
    PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> UpdateFailure.INCOMPATIBLE
    else -> UpdateFailure.UNKNOWN
}
