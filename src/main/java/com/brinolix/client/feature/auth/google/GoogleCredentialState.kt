/*
 * Provides one app-wide instance whose suspend clear tells Credential Manager to drop its stored
 * credential state. It is built from the application context, so it does not hold an Activity.
 */
package com.brinolix.client.feature.auth.google

import android.content.Context

import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Clears Credential Manager's cached credential state.
 */
@Singleton
class GoogleCredentialState @Inject constructor(@ApplicationContext private val context: Context) {

    /** Wipes the cached Credential Manager state. */
    suspend fun clear() {
        // A new CredentialManager is created on each call, and the request carries no options.
        CredentialManager.create(context).clearCredentialState(ClearCredentialStateRequest())
    }
}
