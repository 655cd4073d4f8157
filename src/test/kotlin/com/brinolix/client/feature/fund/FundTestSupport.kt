/*
 * What the fund tests share: a client of their own, registered with a verified email through the
 * stand-in's REST API so that its wallet, requests and history belong to one test only; REST calls
 * as that client for set-up that isn't the job under test; and the way into the funding hub from
 * the signed-in shell's drawer.
 */
package com.brinolix.client.feature.fund

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.brinolix.client.stubs.backend.StandInBackend
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.registerUser
import com.brinolix.client.testing.rest
import com.brinolix.client.testing.restSession
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** A client of the stand-in backend, signed in over REST as [email]. */
class FundUser(val email: String, private val backend: StandInBackend, private val token: String) {

    /** POSTs [body] to `api/v1/[path]` (with a fresh Idempotency-Key) and returns the answer's JSON object. */
    fun post(path: String, body: String = "{}"): JsonObject =
        Json.parseToJsonElement(backend.rest(token, "POST", path, body).ifEmpty { "{}" }).jsonObject

    /** GETs `api/v1/[path]`. */
    fun get(path: String): JsonElement = Json.parseToJsonElement(backend.rest(token, "GET", path))

    /** The id of this client's USD wallet. */
    val walletId: String by lazy { get("wallets").jsonArray.first { it.jsonObject.text("currency") == "USD" }.jsonObject.id() }

    /** Opens a deposit of [amount] by [methodId] with the method's [fields] into this client's USD wallet; returns its id. */
    fun deposit(amount: String, methodId: String = "card", fields: String = "{}"): String = post("deposits",
        """{"walletId":"$walletId","methodId":"$methodId","amount":"$amount","fields":$fields}""").id()
}

/** The string member [name] of an API object. */
fun JsonObject.text(name: String): String = getValue(name).jsonPrimitive.content

/** The `id` of an API object. */
fun JsonObject.id(): String = text("id")

/**
 * Registers a new client, with its email verified as a person who opened the emailed code would
 * have it unless [verifyEmail] is false, and returns it; sign in with [AppTest.signIn]`(user.email)`.
 */
fun AppTest.newUser(verifyEmail: Boolean = true): FundUser {
    val user = backend.registerUser().let { FundUser(it.email, backend, it.token) }
    if (!verifyEmail) return user
    user.post("auth/otp/request", """{"purpose":"VERIFY_EMAIL"}""")
    val code = backend.codes.last { it.destination == user.email }
    user.post("auth/email/verify", """{"challengeId":"${code.challengeId}","code":"${code.code}"}""")
    return user
}

/** Signs in over REST as the seeded demo user, for set-up calls. */
fun AppTest.demoUser(): FundUser = FundUser(AppTest.DEMO_EMAIL, backend, backend.restSession(AppTest.DEMO_EMAIL).token)

/** Opens the funding hub from the drawer's "Deposit" item and waits for its USD methods' header. */
fun AppTest.openFunds() {
    compose.onAllNodes(hasText("Deposit") and hasClickAction())[0].performClick()
    waitForText("Deposit USD")
}

/** Once the hub's methods have loaded, scrolls its list to the method [name] and taps it. */
fun AppTest.openMethod(name: String) {
    val row = hasText(name) and hasClickAction()
    val list = compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
    compose.waitUntil(10_000) { runCatching { list.performScrollToNode(row) }.isSuccess }
    compose.onNode(row).performClick()
}
