/*
 * Test helper of the discover and referrals tests: registers a fresh user on the stand-in backend
 * through its REST API and calls endpoints as that user, so tests that change a user's state
 * (reminders, share settings, a partner application) leave the shared demo user alone.
 */
package com.brinolix.client.feature.discover

import com.brinolix.client.testing.AppTest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.UUID

/** A user registered for one test: its email and its access token. */
class TestUser(val email: String, val token: String)

private val http = OkHttpClient()

/** Registers a new user with [AppTest.DEMO_PASSWORD], optionally referred by [referralCode]. */
fun AppTest.registerUser(referralCode: String? = null): TestUser {
    val email = "u${UUID.randomUUID().toString().take(8)}@example.com"
    val body = """{"email":"$email","password":"${AppTest.DEMO_PASSWORD}","firstName":"Test","lastName":"User",
        |"countryCode":"GB","acceptTerms":true${referralCode?.let { ",\"referralCode\":\"$it\"" } ?: ""}}""".trimMargin()
    val tokens = Json.parseToJsonElement(call(null, "POST", "auth/register", body)).jsonObject["tokens"]!!.jsonObject
    return TestUser(email, tokens["accessToken"]!!.jsonPrimitive.content)
}

/** Signs [email] in over REST (a session of its own beside the app's), e.g. to read the demo user's data. */
fun AppTest.restSession(email: String): TestUser {
    val body = """{"email":"$email","password":"${AppTest.DEMO_PASSWORD}"}"""
    val tokens = Json.parseToJsonElement(call(null, "POST", "auth/login", body)).jsonObject["tokens"]!!.jsonObject
    return TestUser(email, tokens["accessToken"]!!.jsonPrimitive.content)
}

/** Calls the stand-in backend's `api/v1/[path]` as [user] (or anonymously) and returns the body. */
fun AppTest.call(user: TestUser?, method: String, path: String, json: String? = null): String {
    val request = Request.Builder().url("${backend.origin}/api/v1/$path")
        .method(method, json?.toRequestBody("application/json".toMediaType()))
        .apply { user?.let { header("Authorization", "Bearer ${it.token}") } }
        .build()
    return http.newCall(request).execute().use { response ->
        val text = response.body?.string().orEmpty()
        check(response.isSuccessful) { "$method $path: ${response.code} $text" }
        text
    }
}
