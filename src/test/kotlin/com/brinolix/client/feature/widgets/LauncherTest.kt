/*
 * The launcher surfaces from the start against the stand-in backend: the account (SHELL-16) and
 * watchlist (SHELL-17) widgets placed as the home screen places them (Robolectric's widget
 * manager) and fed by their refresh worker (SHELL-18), and the dynamic app shortcuts (SHELL-19)
 * whose launcher links open their pages (SHELL-7).
 */
package com.brinolix.client.feature.widgets

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.brinolix.client.feature.widgets.data.LauncherSnapshot
import com.brinolix.client.feature.widgets.di.launcherEntryPoint
import com.brinolix.client.feature.widgets.glance.AccountWidgetReceiver
import com.brinolix.client.feature.widgets.glance.WatchlistWidgetReceiver
import com.brinolix.client.testing.AppTest
import com.brinolix.client.ui.deliver
import com.brinolix.client.ui.eventually
import com.brinolix.client.ui.logOut
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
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
    fun placedWidgetsGetTheirDataFromTheRefreshWorker() {
        signIn()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        listOf(AccountWidgetReceiver::class.java, WatchlistWidgetReceiver::class.java).forEachIndexed { n, receiver ->
            widgets.addBoundWidget(n + 1, AppWidgetProviderInfo().apply { provider = ComponentName(app, receiver) })
        }
        // The home screen tells the receiver that the first widget is placed; the system reports the device online.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(ComponentName(app, AccountWidgetReceiver::class.java)))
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
        // What the widgets draw: the active real account's figures and the watchlist's quotes.
        val store = app.launcherEntryPoint().store()
        val snapshot = runBlocking { store.currentSnapshot() }
        assertEquals(LauncherSnapshot.Status.READY, snapshot.status)
        assertEquals(false, snapshot.account?.demo)
        assertTrue(snapshot.quotes.map { it.symbol }.containsAll(listOf("EURUSD", "XAUUSD")))
        // Logging out leaves the widgets in their signed-out state.
        logOut()
        eventually { runBlocking { store.currentSnapshot() }.status == LauncherSnapshot.Status.SIGNED_OUT }
    }
}
