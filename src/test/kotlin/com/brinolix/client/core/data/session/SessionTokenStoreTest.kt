/*
 * The session store's rule that sign-in and sign-out rest on: whoever hears from hasSession that
 * the session changed reads the new tokens (or none) at once, encrypted with the Keystore cipher.
 * Reading the old ones sent the first calls after sign-in without a bearer.
 */
package com.brinolix.client.core.data.session

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.test.core.app.ApplicationProvider
import com.brinolix.client.core.model.AuthTokensDto
import com.brinolix.client.core.network.di.NetworkModule
import com.brinolix.client.stubs.keystore.StandInAndroidKeyStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionTokenStoreTest {

    @Test
    fun whoHearsOfTheChangeReadsTheNewSession() = runBlocking {
        StandInAndroidKeyStore.install()
        val context = ApplicationProvider.getApplicationContext<Application>()
        val dataStore = PreferenceDataStoreFactory.create(scope = CoroutineScope(Dispatchers.IO + SupervisorJob())) {
            context.preferencesDataStoreFile("session")
        }
        val store = SessionTokenStore(dataStore, KeystoreTokenCipher(), NetworkModule.provideJson())
        assertNull(store.current())

        val heard = mutableListOf<AuthTokensDto?>()
        val watcher = launch(Dispatchers.Unconfined) {
            store.hasSession.drop(1).take(2).collect { heard += store.current() }
        }
        val tokens = AuthTokensDto("Bearer", "at_1", "2030-01-01T00:00:00Z", "rt_1", "2030-02-01T00:00:00Z")
        store.save(tokens)
        store.clear()
        watcher.join()
        assertEquals(listOf(tokens, null), heard)
    }
}
