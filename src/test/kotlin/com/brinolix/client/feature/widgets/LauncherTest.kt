/*
 * The launcher surfaces from the start against the stand-in backend: the account and
 * watchlist widgets placed as the home screen places them (Robolectric's widget
 * manager) and fed by their refresh worker, checked by the texts they draw and the pages
 * their taps open, and the dynamic app shortcuts whose launcher links open their pages.
 */
package com.brinolix.client.feature.widgets

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.brinolix.client.feature.widgets.di.launcherEntryPoint
import com.brinolix.client.feature.widgets.format.WidgetFormat
import com.brinolix.client.feature.widgets.glance.AccountWidgetReceiver
import com.brinolix.client.feature.widgets.glance.WatchlistWidgetReceiver
import com.brinolix.client.feature.widgets.links.LauncherIntents
import com.brinolix.client.feature.widgets.links.LauncherLinks
import com.brinolix.client.testing.AppTest
import com.brinolix.client.ui.deliver
import com.brinolix.client.ui.eventually
import com.brinolix.client.ui.logOut
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowNetworkCapabilities

class LauncherTest : AppTest() {

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun shortcutsArePublishedAndOpenTheirPages() {
        signIn()
        eventually(20_000) {
            ShortcutManagerCompat.getDynamicShortcuts(app).map { it.shortLabel.toString() }
                .containsAll(listOf("New order", "Gold", "Positions", "Deposit"))
        }
        val deposit = ShortcutManagerCompat.getDynamicShortcuts(app).first { it.shortLabel == "Deposit" }.intent
        deliver(Intent(deposit))
        waitForText("Bank transfer")
    }

    @Test
    fun placedWidgetsDrawTheDataOfTheRefreshWorker() {
        signIn()
        val manager = AppWidgetManager.getInstance(app)
        val widgets = shadowOf(manager)
        // The home screen binds an id to each widget, sized 250×180 dp, then tells its receiver that it is
        // placed and to draw it. Robolectric also hands an explicit broadcast to every receiver whose filter
        // takes its action; the widget's URI, which no filter takes, keeps it to the named one, as on Android.
        listOf(AccountWidgetReceiver::class.java, WatchlistWidgetReceiver::class.java).forEachIndexed { n, receiver ->
            val (id, component) = n + 1 to ComponentName(app, receiver)
            widgets.addBoundWidget(id, AppWidgetProviderInfo().apply { provider = component })
            manager.updateAppWidgetOptions(id, bundleOf(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH to 250,
                AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH to 250, AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT to 180,
                AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT to 180))
            for (action in listOf(AppWidgetManager.ACTION_APPWIDGET_ENABLED, AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                app.sendBroadcast(Intent(action, Uri.parse("widget:$id")).setComponent(component)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
            }
        }
        // The system reports the device online.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        compose.runOnUiThread { shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, online) } }
        val work = WorkManager.getInstance(app)
        eventually { work.getWorkInfosForUniqueWork("launcher_surfaces_periodic").get().any { it.state == WorkInfo.State.ENQUEUED } }
        eventually(20_000) { work.getWorkInfosForUniqueWork("launcher_surfaces_now").get().any { it.state == WorkInfo.State.SUCCEEDED } }
        // What the widgets draw: the active real account's figures and the favourites' prices.
        val store = app.launcherEntryPoint().store()
        eventually(20_000) {
            val snapshot = runBlocking { store.currentSnapshot() }
            val account = snapshot.account ?: return@eventually false
            snapshot.quotes.map { it.symbol }.containsAll(listOf("EURUSD", "XAUUSD")) &&
                widgets.texts(1).containsAll(listOf("Real · USD", "Equity", WidgetFormat.money(account.equity, account.currency),
                    "P/L", WidgetFormat.signedMoney(account.floatingPnl, account.currency))) &&
                widgets.texts(2).containsAll(snapshot.quotes.flatMap { listOf(it.symbol, WidgetFormat.price(it.bid, it.digits)) })
        }
        // A tap on the account widget or on a quote row opens the page that LauncherIntents names.
        for ((id, text, link) in listOf(Triple(1, "Equity", LauncherLinks.ACCOUNT), Triple(2, "XAUUSD", LauncherLinks.instrument("XAUUSD")))) {
            var view: View = textViews(widgets.getViewFor(id)).first { it.text.toString() == text }
            while (!view.hasOnClickListeners()) view = view.parent as View
            view.performClick()
            assertEquals(LauncherIntents.open(app, link)!!.data, shadowOf(app).nextStartedActivity.data)
        }
        // Logging out leaves the widgets in their signed-out state.
        logOut()
        eventually { (1..2).all { widgets.texts(it).contains("Log in to see your account") } }
    }

    /** The text views under [view] (a widget's applied views), in tree order. */
    private fun textViews(view: View?): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts that widget [id] shows. */
    private fun ShadowAppWidgetManager.texts(id: Int) = textViews(getViewFor(id)).map { it.text.toString() }
}
