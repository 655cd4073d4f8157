/*
 * What the shell's tests share: waiting for state the Compose tree doesn't show, logging out, and
 * intents handed to the running activity.
 */
package com.brinolix.client.ui

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.test.platform.app.InstrumentationRegistry
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.tap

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
