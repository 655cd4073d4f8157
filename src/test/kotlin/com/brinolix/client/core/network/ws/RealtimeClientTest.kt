/*
 * The realtime connection (CORE-1) as the signed-in app runs it against the stand-in backend: the
 * socket authenticates and subscribes the shell's channels, comes back with the same channels after
 * the server drops it (showing "Reconnecting…" while it waits), and a session revoked on another
 * device signs the app out with the notice.
 */
package com.brinolix.client.core.network.ws

import androidx.compose.ui.test.onAllNodesWithText
import com.brinolix.client.core.network.newUser
import com.brinolix.client.core.network.post
import com.brinolix.client.core.network.signInElsewhere
import com.brinolix.client.testing.AppTest
import org.junit.Test

class RealtimeClientTest : AppTest() {

    @Test
    fun subscribesAndResubscribesAfterADroppedLink() {
        val email = backend.newUser()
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
        val email = backend.newUser()
        signIn(email)
        compose.waitUntil(10_000) { backend.sockets(email).isNotEmpty() }

        backend.post("auth/logout-all", bearer = backend.signInElsewhere(email).accessToken)
        waitForText("You were logged out from another device.")
        waitForText("Log in")
    }
}
