/*
 * What the shell's tests share: a fresh user registered through the stand-in backend's REST (for
 * jobs whose counts or devices must be the test's own), taps by text, logging out, and intents
 * handed to the running activity.
 */
package com.brinolix.client.ui

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.platform.app.InstrumentationRegistry
import com.brinolix.client.testing.AppTest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.atomic.AtomicInteger

private val users = AtomicInteger()

/** Registers a new user (password [AppTest.DEMO_PASSWORD]) through the backend's REST and returns its email. */
fun AppTest.registerUser(): String {
    val email = "shell${users.incrementAndGet()}.${System.nanoTime() % 1_000_000}@example.com"
    val body = """{"email":"$email","password":"${AppTest.DEMO_PASSWORD}","firstName":"Robin","lastName":"Shell",
        "countryCode":"GB","acceptTerms":true}"""
    val request = Request.Builder().url(backend.origin + "/api/v1/auth/register")
        .post(body.toRequestBody("application/json".toMediaType())).build()
    OkHttpClient().newCall(request).execute().use { check(it.isSuccessful) { it.body?.string().orEmpty() } }
    return email
}

/** Taps the first clickable node showing [text], scrolled into view. */
fun AppTest.tap(text: String, substring: Boolean = false) {
    waitForText(text)
    val node = compose.onAllNodes(hasText(text, substring = substring) and hasClickAction())[0]
    try {
        node.performScrollTo()
    } catch (_: AssertionError) {
        // Not in a scrolling list.
    }
    node.performClick()
}

/**
 * Waits until [condition] holds, letting the app's main thread run between looks (for state the
 * Compose tree doesn't show, such as window flags or posted notifications).
 */
fun AppTest.eventually(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        compose.waitForIdle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Condition still not met after $timeoutMillis ms" }
        Thread.sleep(50)
    }
}

/** Logs out through the side drawer and waits for the welcome screen. */
fun AppTest.logOut() {
    compose.onNode(hasContentDescription("Menu") and hasClickAction()).performClick()
    tap("Log out")
    waitForText("Log out?")
    compose.onAllNodes(hasText("Log out") and hasClickAction()).onLast().performClick()
    waitForText("Create account")
}

/** Hands [intent] to the running activity as Android does for a singleTop launch. */
fun AppTest.deliver(intent: Intent) = compose.runOnUiThread {
    val launched = compose.activity.intent
    InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, intent)
    // ActivityScenario knows its activity by the intent it launched it with.
    compose.activity.intent = launched
}
