/*
 * What the core network tests share: a new user's sign-in on another device over the stand-in
 * backend's REST, so a test owns that session's tokens.
 */
package com.brinolix.client.core.network

import com.brinolix.client.stubs.backend.StandInBackend
import com.brinolix.client.core.model.AuthTokensDto
import com.brinolix.client.core.network.di.NetworkModule
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.rest
import kotlinx.serialization.json.jsonObject

/** Signs [email] in on another device and returns that session's tokens. */
fun StandInBackend.signInElsewhere(email: String): AuthTokensDto {
    val answer = rest(null, "POST", "auth/login", """{"email":"$email","password":"${AppTest.DEMO_PASSWORD}","deviceId":"other",
        "deviceName":"Other","platform":"ANDROID"}""")
    val json = NetworkModule.provideJson()
    return json.decodeFromJsonElement(AuthTokensDto.serializer(), json.parseToJsonElement(answer).jsonObject.getValue("tokens"))
}
