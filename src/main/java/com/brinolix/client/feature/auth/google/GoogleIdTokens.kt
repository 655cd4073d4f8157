/*
 * Requests a Google ID token through Credential Manager and turns every outcome into a
 * GoogleIdResult instead of throwing. It builds one Sign in with Google option, shows the picker
 * over the given activity, checks that the returned credential has the Google ID token type, and
 * parses its data. Cancellation, no account, other credential errors and parse failures each map
 * to their own case.
 */
package com.brinolix.client.feature.auth.google

import android.app.Activity

import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException

/**
 * Runs the Credential Manager "Sign in with Google" flow and returns the raw ID token
 * together with the identity fields. Blank name fields are reported as null.
 *
 * @param activity required by Credential Manager for the account-picker UI.
 * @param serverClientId the server client id the ID token is requested for.
 */
suspend fun requestGoogleIdToken(activity: Activity, serverClientId: String): GoogleIdResult {
    val googleIdOption = GetSignInWithGoogleOption.Builder(serverClientId).build()

    val request = GetCredentialRequest.Builder()
        .addCredentialOption(googleIdOption)
        .build()

    return try {
        val credentialManager = CredentialManager.create(activity)
        // Suspends while the account picker is shown. Cancellation and a missing account come back
        // as exceptions, which are handled below.
        val response = credentialManager.getCredential(activity, request)
        val credential = response.credential
        if (credential is CustomCredential &&
            credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            val googleCredential = GoogleIdTokenCredential.createFrom(credential.data)
            // The credential's id is what gets reported as the email.
            GoogleIdResult.Token(
                idToken = googleCredential.idToken,
                email = googleCredential.id,
                givenName = googleCredential.givenName?.takeIf { it.isNotBlank() },
                familyName = googleCredential.familyName?.takeIf { it.isNotBlank() },
            )
        } else {
            // Any other credential type is returned as a result rather than thrown, with the type
            // named in the message.
            GoogleIdResult.Unavailable("Unexpected credential type ${credential.type}")
        }
    } catch (e: GetCredentialCancellationException) {
        // Cancellation and no-credential are subclasses of GetCredentialException. They must be
        // caught before it, or they would be reported as Unavailable.
        GoogleIdResult.Cancelled
    } catch (e: NoCredentialException) {
        GoogleIdResult.NoAccount
    } catch (e: GetCredentialException) {
        GoogleIdResult.Unavailable(e.message)
    } catch (e: GoogleIdTokenParsingException) {
        // Thrown by createFrom when the credential data cannot be parsed.
        GoogleIdResult.Unavailable(e.message)
    }
}
