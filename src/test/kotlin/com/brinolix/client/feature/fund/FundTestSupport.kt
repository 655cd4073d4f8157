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
import com.brinolix.client.testing.AppTest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.UUID

/** A client of the stand-in backend, signed in over REST as [email]. */
class FundUser(val email: String, private val origin: String, private val token: String?) {

    /** POSTs [body] to `api/v1/[path]` (with a fresh Idempotency-Key) and returns the answer's JSON object. */
    fun post(path: String, body: String = "{}"): JsonObject =
        call(path, Request.Builder().header("Idempotency-Key", UUID.randomUUID().toString())
            .post(body.toRequestBody("application/json".toMediaType())))?.jsonObject ?: JsonObject(emptyMap())

    /** GETs `api/v1/[path]`. */
    fun get(path: String): JsonElement = call(path, Request.Builder())!!

    private fun call(path: String, request: Request.Builder): JsonElement? {
        token?.let { request.header("Authorization", "Bearer $it") }
        HTTP.newCall(request.url("$origin/api/v1/$path").build()).execute().use { response ->
            val text = response.body!!.string()
            check(response.isSuccessful) { "$path: ${response.code} $text" }
            return if (text.isEmpty()) null else Json.parseToJsonElement(text)
        }
    }

    /** The id of this client's USD wallet. */
    val walletId: String by lazy { get("wallets").jsonArray.first { it.jsonObject.text("currency") == "USD" }.jsonObject.id() }

    /** Opens a deposit of [amount] by [methodId] with the method's [fields] into this client's USD wallet; returns its id. */
    fun deposit(amount: String, methodId: String = "card", fields: String = "{}"): String = post("deposits",
        """{"walletId":"$walletId","methodId":"$methodId","amount":"$amount","fields":$fields}""").id()

    private companion object {
        val HTTP = OkHttpClient()
    }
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
    val email = "fund-${UUID.randomUUID().toString().take(8)}@example.com"
    val signedUp = FundUser(email, backend.origin, null).post("auth/register",
        """{"email":"$email","password":"${AppTest.DEMO_PASSWORD}","firstName":"Fay","lastName":"Funder",""" +
            """"countryCode":"GB","acceptTerms":true}""")
    val token = signedUp.getValue("tokens").jsonObject.text("accessToken")
    val user = FundUser(email, backend.origin, token)
    if (!verifyEmail) return user
    user.post("auth/otp/request", """{"purpose":"VERIFY_EMAIL"}""")
    val code = backend.codes.last { it.destination == email }
    user.post("auth/email/verify", """{"challengeId":"${code.challengeId}","code":"${code.code}"}""")
    return user
}

/** Signs in over REST as the seeded demo user, for set-up calls. */
fun AppTest.demoUser(): FundUser = FundUser(AppTest.DEMO_EMAIL, backend.origin, FundUser(AppTest.DEMO_EMAIL, backend.origin, null)
    .post("auth/login", """{"email":"${AppTest.DEMO_EMAIL}","password":"${AppTest.DEMO_PASSWORD}"}""")
    .getValue("tokens").jsonObject.text("accessToken"))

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
