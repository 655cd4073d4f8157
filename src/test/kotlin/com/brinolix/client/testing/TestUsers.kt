/*
 * A test's own user on the stand-in backend, registered through its REST API so that what a test
 * changes (settings, orders, wallets, tickets, sessions) touches no other test's user, REST
 * sessions of an existing user, and REST calls as a user or anonymously, for set-up and checks
 * that aren't the job under test.
 */
package com.brinolix.client.testing

import com.brinolix.client.stubs.backend.StandInBackend
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.UUID

/** A user registered (or signed in over REST) for one test: its email and its session's access token. */
class TestUser(val email: String, val token: String)

private val http = OkHttpClient()

/**
 * Calls the backend's `api/v1/[path]` as the user of [token] (or anonymously) with [json] (an empty
 * object for a POST without one) and a fresh Idempotency-Key; returns the answer's body and fails
 * unless its status is 2xx.
 */
fun StandInBackend.rest(token: String?, method: String, path: String, json: String? = null): String {
    val request = Request.Builder().url("$origin/api/v1/$path")
        .method(method, (json ?: "{}".takeIf { method == "POST" })?.toRequestBody("application/json".toMediaType()))
        .apply { if (token != null) header("Authorization", "Bearer $token") }
        .header("Idempotency-Key", UUID.randomUUID().toString())
        .build()
    return http.newCall(request).execute().use { response ->
        response.body!!.string().also { check(response.isSuccessful) { "$method $path: ${response.code} $it" } }
    }
}

/**
 * Registers [email] (a new address unless given) with [password] as Pat Lee of GB, with [phone] if
 * given, and returns the user with the session registration opened.
 */
fun StandInBackend.registerUser(
    email: String = "user-${UUID.randomUUID().toString().take(8)}@example.com",
    password: String = AppTest.DEMO_PASSWORD,
    phone: String? = null,
): TestUser = session(email, rest(null, "POST", "auth/register", """{"email":"$email","password":"$password",
    "firstName":"Pat","lastName":"Lee","countryCode":"GB","acceptTerms":true${phone?.let { ",\"phone\":\"$it\"" }.orEmpty()}}"""))

/** Signs [email] in over REST (a session of its own beside the app's), e.g. to read the demo user's data. */
fun StandInBackend.restSession(email: String, password: String = AppTest.DEMO_PASSWORD): TestUser =
    session(email, rest(null, "POST", "auth/login", """{"email":"$email","password":"$password"}"""))

private fun session(email: String, answer: String) = TestUser(email,
    Json.parseToJsonElement(answer).jsonObject.getValue("tokens").jsonObject.getValue("accessToken").jsonPrimitive.content)
