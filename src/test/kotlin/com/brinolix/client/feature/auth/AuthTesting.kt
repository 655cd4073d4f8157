/*
 * What the auth tests share: fresh accounts on the stand-in backend, made through its REST API as
 * another device would, so each test owns the account whose state it changes (register one, turn
 * on two-step verification, end its other sessions); the first part of a sign-in through the real
 * screens, up to the passcode; and the app going to the background for a while.
 */
package com.brinolix.client.feature.auth

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import com.brinolix.client.stubs.backend.StandInBackend
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.registerUser
import com.brinolix.client.testing.rest
import java.time.Duration
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.robolectric.shadows.ShadowSystemClock

/**
 * Taps [code] on the passcode pad of a screen drawn in the shell (the lock over it, the change of
 * passcode inside it). The shell shows digits of its own, on badges and in quote rows, so a key is
 * a digit that alone fills an enabled clickable.
 */
fun AppTest.tapPad(code: String) {
    fun key(digit: Char) = hasText(digit.toString()) and SemanticsMatcher("alone in an enabled clickable") { node ->
        val parent = node.parent
        parent != null && parent.children.size == 1 && SemanticsActions.OnClick in parent.config &&
            SemanticsProperties.Disabled !in parent.config
    }
    compose.waitUntil(10_000) { compose.onAllNodes(key('1'), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    for (digit in code) compose.onNode(key(digit), useUnmergedTree = true).performClick()
}

/** The app leaves the screen (activity stopped) for [minutes] and comes back. */
fun AppTest.awayFor(minutes: Long) {
    compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
    ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes))
    compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
    compose.waitForIdle()
}

/** REST calls to the stand-in backend on behalf of a test's own user. */
class StandInUsers(private val backend: StandInBackend) {
    /** An email no one has registered yet. */
    fun newEmail(): String = "auth-${UUID.randomUUID().toString().take(8)}@example.com"

    /** Registers [email] (verified email stays off) and returns the new session's access token. */
    fun register(email: String, password: String = PASSWORD): String = backend.registerUser(email, password).token

    /** Turns on emailed sign-in codes for the user of [token]. */
    fun enableMfa(token: String, email: String) {
        val challenge = backend.rest(token, "POST", "auth/otp/request", """{"purpose":"ENABLE_MFA","channel":"EMAIL"}""")
        val challengeId = Json.parseToJsonElement(challenge).jsonObject.getValue("challengeId").jsonPrimitive.content
        backend.rest(token, "POST", "me/mfa/enable",
            """{"method":"EMAIL_OTP","challengeId":"$challengeId","code":"${backend.lastCode(email, "ENABLE_MFA")}"}""")
    }

    /** Signs every other device of the user of [token] out, as "Log out everywhere" does. */
    fun logOutEverywhere(token: String) {
        backend.rest(token, "POST", "auth/logout-all")
    }

    companion object {
        /** The password [register] gives each account. */
        const val PASSWORD = "Secret12345"
    }
}
