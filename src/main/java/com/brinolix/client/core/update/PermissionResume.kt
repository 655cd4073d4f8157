package com.brinolix.client.core.update

/**
 * An update that waits for "install from this source": [versionCode] was about to be downloaded
 * when the permission was found missing at [atMillis].
 *
 * The version is recorded so that only the same release resumes once the permission is granted.
 */
data class PermissionResume(val versionCode: Int, val atMillis: Long)
