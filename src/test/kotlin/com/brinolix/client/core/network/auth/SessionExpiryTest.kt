/*
 * Token refresh and session expiry through the signed-in app's own HTTP client: parallel
 * calls with an expired access token are all answered after one refresh and the session stays, and
 * a refresh token the server revoked signs the app out with the expiry notice.
 */
package com.brinolix.client.core.network.auth

import androidx.compose.ui.test.onAllNodesWithText
import com.brinolix.client.TxApplication
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.registerUser
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.Executors

class SessionExpiryTest : AppTest() {

    private val client: OkHttpClient by lazy { (compose.activity.application as TxApplication).okHttpClient.get() }

    private fun getMe(): Int =
        client.newCall(Request.Builder().url("${backend.origin}/api/v1/me").build()).execute().use { it.code }

    @Test
    fun parallelCallsWithAnExpiredTokenAreRefreshedOnce() {
        val email = backend.registerUser().email
        signIn(email)
        backend.expireTokens(email)
        client
        val pool = Executors.newFixedThreadPool(6)
        val codes = (1..6).map { pool.submit<Int> { getMe() } }.map { it.get() }
        pool.shutdown()
        assertEquals(List(6) { 200 }, codes)
        // A second refresh would have sent the rotated refresh token and ended the session.
        assertEquals(200, getMe())
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodesWithText("Your session has expired", substring = true).fetchSemanticsNodes().size)
    }

    @Test
    fun aRevokedRefreshTokenSignsOutWithTheNotice() {
        val email = backend.registerUser().email
        signIn(email)
        backend.expireTokens(email, refreshToo = true)

        assertEquals(401, getMe())
        waitForText("Your session has expired. Please log in again.")
    }
}
