/*
 * Stand-in for Google sign-in (Google Play services' Credential Manager provider), used by runs
 * and tests under Robolectric, where no credential provider exists. It plugs in where the
 * androidx.credentials library looks for a provider: a service entry whose meta-data
 * `androidx.credentials.CREDENTIAL_PROVIDER_KEY` names a CredentialProvider class (what
 * credentials-play-services-auth's manifest adds). The library uses that provider on Android 13
 * and lower, and on Android 14 and higher when the system credential service is absent, so
 * install() registers the entry and takes the system service away. The app's own
 * rememberGoogleSignIn / requestGoogleIdToken code then runs unchanged.
 *
 * The account is read from the system property `tx.googleAccount` as `email:given:family`
 * (default `demo@example.com:Demo:User`; an empty value means no Google account on the device).
 * Its ID token is `standin-google:<email>:<given>:<family>`, the form the stand-in backend's
 * `POST auth/google` accepts.
 */
package com.brinolix.client.stubs.credentials

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

/** Makes the stand-in the Credential Manager provider of the app under test. */
object StandInGoogleSignIn {

    /** The system property that names the Google account on the "device". */
    const val ACCOUNT_PROPERTY = "tx.googleAccount"

    private const val DEFAULT_ACCOUNT = "demo@example.com:Demo:User"
    private const val PROVIDER_KEY = "androidx.credentials.CREDENTIAL_PROVIDER_KEY"

    /**
     * Registers [StandInGoogleCredentialProvider] with the package manager and removes the system
     * credential service. Call before the app first asks for a CredentialManager (e.g. in a
     * test's setup, before the activity starts).
     */
    fun install(context: Context) {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        val holder = ServiceInfo().apply {
            packageName = context.packageName
            name = "com.brinolix.client.stubs.credentials.CredentialProviderMetadataHolder"
            applicationInfo = context.applicationInfo
            metaData = Bundle().apply { putString(PROVIDER_KEY, StandInGoogleCredentialProvider::class.java.name) }
        }
        shadowOf(context.packageManager).addOrUpdateService(holder)
    }

    /** The account the property names: email, given name, family name; null when there is none. */
    internal fun account(): Triple<String, String, String>? {
        val value = System.getProperty(ACCOUNT_PROPERTY, DEFAULT_ACCOUNT).trim()
        if (value.isEmpty()) return null
        val parts = value.split(':', limit = 3)
        return Triple(parts[0], parts.getOrElse(1) { "" }, parts.getOrElse(2) { "" })
    }
}

/**
 * The provider the credentials library instantiates by reflection (it needs a constructor taking
 * a Context). It answers requests that carry a Sign in with Google or Google ID option with the
 * property's account; everything else finds no credential.
 */
class StandInGoogleCredentialProvider(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {

    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val asksForGoogle = request.credentialOptions.any {
            it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL ||
                it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL
        }
        val account = StandInGoogleSignIn.account()
        executor.execute {
            when {
                cancellationSignal?.isCanceled == true ->
                    callback.onError(GetCredentialCancellationException("The account picker was closed"))
                !asksForGoogle || account == null ->
                    callback.onError(NoCredentialException("No Google account on this device"))
                else -> {
                    val (email, given, family) = account
                    val credential = GoogleIdTokenCredential.Builder()
                        .setId(email)
                        .setIdToken("standin-google:$email:$given:$family")
                        .setGivenName(given.ifBlank { null })
                        .setFamilyName(family.ifBlank { null })
                        .setDisplayName("$given $family".trim().ifBlank { null })
                        .build()
                    callback.onResult(GetCredentialResponse(credential))
                }
            }
        }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        executor.execute {
            callback.onError(CreateCredentialUnsupportedException("Google sign-in stores no credentials"))
        }
    }

    /** Nothing is cached between requests, so clearing always succeeds. */
    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }
}
