/*
 * Fetches the Play install referrer, parses it, and keeps the resulting codes in DataStore so
 * later calls read storage rather than Play. install() starts the read in the background,
 * referral() waits for the same read before reading the stored codes, and consume() removes them
 * once used. ensureRead records a CHECKED flag and an attempt count, so a failed or timed-out
 * connection is retried on later calls until MAX_ATTEMPTS is reached. readFromPlay turns the
 * callback-based client into one suspend result.
 */
package com.brinolix.client.feature.auth.data

import android.content.Context
import android.os.RemoteException
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.brinolix.client.feature.auth.di.OnboardingPreferences
import com.brinolix.client.feature.auth.domain.InstallReferral
import com.brinolix.client.feature.auth.domain.InstallReferrerParser
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Reads the Play Install Referrer and stores the referral and partner
 * codes parsed from it.
 */
@Singleton
class InstallReferrerSource @Inject constructor(
    @ApplicationContext private val context: Context,
    @OnboardingPreferences private val dataStore: DataStore<Preferences>,
    private val scope: CoroutineScope,
) {
    /**
     * Serializes ensureRead so that install() and referral() running together neither contact Play
     * twice nor count one attempt twice.
     */
    private val mutex = Mutex()

    fun install() {
        scope.launch { ensureRead() }
    }

    suspend fun referral(): InstallReferral? {
        ensureRead()
        val prefs = dataStore.data.first()
        // Empty strings count as absent, so a stored empty code gives the same result as a removed
        // one.
        val referralCode = prefs[REFERRAL_CODE]?.takeIf { it.isNotEmpty() }
        val partnerCode = prefs[PARTNER_CODE]?.takeIf { it.isNotEmpty() }
        return if (referralCode != null || partnerCode != null) {
            InstallReferral(
                referralCode = referralCode,
                partnerCode = partnerCode,
            )
        } else {
            null
        }
    }

    /**
     * CHECKED and ATTEMPTS stay set, so a consumed referral is not fetched from Play again.
     */
    suspend fun consume() {
        dataStore.edit {
            it.remove(REFERRAL_CODE)
            it.remove(PARTNER_CODE)
        }
    }

    private suspend fun ensureRead() {
        mutex.withLock {
            val prefs = dataStore.data.first()
            if (prefs[CHECKED] == true) return
            // For example, a stored count of 2 gives attempts 3, and a TryLater outcome then
            // settles because 3 >= MAX_ATTEMPTS.
            val attempts = (prefs[ATTEMPTS] ?: 0) + 1
            // A timeout counts as TryLater; cancelling readFromPlay runs its invokeOnCancellation
            // handler, which ends the connection.
            val outcome = withTimeoutOrNull(TIMEOUT_MS) { readFromPlay() }
                ?: ReadOutcome.TryLater
            // NotSupported and TryLater produce no referral, so only the counters are written.
            val referral = (outcome as? ReadOutcome.Read)
                ?.let { InstallReferrerParser.parse(it.referrer) }
            // Only a TryLater outcome is retried, and only up to MAX_ATTEMPTS times.
            val settled = outcome != ReadOutcome.TryLater || attempts >= MAX_ATTEMPTS
            // Codes are written only when parsed as non-null, so a read with no codes leaves
            // previously stored ones in place.
            dataStore.edit {
                it[ATTEMPTS] = attempts
                it[CHECKED] = settled
                referral?.referralCode?.let { code -> it[REFERRAL_CODE] = code }
                referral?.partnerCode?.let { code -> it[PARTNER_CODE] = code }
            }
        }
    }

    private suspend fun readFromPlay(): ReadOutcome = suspendCancellableCoroutine { cont ->
        val client = try {
            InstallReferrerClient.newBuilder(context).build()
        } catch (_: RuntimeException) {
            cont.resume(ReadOutcome.NotSupported)
            return@suspendCancellableCoroutine
        }
        fun finish(result: ReadOutcome) {
            try {
                client.endConnection()
            } catch (_: RuntimeException) {
            }
            // Both setup-finished and disconnected callbacks call finish, and the continuation may
            // already be cancelled, so isActive limits the result to a single resume.
            if (cont.isActive) cont.resume(result)
        }
        cont.invokeOnCancellation {
            try {
                client.endConnection()
            } catch (_: RuntimeException) {
            }
        }
        try {
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    val outcome = when (responseCode) {
                        // A failing getInstallReferrer call is treated as TryLater, not
                        // NotSupported, so the read is attempted again on a later call.
                        InstallReferrerClient.InstallReferrerResponse.OK -> try {
                            ReadOutcome.Read(client.installReferrer.installReferrer)
                        } catch (_: RemoteException) {
                            ReadOutcome.TryLater
                        } catch (_: RuntimeException) {
                            ReadOutcome.TryLater
                        }

                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED ->
                            ReadOutcome.NotSupported

                        else -> ReadOutcome.TryLater
                    }
                    finish(outcome)
                }

                override fun onInstallReferrerServiceDisconnected() {
                    finish(ReadOutcome.TryLater)
                }
            })
        } catch (_: RuntimeException) {
            // A throwing startConnection is treated as NotSupported, which settles the read on the
            // first attempt.
            finish(ReadOutcome.NotSupported)
        }
    }

    private sealed interface ReadOutcome {
        data object NotSupported : ReadOutcome
        data object TryLater : ReadOutcome
        /**
         * The referrer may be null and reaches InstallReferrerParser.parse as given.
         */
        data class Read(val referrer: String?) : ReadOutcome
    }

    private companion object {
        val CHECKED = booleanPreferencesKey("install_referrer_checked")
        val ATTEMPTS = intPreferencesKey("install_referrer_attempts")
        val REFERRAL_CODE = stringPreferencesKey("install_referrer_ref")
        val PARTNER_CODE = stringPreferencesKey("install_referrer_ib")
        const val TIMEOUT_MS = 10_000L
        // Reads ending in TryLater before the source stops retrying.
        const val MAX_ATTEMPTS = 3
    }
}
