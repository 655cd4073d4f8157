/*
 * The signed-in shell from the start: the bottom bar with its live Trade figure, the Menu badge
 * and the reconnecting pill, the side drawer and its log out, appearance
 * applied app-wide and images loaded through the app's image loader.
 */
package com.brinolix.client.ui

import android.graphics.Bitmap
import android.view.WindowManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.view.WindowCompat
import coil3.SingletonImageLoader
import coil3.asImage
import coil3.decode.DecodeResult
import coil3.decode.Decoder
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.registerUser
import com.brinolix.client.testing.rest
import com.brinolix.client.testing.tap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class TxAppTest : AppTest() {

    private fun waitForDescription(description: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasContentDescription(description, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun barShowsTheTradeFigureTheMenuBadgeAndReconnecting() {
        val email = backend.registerUser().email
        backend.notify(email, "SYSTEM", "First", "One")
        backend.notify(email, "FUNDS", "Second", "Two")
        signIn(email)
        for (tab in listOf("Quotes", "Charts", "History", "Menu")) waitForText(tab)
        // The Trade tab's label is the live account figure.
        waitForDescription("Trade, ", substring = true)
        waitForDescription("Menu, 2 unread")
        // A message that arrives live raises the badge at once.
        backend.notify(email, "SYSTEM", "Third", "Three")
        waitForDescription("Menu, 3 unread")
        // A dropped realtime link shows the pill until it is back.
        backend.dropSockets(email, 1011)
        waitForText("Reconnecting…")
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Reconnecting…")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun drawerShowsTheClientAndLogsOutEachTime() {
        signIn()
        repeat(2) { round ->
            if (round == 1) {
                // The passcode stays on the device, so logging in again lands in the shell.
                tap("Log in")
                waitForText("Password")
                compose.onNode(hasSetTextAction() and hasText("Email")).performTextInput(DEMO_EMAIL)
                compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput(DEMO_PASSWORD)
                compose.onAllNodes(hasText("Log in") and hasClickAction()).onLast().performClick()
            }
            waitForText("Choose account")
            for (text in listOf("Demo Trader", "View profile", "Version 1.0.20")) waitForText(text)
            logOut()
        }
    }

    @Test
    fun appearanceSettingsApplyToTheWholeApp() {
        signIn()
        tap("Menu")
        tap("Settings")
        tap("Keep screen on")
        eventually { compose.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0 }
        val bars = WindowCompat.getInsetsController(compose.activity.window, compose.activity.window.decorView)
        chooseTheme(from = "System", to = "Dark")
        eventually { !bars.isAppearanceLightStatusBars }
        chooseTheme(from = "Dark", to = "Light")
        eventually { bars.isAppearanceLightStatusBars }
        tap("Keep screen on")
        eventually { compose.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON == 0 }
    }

    /** Opens the display theme's choice (the row showing [from]) and picks [to]. */
    private fun chooseTheme(from: String, to: String) {
        compose.onNode(hasText("Theme") and hasText(from) and hasClickAction()).performScrollTo().performClick()
        tap(to)
    }

    /**
     * Robolectric can't decode pictures in the running app (its legacy graphics have no ImageDecoder;
     * native graphics abort there off the main thread), so the request decodes with a stand-in: what is
     * checked is the app's own loader mapping an API file path to the backend and fetching it.
     */
    @Test
    fun imagesLoadThroughTheAppsImageLoader() {
        waitForText("Log in")
        val stories = backend.rest(null, "GET", "content/stories")
        val path = "/api/v1/" + Regex("files/[^/\"]+/public").find(stories)!!.value
        val picture = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).asImage()
        val request = ImageRequest.Builder(compose.activity).data(path)
            .decoderFactory { _, _, _ -> Decoder { DecodeResult(picture, isSampled = false) } }.build()
        val result = runBlocking { SingletonImageLoader.get(compose.activity).execute(request) }
        assertEquals(backend.origin + path, (result as SuccessResult).memoryCacheKey?.key)
    }
}
