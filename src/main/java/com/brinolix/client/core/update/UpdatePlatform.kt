/*
 * Declares what the updater needs from the device: the install permission, a check of a
 * downloaded package, and installer sessions (install, progress, abandon). An install ends in an
 * InstallOutcome; the final result of a committed session arrives later as an install status.
 */
package com.brinolix.client.core.update

import java.io.File

/** The device side of self-updating. */
interface UpdatePlatform {

    /** Whether this app may install packages. */
    fun canRequestInstalls(): Boolean

    /** Whether [file] is a valid, newer build of this app with version [versionCode]. */
    fun isValidPackage(file: File, versionCode: Int): Boolean

    /** Hands [file] to the installer, calling [beforeCommit] with the session id just before commit. */
    fun install(file: File, beforeCommit: (sessionId: Int) -> Unit): InstallOutcome

    /** Abandons installer session [sessionId]. */
    fun abandon(sessionId: Int)

    /** The progress of installer session [sessionId], or null when it no longer exists. */
    fun sessionProgress(sessionId: Int): Float?
}

/** How handing a file to the installer ended. */
sealed interface InstallOutcome {

    /** The session was committed; its result arrives as an install status. */
    data class Committed(val sessionId: Int) : InstallOutcome

    /** The install permission was withdrawn before commit. */
    data object PermissionMissing : InstallOutcome

    /** No session could be committed, for [failure]. */
    data class Failed(val failure: UpdateFailure) : InstallOutcome
}
