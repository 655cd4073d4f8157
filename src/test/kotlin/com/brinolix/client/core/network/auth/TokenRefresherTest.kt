/*
 * The refresh rule the authenticator and the realtime client rest on, against the stand-in
 * backend: callers holding the same stale token share one refresh under the lock; a rejected
 * refresh ends the session (EXPIRED) only while its refresh token is still the stored one; a
 * broken link keeps the session.
 */
package com.brinolix.client.core.network.auth

import android.app.Application
import com.brinolix.client.core.model.AuthTokensDto
import com.brinolix.client.core.network.NetworkConfig
import com.brinolix.client.core.network.di.NetworkModule
import com.brinolix.client.core.network.signInElsewhere
import com.brinolix.client.stubs.backend.StandInBackend
import com.brinolix.client.stubs.backend.StandInConfig
import com.brinolix.client.testing.registerUser
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TokenRefresherTest {

    /** The session in memory, as the data layer's store keeps it. */
    private class MemoryTokenStore : TokenStore {
        @Volatile var tokens: AuthTokensDto? = null
        override suspend fun current() = tokens
        override suspend fun save(tokens: AuthTokensDto) { this.tokens = tokens }
        override suspend fun replace(expectedRefreshToken: String, rotated: AuthTokensDto): Boolean = synchronized(this) {
            if (tokens?.refreshToken != expectedRefreshToken) return false
            tokens = rotated
            true
        }
        override suspend fun clear() { tokens = null }
    }

    private val backend = StandInBackend(StandInConfig(tickMillis = 0)).start()
    private val store = MemoryTokenStore()
    private val events = SessionEvents()
    private val refreshCalls = AtomicInteger()
    /** Runs while a refresh call is on its way, as another writer of the session might. */
    @Volatile private var duringRefresh: () -> Unit = {}
    private val refresher = TokenRefresher(
        NetworkModule.provideRefreshApi(
            NetworkConfig(backend.origin, backend.webSocketUrl, "1.0", 1, false),
            NetworkModule.provideJson(),
            OkHttpClient.Builder().addInterceptor { chain ->
                refreshCalls.incrementAndGet()
                duringRefresh()
                chain.proceed(chain.request())
            }.build(),
        ),
        store,
        events,
    )

    @After
    fun stop() = backend.shutdown()

    private fun endedReason() = runBlocking { withTimeoutOrNull(200) { events.ended.first() } }

    @Test
    fun callersWithTheSameStaleTokenShareOneRefresh() {
        val stale = backend.signInElsewhere(backend.registerUser().email).also { store.tokens = it }

        val pool = Executors.newFixedThreadPool(8)
        val fresh = (1..8).map { pool.submit<String?> { refresher.refreshBlocking(stale.accessToken) } }.map { it.get() }
        pool.shutdown()

        assertEquals(1, refreshCalls.get())
        assertEquals(listOf(store.tokens!!.accessToken), fresh.distinct())
        assertNotEquals(stale.accessToken, fresh[0])
        assertNull(endedReason())
    }

    @Test
    fun aRejectedRefreshEndsOnlyTheSessionItWasFor() {
        val email = backend.registerUser().email
        val revoked = backend.signInElsewhere(email).also { store.tokens = it }
        backend.expireTokens(email, refreshToo = true)

        // Signed in anew while the refresh was on its way: the new session stays.
        val newer = backend.signInElsewhere(email)
        duringRefresh = { store.tokens = newer }
        assertNull(refresher.refreshBlocking(revoked.accessToken))
        assertEquals(newer, store.tokens)
        assertNull(endedReason())

        duringRefresh = {}
        store.tokens = revoked
        assertNull(refresher.refreshBlocking(revoked.accessToken))
        assertNull(store.tokens)
        assertEquals(SessionEndReason.EXPIRED, endedReason())

        // No answer at all is no verdict on the session.
        store.tokens = newer
        backend.shutdown()
        assertNull(refresher.refreshBlocking(newer.accessToken))
        assertEquals(newer, store.tokens)
        assertNull(endedReason())
    }
}
