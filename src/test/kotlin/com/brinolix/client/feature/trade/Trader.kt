/*
 * A trader of one test's own: registers a new client on the stand-in backend through its REST API
 * (so positions, orders and settings a test makes touch no other test's user), signs it in past
 * the practice offer, and places orders or changes settings for it the way the app's own calls
 * would, to set up a screen's data.
 */
package com.brinolix.client.feature.trade

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.brinolix.client.stubs.backend.StandInBackend
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.registerUser
import com.brinolix.client.testing.rest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** A newly registered client with its demo account; [AppTest.DEMO_PASSWORD] signs it in. */
class Trader private constructor(private val backend: StandInBackend, val email: String, private val token: String) {

    /** Calls `api/v1/[path]` as this client and returns the JSON answer (null for 204). */
    fun call(method: String, path: String, body: String? = null): JsonElement? =
        backend.rest(token, method, path, body).takeIf { it.isNotEmpty() }?.let { Json.parseToJsonElement(it) }

    /** The id of the demo account every new client gets. */
    val demoAccountId: String
        get() = call("GET", "trading-accounts")!!.jsonArray.first().jsonObject["id"]!!.jsonPrimitive.content

    /** Changes client settings, e.g. `"oneTapTrading" to true`. */
    fun settings(vararg values: Pair<String, Any>) {
        call("PATCH", "me/settings", values.joinToString(",", "{", "}") { (k, v) -> "\"$k\":" + if (v is String) "\"$v\"" else "$v" })
    }

    /** Places an order on the demo account; a MARKET order fills into a position at once. */
    fun order(symbol: String, side: String, volume: String = "0.10", type: String = "MARKET", price: String? = null): JsonObject {
        val priced = price?.let { ",\"price\":\"$it\"" }.orEmpty()
        return call("POST", "trading-accounts/$demoAccountId/orders",
            "{\"symbol\":\"$symbol\",\"side\":\"$side\",\"type\":\"$type\",\"volume\":\"$volume\"$priced}")!!.jsonObject
    }

    companion object {
        /** Registers a new client with a unique email on [backend]. */
        fun register(backend: StandInBackend): Trader = backend.registerUser().let { Trader(backend, it.email, it.token) }
    }
}

/** Signs [trader] in and declines the practice trade its demo account is offered first. */
fun AppTest.signInAs(trader: Trader) {
    signIn(trader.email)
    waitForText("Try a practice trade?")
    compose.onNode(hasText("Not now") and hasClickAction()).performClick()
    compose.waitUntil(5_000) { compose.onAllNodesWithText("Try a practice trade?").fetchSemanticsNodes().isEmpty() }
}
