/*
 * What the core network tests share: a new user registered over the stand-in backend's REST, so a
 * test owns its sessions and sockets, its sign-in on another device, and one REST call.
 */
package com.brinolix.client.core.network

import com.brinolix.client.stubs.backend.StandInBackend
import com.brinolix.client.core.model.AuthTokensDto
import com.brinolix.client.core.network.di.NetworkModule
import kotlinx.serialization.json.jsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.atomic.AtomicInteger

private val users = AtomicInteger()

/** The password of every user [newUser] registers. */
const val NEW_USER_PASSWORD = "Passw0rd!23"

/** Registers a new user and returns its email. */
fun StandInBackend.newUser(): String {
    val email = "core${users.incrementAndGet()}.${System.nanoTime() % 1_000_000}@example.com"
    post("auth/register", """{"email":"$email","password":"$NEW_USER_PASSWORD","firstName":"Ada","lastName":"Core",
        "countryCode":"GB","acceptTerms":true}""")
    return email
}

/** Signs [email] in on another device and returns that session's tokens. */
fun StandInBackend.signInElsewhere(email: String): AuthTokensDto {
    val answer = post("auth/login", """{"email":"$email","password":"$NEW_USER_PASSWORD","deviceId":"other","deviceName":"Other",
        "platform":"ANDROID"}""")
    val json = NetworkModule.provideJson()
    return json.decodeFromJsonElement(AuthTokensDto.serializer(), json.parseToJsonElement(answer).jsonObject.getValue("tokens"))
}

/** POSTs [body] to `/api/v1/[path]` with an optional bearer and returns the answer; fails unless 2xx. */
fun StandInBackend.post(path: String, body: String = "{}", bearer: String? = null): String {
    val request = Request.Builder().url("$origin/api/v1/$path")
        .apply { if (bearer != null) header("Authorization", "Bearer $bearer") }
        .post(body.toRequestBody("application/json".toMediaType())).build()
    return OkHttpClient().newCall(request).execute().use { response ->
        val text = response.body?.string().orEmpty()
        check(response.isSuccessful) { "$path: ${response.code} $text" }
        text
    }
}
