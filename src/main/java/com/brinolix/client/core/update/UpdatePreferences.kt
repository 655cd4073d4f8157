/*
 * Persists the update flow's snooze, pending-install marker and permission-resume record in one
 * private SharedPreferences file, implementing UpdateStore for the whole app as a singleton. Each
 * record is keyed by a version code, and the NONE value stands for "absent", so the getters return
 * null and ignore any timestamp left behind. Snooze and resume writes use apply(), which queues
 * the disk write, while the pending-install writes use commit(), which blocks until written.
 */
package com.brinolix.client.core.update

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * [UpdateStore] backed by plain [SharedPreferences].
 *
 * These values are not secrets — version codes and timestamps.
 */
@Singleton
class UpdatePreferences @Inject constructor(
    @ApplicationContext context: Context,
) : UpdateStore {

    private val prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    override fun snooze(): UpdateSnooze? {
        val versionCode = prefs.getInt(KEY_SNOOZE_VERSION, NONE)
        // A stored version code of -1 reads back the same as no snooze, so the timestamp is only
        // read once a real version is present.
        if (versionCode == NONE) return null
        return UpdateSnooze(versionCode, prefs.getLong(KEY_SNOOZE_AT, 0L))
    }

    override fun setSnooze(snooze: UpdateSnooze) {
        // Both keys go through one editor so they are applied together and a reader never pairs
        // one snooze's version with another's time.
        prefs.edit()
            .putInt(KEY_SNOOZE_VERSION, snooze.versionCode)
            .putLong(KEY_SNOOZE_AT, snooze.atMillis)
            .apply()
    }

    override fun pendingInstall(): Int? {
        val versionCode = prefs.getInt(KEY_PENDING_VERSION, NONE)
        return if (versionCode == NONE) null else versionCode
    }

    // The pending-install marker is written with commit() so it is on disk before returning.
    override fun setPendingInstall(versionCode: Int) {
        prefs.edit().putInt(KEY_PENDING_VERSION, versionCode).commit()
    }

    override fun clearPendingInstall() {
        // Removal also uses commit(), matching setPendingInstall, so a cleared marker is already
        // on disk when this returns.
        prefs.edit().remove(KEY_PENDING_VERSION).commit()
    }

    override fun permissionResume(): PermissionResume? {
        val versionCode = prefs.getInt(KEY_RESUME_VERSION, NONE)
        if (versionCode == NONE) return null
        return PermissionResume(versionCode, prefs.getLong(KEY_RESUME_AT, 0L))
    }

    override fun setPermissionResume(resume: PermissionResume) {
        prefs.edit()
            .putInt(KEY_RESUME_VERSION, resume.versionCode)
            .putLong(KEY_RESUME_AT, resume.atMillis)
            .apply()
    }

    override fun clearPermissionResume() {
        // Only the version key decides presence, but the timestamp is removed too so no stale time
        // is left behind.
        prefs.edit()
            .remove(KEY_RESUME_VERSION)
            .remove(KEY_RESUME_AT)
            .apply()
    }

    private companion object {
        const val FILE_NAME = "tx_app_update"
        const val KEY_SNOOZE_VERSION = "snooze_version_code"
        const val KEY_SNOOZE_AT = "snooze_at_ms"
        const val KEY_PENDING_VERSION = "pending_install_version_code"
        const val KEY_RESUME_VERSION = "permission_resume_version_code"
        const val KEY_RESUME_AT = "permission_resume_at_ms"
        /**
         * Android version codes are positive, so -1 can never collide with a real stored version.
         */
        const val NONE = -1
    }
}
