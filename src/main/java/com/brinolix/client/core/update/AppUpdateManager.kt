/*
 * Runs the in-app self-update. Each advertised config becomes an offer, a prompt visibility and an
 * update state, all published as flows. A user start launches one job per attempt. The job checks
 * the install permission, downloads, verifies, then hands the file to the platform installer.
 * Install results arrive later through onInstallStatus and are matched against the tracked session
 * id. Every mutable field is guarded by one lock, and job-side writes check that their own Job is
 * still active. The store persists the snooze, the pending install version and the permission
 * resume across process death. Two package descriptions match when their version codes are equal
 * and their SHA-256 strings are equal, ignoring letter case.
 */
package com.brinolix.client.core.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import com.brinolix.client.core.model.AndroidApkDto
import com.brinolix.client.core.model.AndroidAppConfigDto
import com.brinolix.client.core.network.NetworkConfig
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Drives the self-update flow: download, verification, the update prompt, PackageInstaller
 * sessions and their install statuses, and the persisted state that survives process death.
 *
 * A file that fails verification, or that the installer refuses, is deleted from the cache and
 * not tried again.
 */
@Singleton
class AppUpdateManager(
    private val selfUpdateEnabled: Boolean,
    private val currentVersionCode: Int,
    private val source: ApkSource,
    private val platform: UpdatePlatform,
    private val store: UpdateStore,
    private val scope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
    private val nowMillis: () -> Long,
) {
    /**
     * Builds the real collaborators. Downloads use a copy of the shared OkHttpClient with a
     * 60-second read timeout and write to an app-update folder under the cache directory.
     */
    @Inject
    constructor(
        @ApplicationContext context: Context,
        config: AppUpdateConfig,
        networkConfig: NetworkConfig,
        client: OkHttpClient,
        preferences: UpdatePreferences,
        scope: CoroutineScope
    ) : this(
        selfUpdateEnabled = config.selfUpdateEnabled,
        currentVersionCode = networkConfig.appVersionCode,
        source = ApkDownloader(
            client = client.newBuilder()
                .readTimeout(DOWNLOAD_READ_TIMEOUT_S, TimeUnit.SECONDS)
                .build(),
            dir = File(context.cacheDir, "app-update"),
            reserveSpace = { dir, needed -> reserveStorage(context, dir, needed) },
        ),
        platform = AndroidUpdatePlatform(context),
        store = preferences,
        scope = scope,
        ioDispatcher = Dispatchers.IO,
        nowMillis = System::currentTimeMillis,
    )

    /**
     * Written only by onConfig, so it always reflects the latest advertised config.
     */
    private val _offer = MutableStateFlow<UpdateOffer>(UpdateOffer.None)
    val offer: StateFlow<UpdateOffer> = _offer.asStateFlow()

    /**
     * Written under the lock. The attempt job writes only through update() or after checking
     * myJob.isActive, so a superseded attempt cannot overwrite a newer state.
     */
    private val _state = MutableStateFlow<UpdateState>(UpdateState.Idle)
    val state: StateFlow<UpdateState> = _state.asStateFlow()

    /**
     * Recomputed only by refreshPrompt, and false whenever the offer is not Optional.
     */
    private val _promptVisible = MutableStateFlow(false)
    val promptVisible: StateFlow<Boolean> = _promptVisible.asStateFlow()

    /** Emitted when the advertised offer has gone stale (404); the UI asks for a fresh config. */
    private val _offerStale = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val offerStale: SharedFlow<Unit> = _offerStale.asSharedFlow()

    /** Emitted when the UI asks for a config re-check. Collected by a screen-lifetime observer. */
    private val _checkRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val checkRequests: SharedFlow<Unit> = _checkRequests.asSharedFlow()

    /** Progress of an on-demand re-check. Resolves to FOUND/UP_TO_DATE, or FAILED if no response. */
    private val _checkStatus = MutableStateFlow(UpdateCheckStatus.IDLE)
    val checkStatus: StateFlow<UpdateCheckStatus> = _checkStatus.asStateFlow()

    /** Triggers a re-check of the startup config. Only meaningful while a screen collects [checkRequests]. */
    fun requestCheck() {
        // A second call while a check is pending is ignored, so only one request is ever in
        // flight.
        if (_checkStatus.value == UpdateCheckStatus.CHECKING) return
        // No observer means nothing will ever resolve the spinner — fail fast instead of spinning forever.
        if (_checkRequests.subscriptionCount.value == 0) {
            _checkStatus.value = UpdateCheckStatus.FAILED
            return
        }
        _checkStatus.value = UpdateCheckStatus.CHECKING
        // tryEmit fails only when the one-slot buffer still holds an uncollected earlier request;
        // the check then fails at once instead of spinning.
        if (!_checkRequests.tryEmit(Unit)) _checkStatus.value = UpdateCheckStatus.FAILED
    }

    /** The repository's re-check failed (network/parse). Fails the pending re-check. */
    fun onCheckFailed() {
        // A check that onConfig already resolved keeps FOUND or UP_TO_DATE.
        if (_checkStatus.value == UpdateCheckStatus.CHECKING) _checkStatus.value = UpdateCheckStatus.FAILED
    }

    private val lock = Any()

    // Guarded by [lock].
    private var job: Job? = null
    /**
     * True once the user explicitly asked for the prompt, which makes refreshPrompt ignore
     * hiddenVersion.
     */
    private var requested = false
    /**
     * In-memory only: the version snoozed while an update was busy, so the persisted snooze is not
     * touched mid-update.
     */
    private var hiddenVersion: Int? = null
    /**
     * The installer session being followed. While it is set, statuses of other sessions are
     * dropped.
     */
    private var sessionId: Int? = null
    private var installingApk: AndroidApkDto? = null
    /**
     * Lets onResumedWhileInstalling probe the session only after the system dialog was actually
     * started.
     */
    private var confirmationLaunched = false
    /**
     * Apk of the most recent attempt, compared with each new config to decide whether a Failed or
     * ReadyToInstall state still applies.
     */
    private var attemptApk: AndroidApkDto? = null
    /**
     * Last refused file and why. start() replays this failure instead of downloading the same file
     * again.
     */
    private var refusal: Refusal? = null
    private val abandonedSessions = mutableSetOf<Int>()

    /**
     * Launched on the IO dispatcher so construction never waits on file deletion.
     */
    init {
        // Reclaim cache left from versions up to the installed one.
        scope.launch(ioDispatcher) { source.deleteUpTo(currentVersionCode) }
    }

    /** Delivers the advertised config. Publishes the new offer and state atomically. */
    fun onConfig(android: AndroidAppConfigDto?) {
        synchronized(lock) {
            val newOffer = decideUpdateOffer(android, currentVersionCode, selfUpdateEnabled)
            _offer.value = newOffer
            // On-demand re-check: the first config response resolves a pending check.
            if (_checkStatus.value == UpdateCheckStatus.CHECKING) {
                _checkStatus.value =
                    if (newOffer is UpdateOffer.None) UpdateCheckStatus.UP_TO_DATE else UpdateCheckStatus.FOUND
            }
            // Once the offer is no longer Optional, an earlier explicit request must not resurface
            // for a later optional offer.
            if (newOffer !is UpdateOffer.Optional) requested = false

            val previous = attemptApk
            val currentState = _state.value
            val incoming = newOffer.installableApk
            // Stay on a failed retry button unless the new apk declares the same file that failed.
            if (previous != null && (currentState is UpdateState.Failed || currentState == UpdateState.ReadyToInstall)) {
                if (incoming == null || !incoming.isSameFileAs(previous)) {
                    _state.value = UpdateState.Idle
                }
            }
            refreshPrompt()
            // Runs inside the same lock as the offer change, so a permission resume cannot race
            // with start().
            resumeAfterPermission(incoming)
        }
    }

    /** User-initiated start. No-op while an update session is active. */
    fun start() {
        synchronized(lock) {
            val apk = _offer.value.installableApk ?: return
            // Either a job that is still running or a busy state blocks a second attempt.
            if (job?.isActive == true || _state.value.isBusy) return
            // A file the installer already refused for this offer will be refused again; offer nothing.
            val recorded = refusal?.takeIf { it.apk.isSameFileAs(apk) }
            if (recorded != null) {
                _state.value = UpdateState.Failed(recorded.failure)
                return
            }
            launchJob(apk)
        }
    }

    fun cancel() {
        synchronized(lock) {
            // Cleared first so that a later config cannot restart an update the user cancelled.
            store.clearPermissionResume()
            when (_state.value) {
                is UpdateState.Downloading, UpdateState.Verifying -> {
                    // Only the download and verify phases are cancelled here. Once a session
                    // exists, the else branch leaves the state to the installer's status.
                    job?.cancel()
                    // Set directly: the cancelled coroutine must not be trusted to publish anything.
                    _state.value = UpdateState.Idle
                }
                UpdateState.NeedsPermission -> _state.value = UpdateState.Idle
                else -> Unit
            }
        }
    }

    /** Dismisses without deleting what is already on disk. */
    fun snooze() {
        synchronized(lock) {
            requested = false
            store.clearPermissionResume()
            (_offer.value as? UpdateOffer.Optional)?.let { optional ->
                if (_state.value.isBusy) hiddenVersion = optional.apk.versionCode
                else store.setSnooze(UpdateSnooze(optional.apk.versionCode, nowMillis()))
            }
            if (_state.value == UpdateState.NeedsPermission || _state.value is UpdateState.Failed) {
                _state.value = UpdateState.Idle
            }
            refreshPrompt()
        }
    }

    fun showPrompt() {
        synchronized(lock) {
            // An explicit show overrides both the in-memory hide and the persisted snooze check.
            requested = true
            hiddenVersion = null
            refreshPrompt()
        }
    }

    fun dismissError() {
        synchronized(lock) {
            store.clearPermissionResume()
            if (_state.value is UpdateState.Failed || _state.value == UpdateState.NeedsPermission) {
                _state.value = UpdateState.Idle
            }
        }
    }

    /**
     * Re-checks the install permission after the user may have granted it, and restarts the
     * update that was waiting for it.
     */
    fun onPermissionMaybeGranted() {
        synchronized(lock) {
            if (_state.value != UpdateState.NeedsPermission) return
            // Returning from settings does not prove the permission was granted, so the platform
            // is asked again.
            if (job?.isActive == true || !platform.canRequestInstalls()) return
            val apk = _offer.value.installableApk
            // Uses the current offer, so a newer apk advertised meanwhile is the one downloaded.
            if (apk != null) launchJob(apk)
        }
    }

    /**
     * Takes the confirmation exactly once. A rotation or recomposition after taking it never
     * receives the same Intent again, because taking it advances the state to [UpdateState.Installing].
     */
    fun takeConfirmation(): Intent? {
        synchronized(lock) {
            val confirmation = (_state.value as? UpdateState.ConfirmationRequired) ?: return null
            _state.value = UpdateState.Installing
            // Marks the dialog as started so onResumedWhileInstalling may later probe the session.
            confirmationLaunched = true
            return confirmation.intent
        }
    }

    /** The activity reports the system dialog is on screen. */
    fun onConfirmationLaunched() {
        synchronized(lock) {
            // Ignored when takeConfirmation already advanced the state, so both paths together set
            // Installing only once.
            if (_state.value !is UpdateState.ConfirmationRequired) return
            _state.value = UpdateState.Installing
            confirmationLaunched = true
        }
    }

    /** The system dialog could not be started. Abandons the session and fails. */
    fun onConfirmationLaunchFailed() {
        synchronized(lock) {
            // Abandoned before fail(), because fail() clears sessionId.
            sessionId?.let(::abandonSession)
            fail(UpdateFailure.UNKNOWN)
        }
    }

    /**
     * The app came back to the foreground after the confirmation dialog was launched. A session
     * that is gone, or that has not progressed past [COMMITTED_PROGRESS], was not confirmed:
     * abandon it and report the update as cancelled.
     */
    fun onResumedWhileInstalling() {
        synchronized(lock) {
            val id = sessionId
            // Without a launched dialog there is nothing the user could have declined, so resuming
            // changes nothing.
            if (_state.value != UpdateState.Installing || !confirmationLaunched || id == null) return
            val progress = platform.sessionProgress(id)
            when {
                progress == null -> fail(UpdateFailure.CANCELLED)
                // Example: progress 0.8 is treated as unconfirmed, so the session is abandoned and
                // the update cancelled. Progress 0.9 is left to finish and report through
                // onInstallStatus. A null progress means the session is gone, so there is nothing
                // to abandon.
                progress <= COMMITTED_PROGRESS -> {
                    abandonSession(id)
                    fail(UpdateFailure.CANCELLED)
                }
            }
        }
    }

    /**
     * Receives every install status. A status of an abandoned session is dropped once, and a
     * status of a session other than the active one is ignored.
     */
    internal fun onInstallStatus(sessionId: Int, status: Int, confirmation: Intent?) {
        synchronized(lock) {
            // remove() is true only the first time, so each abandoned id is dropped once and the
            // set does not keep growing.
            if (abandonedSessions.remove(sessionId)) return
            val active = this.sessionId
            // With no active session, any id is accepted. After process death this is the usual
            // case, which is why the refused version falls back to the stored pending install.
            if (active != null && sessionId != active) return

            when (status) {
                PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                    if (confirmation != null) {
                        // Adopts this id so that statuses from other sessions are ignored from now
                        // on.
                        this.sessionId = sessionId
                        confirmationLaunched = false
                        _state.value = UpdateState.ConfirmationRequired(confirmation)
                    } else {
                        // A pending user action with no intent cannot be shown to the user, so the
                        // session is abandoned and the update fails.
                        abandonSession(sessionId)
                        fail(UpdateFailure.UNKNOWN)
                    }
                }
                PackageInstaller.STATUS_SUCCESS -> {
                    this.sessionId = null
                    this.installingApk = null
                    confirmationLaunched = false
                    _state.value = UpdateState.Idle
                }
                else -> {
                    val failure = installFailureFor(status)
                    // A file the installer refused is deleted and never offered again.
                    if (failure in REFUSED_FILE) {
                        // The version comes from the in-memory apk, or after process death from
                        // the persisted pending install.
                        val refusedVersion = installingApk?.versionCode ?: store.pendingInstall()
                        refusedVersion?.let { scope.launch(ioDispatcher) { source.delete(it) } }
                        // The elvis binds first: installingApk is used as is, and the offer's apk
                        // is used only when its version matches the refused one.
                        val offered = installingApk ?: _offer.value.installableApk
                            ?.takeIf { it.versionCode == refusedVersion }
                        if (offered != null) refusal = Refusal(offered, failure)
                    }
                    fail(failure)
                }
            }
        }
    }

    /** Abandons a session and remembers it, so that this session's late status is ignored. */
    private fun abandonSession(id: Int) {
        // Recorded before abandoning, so the session's late failure status is dropped rather than
        // reported as a new failure.
        abandonedSessions += id
        platform.abandon(id)
    }

    private fun fail(failure: UpdateFailure) {
        sessionId = null
        installingApk = null
        confirmationLaunched = false
        _state.value = UpdateState.Failed(failure)
        // The persisted pending version is cleared off the lock on the IO dispatcher.
        scope.launch(ioDispatcher) { store.clearPendingInstall() }
    }

    private fun launchJob(apk: AndroidApkDto) {
        attemptApk = apk
        confirmationLaunched = false
        store.clearPermissionResume()
        val previous = job
        // The previous job is cancelled and joined inside the new coroutine, so launchJob returns
        // at once while the lock is held and attempts never overlap.
        job = scope.launch(ioDispatcher) {
            // Wait for the previous attempt to stop before starting a new one.
            previous?.cancelAndJoin()
            run(apk)
        }
    }

    private suspend fun run(apk: AndroidApkDto) {
        // This Job identity guards every later publish, so results from a cancelled or replaced
        // attempt are discarded.
        val myJob = coroutineContext.job
        // Ask for the install permission before downloading anything.
        if (!platform.canRequestInstalls()) {
            askForPermission(myJob, apk)
            return
        }
        update(myJob, UpdateState.Downloading(0, apk.size))
        when (val result = source.download(apk) { done, total ->
            update(myJob, UpdateState.Downloading(done, total))
        }) {
            is DownloadResult.Done -> {
                val file = result.file
                update(myJob, UpdateState.Verifying)
                if (!platform.isValidPackage(file, apk.versionCode)) {
                    // Undecodable, corrupt or mislabelled: delete immediately, never retried.
                    source.delete(apk.versionCode)
                    synchronized(lock) {
                        // A cancel() or newer attempt already set the state, so nothing is
                        // recorded here.
                        if (!myJob.isActive) return
                        refusal = Refusal(apk, UpdateFailure.INVALID_PACKAGE)
                        _state.value = UpdateState.Failed(UpdateFailure.INVALID_PACKAGE)
                    }
                    return
                }
                synchronized(lock) {
                    if (!myJob.isActive) return
                    // The optional prompt was dismissed meanwhile: show it again with the file ready
                    // instead of installing right away.
                    if (_offer.value is UpdateOffer.Optional && !_promptVisible.value) {
                        _state.value = UpdateState.ReadyToInstall
                        requested = true
                        hiddenVersion = null
                        refreshPrompt()
                        return
                    }
                }
                // The callback runs once the platform has a session id. ensureActive throws for a
                // cancelled attempt, so a superseded attempt never records its session.
                val outcome = platform.install(file) { id ->
                    synchronized(lock) {
                        myJob.ensureActive()
                        sessionId = id
                        installingApk = apk
                        _state.value = UpdateState.Installing
                    }
                    // Persisted so that a status arriving after process death can still name the
                    // installing version.
                    store.setPendingInstall(apk.versionCode)
                }
                synchronized(lock) {
                    if (!myJob.isActive) return
                    // A committed session reports its result through onInstallStatus.
                    when (outcome) {
                        is InstallOutcome.Committed -> Unit
                        InstallOutcome.PermissionMissing -> askForPermission(myJob, apk)
                        is InstallOutcome.Failed -> fail(outcome.failure)
                    }
                }
            }
            is DownloadResult.Failed -> {
                // update() drops this when the attempt was cancelled meanwhile.
                update(myJob, UpdateState.Failed(result.failure))
                // 404: the advertised apk is gone; ask for a fresh config.
                if (result.failure == UpdateFailure.NOT_FOUND) _offerStale.tryEmit(Unit)
            }
        }
    }

    private fun askForPermission(myJob: Job, apk: AndroidApkDto) {
        synchronized(lock) {
            if (!myJob.isActive) return
            // Persisted so that the update resumes once the permission is granted, even after process death.
            store.setPermissionResume(PermissionResume(apk.versionCode, nowMillis()))
            _state.value = UpdateState.NeedsPermission
        }
    }

    /** Called on every config; restarts an update that was waiting for the install permission. */
    private fun resumeAfterPermission(apk: AndroidApkDto?) {
        val resume = store.permissionResume() ?: return
        val age = nowMillis() - resume.atMillis
        // Example: the TTL is 15 × 60,000 = 900,000 ms. A resume for the same version recorded
        // 600,000 ms ago is eligible, and one from 1,200,000 ms ago is cleared. A negative age,
        // meaning the clock moved back, is also cleared.
        val eligible = apk != null && resume.versionCode == apk.versionCode && age in 0 until PERMISSION_RESUME_TTL_MS
        if (!eligible) {
            // Stale, or recorded for another version: drop it.
            store.clearPermissionResume()
            return
        }
        if (job?.isActive == true || _state.value.isBusy || !platform.canRequestInstalls()) return
        // eligible implies apk is non-null.
        launchJob(apk!!)
    }

    /**
     * The single path for job-side state writes, so a cancelled job's progress callbacks are
     * ignored.
     */
    private fun update(myJob: Job, state: UpdateState) = synchronized(lock) {
        if (myJob.isActive) _state.value = state
    }

    private fun refreshPrompt() {
        val optional = _offer.value as? UpdateOffer.Optional
        // Example: the prompt is not requested, hiddenVersion is 43 and the offer is 43, so it
        // stays hidden. For an offer of 44, shouldShowUpdatePrompt decides using the persisted
        // snooze.
        _promptVisible.value = if (optional == null) false else when (requested) {
            true -> shouldShowUpdatePrompt(optional.apk.versionCode, true, store.snooze(), nowMillis())
            // Stays hidden for the version snoozed while an update was busy.
            false -> hiddenVersion != optional.apk.versionCode &&
                shouldShowUpdatePrompt(optional.apk.versionCode, false, store.snooze(), nowMillis())
        }
    }

    private companion object {
        /** Longest silence allowed between reads of a download, in seconds. */
        const val DOWNLOAD_READ_TIMEOUT_S = 60L

        /** How long a stored permission resume stays valid. */
        private const val PERMISSION_RESUME_TTL_MS = 15 * 60_000L

        /** A session whose progress is at or below this has not been confirmed by the user. */
        const val COMMITTED_PROGRESS = 0.8F

        /**
         * Failures blamed on the file itself. Its cached copy is deleted and a Refusal is
         * recorded, while other failures keep the file for a retry.
         */
        val REFUSED_FILE = setOf(
            UpdateFailure.INVALID_PACKAGE,
            UpdateFailure.CONFLICT,
            UpdateFailure.INCOMPATIBLE,
        )
    }

    /** A file the installer or the verification refused, and why. */
    private class Refusal(val apk: AndroidApkDto, val failure: UpdateFailure)
}

private fun AndroidApkDto.isSameFileAs(other: AndroidApkDto): Boolean =
    versionCode == other.versionCode && sha256.equals(other.sha256, ignoreCase = true)
