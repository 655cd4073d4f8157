/*
 * In-app self-update from the start against the stand-in backend, which advertises the
 * APK in meta/config and serves it: a build below the minimum is blocked by the full-screen gate
 * and updates in place (install permission, download, verification: Robolectric can't read the
 * stand-in's package, so it ends refused with the website offered); "Check for updates" in the
 * settings finds nothing, then an optional update whose prompt can be put off.
 */
package com.brinolix.client.core.update

import androidx.compose.ui.test.hasText
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.StandIns
import com.brinolix.client.testing.tap
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

class AppUpdateTest : AppTest() {

    /** What meta/config advertises from before the app starts (minimum, APK), per test; the app's own build is 20. */
    @get:Rule(order = -2)
    val advertised: TestRule = TestRule { base, description ->
        object : Statement() {
            override fun evaluate() {
                if (description.methodName.startsWith("required")) StandIns.backend.advertiseAndroid(21, 21)
                try {
                    base.evaluate()
                } finally {
                    StandIns.backend.advertiseAndroid(20, 20)
                }
            }
        }
    }

    @Test
    fun requiredUpdateBlocksTheAppAndUpdatesInPlace() {
        waitForText("Update required")
        waitForText("This version of")
        tap("Update now")
        waitForText("Allow app installs")
        // The user allows installs from this app in the system settings and comes back.
        tap("Open settings")
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().packageManager)
            .setCanRequestPackageInstalls(true)
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        waitForText("The update file is not valid", 20_000)
        waitForText("Download from website")
        waitForText("Update required")
    }

    @Test
    fun checkForUpdatesFindsNothingThenAnOptionalUpdateThatCanWait() {
        signIn()
        tap("Menu")
        tap("Settings")
        tap("Check for updates")
        waitForText("You're up to date")
        backend.advertiseAndroid(20, 21)
        tap("Check for updates")
        waitForText("Update available")
        waitForText("Version 1.0.21 · 0.3 MB")
        waitForText("Current release.")
        tap("Later")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Update available")).fetchSemanticsNodes().isEmpty() }
        // The settings row now names the version and opens the prompt again.
        tap("Version 1.0.21 is available")
        waitForText("Update now")
    }
}
