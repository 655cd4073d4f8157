/*
 * Declares the persisted update records as getter, setter and clear methods, where a null from a
 * getter means nothing is stored.
 */
package com.brinolix.client.core.update

/**
 * Small persisted facts the update flow needs across process death and cold starts, which the
 * volatile [UpdateState] cannot carry.
 */
interface UpdateStore {

    /**
     * Returns the last "Later" decision, which shouldShowUpdatePrompt compares against the offered
     * version.
     */
    fun snooze(): UpdateSnooze?

    fun setSnooze(snooze: UpdateSnooze)

    /** The version code of the pending install, or null if none is recorded. */
    fun pendingInstall(): Int?

    fun setPendingInstall(versionCode: Int)

    fun clearPendingInstall()

    /** Where to resume once "install from this source" has been granted. */
    fun permissionResume(): PermissionResume?

    fun setPermissionResume(resume: PermissionResume)

    fun clearPermissionResume()
}
