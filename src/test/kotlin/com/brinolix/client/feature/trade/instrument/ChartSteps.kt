/*
 * Steps the trade-instrument tests share: signing a test's own trader in, past the practice-trade
 * offer a new client gets, and opening the Charts tab or a page from the menu drawer the chart's
 * "Menu" button opens, as a person does.
 */
package com.brinolix.client.feature.trade.instrument

import androidx.compose.ui.test.hasClickAction
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.brinolix.client.feature.trade.Trader
import com.brinolix.client.testing.AppTest
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Registers a new trader, signs it in and declines the practice-trade offer once it shows. */
fun AppTest.signInAsNewTrader(): Trader {
    val trader = Trader.register(backend)
    signIn(trader.email)
    runCatching { waitForText("Try a practice trade?", 5_000) }
        .onSuccess { compose.onNode(hasText("Not now") and hasClickAction()).performClick() }
    return trader
}

/** Opens the Charts tab of the bottom bar and waits for its chart. */
fun AppTest.openCharts() {
    compose.onNode(hasText("Charts") and hasClickAction()).performClick()
    compose.waitUntil(10_000) {
        compose.onAllNodes(hasContentDescription("Trade panel")).fetchSemanticsNodes().isNotEmpty()
    }
}

/** Opens the Charts tab, then [item] from the menu drawer its "Menu" button opens. */
fun AppTest.openFromDrawer(item: String) {
    openCharts()
    compose.onNode(hasContentDescription("Menu") and hasClickAction()).performClick()
    compose.waitForIdle()
    compose.onNode(hasText(item) and hasClickAction()).performClick()
}

/**
 * The view model of type [T] that a screen on the navigation back stack holds, as the screen got it
 * from Hilt: the navigation library keeps one ViewModelStore per back stack entry in a view model
 * of the activity.
 */
inline fun <reified T : ViewModel> AppTest.screenViewModel(): T =
    screenViewModels().filterIsInstance<T>().single()

/** Every view model the back stack entries hold. */
fun AppTest.screenViewModels(): List<ViewModel> {
    fun ViewModelStore.models() = keys().mapNotNull { get(it) }
    val navigation = compose.activity.viewModelStore.models().single { it.javaClass.simpleName == "NavControllerViewModel" }
    @Suppress("UNCHECKED_CAST")
    val stores = navigation.javaClass.getDeclaredField("viewModelStores").apply { isAccessible = true }
        .get(navigation) as Map<String, ViewModelStore>
    return stores.values.flatMap { it.models() }
}

/**
 * Lets [millis] pass on the main looper's clock and on Compose's test clock, so the app's
 * debounces, timers and snackbar timeouts run: both clocks stand still while a test waits.
 */
fun AppTest.passTime(millis: Long) {
    ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)
    compose.mainClock.advanceTimeBy(millis)
}

/** Opens the chart's trade panel and taps its lot card's buy button once it has a price. */
fun AppTest.buyFromTheLotCard() {
    compose.onNode(hasContentDescription("Trade panel") and hasClickAction()).performClick()
    val buy = hasContentDescription("Buy at", substring = true) and hasClickAction()
    compose.waitUntil(10_000) { compose.onAllNodes(buy).fetchSemanticsNodes().isNotEmpty() }
    compose.onNode(buy).performClick()
}
