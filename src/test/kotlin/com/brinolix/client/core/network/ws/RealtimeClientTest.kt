/*
 * The realtime connection as the signed-in app runs it against the stand-in backend: the
 * socket authenticates and subscribes the shell's channels, comes back with the same channels after
 * the server drops it (showing "Reconnecting…" while it waits), and a session revoked on another
 * device signs the app out with the notice.
 */
package com.brinolix.client.core.network.ws

import androidx.compose.ui.test.onAllNodesWithText
import com.brinolix.client.core.network.signInElsewhere
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.registerUser
import com.brinolix.client.testing.rest
import org.junit.Test

class RealtimeClientTest : AppTest() {

    @Test
    fun subscribesAndResubscribesAfterADroppedLink() {
        val email = backend.registerUser().email
        signIn(email)
        // Private channels are only joined on an authenticated socket.
        compose.waitUntil(10_000) { backend.sockets(email).any { it.containsAll(listOf("notifications", "support")) } }
        val channels = backend.sockets(email).single()

        backend.dropSockets(email, 1001)
        waitForText("Reconnecting…")
        compose.waitUntil(15_000) { backend.sockets(email).any { it.containsAll(channels) } }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Reconnecting…").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aSessionRevokedElsewhereSignsOutWithTheNotice() {
        val email = backend.registerUser().email
        signIn(email)
        compose.waitUntil(10_000) { backend.sockets(email).isNotEmpty() }

        backend.rest(backend.signInElsewhere(email).accessToken, "POST", "auth/logout-all")
        waitForText("You were logged out from another device.")
        waitForText("Log in")
    }
}
