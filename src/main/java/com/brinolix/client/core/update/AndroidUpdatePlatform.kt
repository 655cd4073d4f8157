/*
 * Carries out self-updates through the Android package installer. isValidPackage compares a
 * downloaded archive with the installed package. install streams the file into a full-install
 * session, checks the install permission again, calls beforeCommit with the session id and then
 * commits. The result of the commit arrives later through InstallStatusReceiver. Every path that
 * fails after a session exists abandons that session. The helpers below read signer digests, map
 * installer exceptions to failures and reserve room for a download.
 */
package com.brinolix.client.core.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Build
import android.os.storage.StorageManager
import androidx.core.content.pm.PackageInfoCompat
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.CancellationException

class AndroidUpdatePlatform(private val context: Context) : UpdatePlatform {

    private val packageManager: PackageManager get() = context.packageManager

    override fun canRequestInstalls(): Boolean =
        // A SecurityException counts as no permission.
        try {
            packageManager.canRequestPackageInstalls()
        } catch (e: SecurityException) {
            false
        }

    /**
     * Accepts the file only if it parses, names this app's package, carries exactly versionCode,
     * is strictly newer than the installed build and shares a signer digest with it; e.g.
     * installed 41 with file 42 and versionCode 42 passes, while file 41, or file 43 against
     * versionCode 42, fails.
     */
    override fun isValidPackage(file: File, versionCode: Int): Boolean {
        val apk = archiveInfo(file) ?: return false
        val installed = installedInfo() ?: return false

        if (apk.packageName != context.packageName) return false

        val offered = PackageInfoCompat.getLongVersionCode(apk)
        val current = PackageInfoCompat.getLongVersionCode(installed)
        if (offered != versionCode.toLong()) return false
        if (offered <= current) return false

        val offeredSigners = apk.signerDigests()
        val currentSigners = installed.signerDigests()
        if (offeredSigners.isEmpty() || currentSigners.isEmpty()) return false
        if (offeredSigners.none { it in currentSigners }) return false
        return true
    }

    override fun install(file: File, beforeCommit: (sessionId: Int) -> Unit): InstallOutcome {
        val installer = packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
            setAppPackageName(context.packageName)
            setSize(file.length())
            setInstallReason(android.content.pm.PackageManager.INSTALL_REASON_USER)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 the session asks to finish without a user prompt; earlier
                // versions keep the default behaviour.
                setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
            }
        }

        val sessionId = try {
            installer.createSession(params)
        } catch (e: Exception) {
            // No session exists yet, so there is nothing to abandon.
            return InstallOutcome.Failed(e.failureOf())
        }

        try {
            installer.openSession(sessionId).use { session ->
                session.openWrite(BASE_APK, 0, file.length()).use { out ->
                    FileInputStream(file).use { input ->
                        input.copyTo(out, bufferSize = COPY_BUFFER_SIZE)
                    }
                    session.fsync(out)
                }

                // The install permission is checked again right before commit.
                if (!canRequestInstalls()) {
                    session.abandon()
                    return InstallOutcome.PermissionMissing
                }

                // Runs only after the data is written and the permission is checked again, just
                // before commit, so the caller has the session id before any status broadcast for
                // it.
                beforeCommit(sessionId)
                session.commit(statusReceiver(sessionId).intentSender)
            }
        } catch (e: Exception) {
            // Any exception, including one thrown by beforeCommit, abandons the session;
            // cancellation is then rethrown rather than reported as a failure.
            abandon(sessionId)
            if (e is CancellationException) throw e
            return InstallOutcome.Failed(e.failureOf())
        }

        return InstallOutcome.Committed(sessionId)
    }

    override fun abandon(sessionId: Int) {
        try {
            packageManager.packageInstaller.abandonSession(sessionId)
        } catch (e: RuntimeException) {
            // Ignored.
        }
    }

    /**
     * Null when the installer has no session with this id.
     */
    override fun sessionProgress(sessionId: Int): Float? =
        packageManager.packageInstaller.getSessionInfo(sessionId)?.progress

    private fun statusReceiver(sessionId: Int): PendingIntent {
        val intent = Intent(context, InstallStatusReceiver::class.java).setPackage(context.packageName)
        val mutability = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The system fills in the status extras, so this must stay mutable.
            PendingIntent.FLAG_MUTABLE
        } else {
            0
        }
        // The session id is the request code, so each session gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras if an id is reused.
        return PendingIntent.getBroadcast(
            context,
            sessionId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or mutability,
        )
    }

    /**
     * A RuntimeException while parsing the archive yields null, which isValidPackage treats as an
     * invalid file.
     */
    private fun archiveInfo(file: File): PackageInfo? = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageArchiveInfo(
                file.path,
                PackageManager.PackageInfoFlags.of(signerFlags()),
            )
        } else {
            @Suppress("DEPRECATION")
            packageManager.getPackageArchiveInfo(file.path, archiveSignerFlags())
        }
    } catch (e: RuntimeException) {
        null
    }

    /**
     * Reads this app's installed package with signer flags; returns null only when the package is
     * not found.
     */
    private fun installedInfo(): PackageInfo? = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(
                context.packageName,
                PackageManager.PackageInfoFlags.of(signerFlags()),
            )
        } else {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(context.packageName, signerFlags().toInt())
        }
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    private companion object {
        const val BASE_APK = "base.apk"
        const val COPY_BUFFER_SIZE = 64 * 1024
    }
}

/** Flags that read an installed package's signers. */
internal fun signerFlags(): Long =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES.toLong()
    else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES.toLong()

/**
 * Flags that read an archive's signers. Before Android 13 an archive may report its signers only
 * through the legacy signatures, so both are asked for.
 */
@Suppress("DEPRECATION")
internal fun archiveSignerFlags(): Int = signerFlags().toInt() or PackageManager.GET_SIGNATURES

/** SHA-256 digests (lowercase hex) of the certificates that sign this package; empty if none were read. */
internal fun PackageInfo.signerDigests(): Set<String> {
    val signing = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) signingInfo else null
    @Suppress("DEPRECATION")
    val signers = when {
        signing == null -> signatures
        signing.hasMultipleSigners() -> signing.apkContentsSigners
        else -> signing.signingCertificateHistory
    }
    return signers.orEmpty().mapTo(mutableSetOf()) {
        MessageDigest.getInstance("SHA-256").digest(it.toByteArray()).toHex()
    }
}

/** The update failure an installer exception stands for. */
private fun Exception.failureOf(): UpdateFailure = when (this) {
    is IOException -> UpdateFailure.STORAGE
    is SecurityException -> UpdateFailure.BLOCKED
    else -> UpdateFailure.UNKNOWN
}

/**
 * Makes sure [bytes] more fit on the volume holding [dir]. When the free space is short, the
 * system is asked to clear cached files to make room; false when it cannot.
 */
internal fun reserveStorage(context: Context, dir: File, bytes: Long): Boolean {
    if (dir.usableSpace >= bytes) return true
    val storage = context.getSystemService(StorageManager::class.java) ?: return false
    return try {
        storage.allocateBytes(storage.getUuidForPath(dir), bytes)
        true
    } catch (e: IOException) {
        false
    }
}
