/*
 * Glance widget that renders the account snapshot from the singleton store, reached through the
 * Hilt entry point. It recomposes whenever the store's snapshot flow emits.
 *
 * Renders the account widget body from a LauncherSnapshot. It shows one of four things: a sign-in
 * prompt, an open-app prompt, a no-account message, or the account figures. Only the last two
 * branches pass the "/launcher/account" route to WidgetSurface; the first two pass null.
 * AccountValues lays out three rows: the account title with its update time, then equity, then
 * floating P&L with margin level. On the lock screen it leaves out the update label and the margin
 * level.
 */
package com.brinolix.client.feature.widgets.glance

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import androidx.glance.layout.Alignment
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.text.Text
import com.brinolix.client.feature.widgets.R
import com.brinolix.client.feature.widgets.data.LauncherSnapshot
import com.brinolix.client.feature.widgets.data.WidgetAccount
import com.brinolix.client.feature.widgets.di.launcherEntryPoint
import com.brinolix.client.feature.widgets.format.WidgetFormat
import java.time.ZoneId

/**
 * Widget de conta redimensionável: exibe o snapshot de conta do store e acompanha suas atualizações.
 */
class AccountWidget : GlanceAppWidget() {

    override val sizeMode: SizeMode = SizeMode.Exact

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val ep = context.launcherEntryPoint()
        val store = ep.store()
        // Read before provideContent so that the first composition shows the stored snapshot
        // instead of waiting for the flow's first emission.
        val initial = store.currentSnapshot()
        provideContent {
            val snapshot by store.snapshot.collectAsState(initial)
            AccountContent(snapshot)
        }
    }
}

/** Host-visible account widget content. */
@Composable
internal fun AccountContent(snapshot: LauncherSnapshot) {
    val context = LocalContext.current
    val account = snapshot.account
    // The branches are checked in order and status comes before account, so a SIGNED_OUT or EMPTY
    // snapshot shows its message even when it carries an account.
    when {
        snapshot.status == LauncherSnapshot.Status.SIGNED_OUT ->
            WidgetSurface(null) {
                WidgetMessage(
                    context.getString(R.string.launcher_widget_account_title),
                    context.getString(R.string.launcher_widget_sign_in),
                )
            }
        snapshot.status == LauncherSnapshot.Status.EMPTY ->
            WidgetSurface(null) {
                WidgetMessage(
                    context.getString(R.string.launcher_widget_account_title),
                    context.getString(R.string.launcher_widget_open_app),
                )
            }
        // The status is neither signed out nor empty, but no account is present, so a message
        // takes the place of the figures.
        account == null ->
            WidgetSurface("/launcher/account") {
                WidgetMessage(
                    context.getString(R.string.launcher_widget_account_title),
                    context.getString(R.string.launcher_widget_no_account),
                )
            }
        else ->
            WidgetSurface("/launcher/account") {
                // The local account val is passed rather than snapshot.account, because the smart
                // cast to non-null holds only for that local.
                AccountValues(account = account, snapshot = snapshot)
            }
    }
}

@Composable
private fun AccountValues(account: WidgetAccount, snapshot: LauncherSnapshot) {
    val context = LocalContext.current
    // This is read once, so the two lock-screen checks below always agree.
    val onLockScreen = isOnLockScreen()
    // This stays null when the snapshot has no update time, and updatedLabel receives that null
    // together with the stale flag.
    val updatedAt =
        snapshot.updatedAtMs?.let { WidgetFormat.updatedAt(it, ZoneId.systemDefault()) }

    Row(
        modifier = GlanceModifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text =
                context.getString(
                    if (account.demo) {
                        R.string.launcher_widget_account_demo
                    } else {
                        R.string.launcher_widget_account_real
                    },
                    account.currency,
                ),
            modifier = GlanceModifier.defaultWeight(),
            style = WidgetText.title,
            maxLines = 1,
        )
        // On the lock screen this is skipped, and the weighted title takes the whole row.
        if (!onLockScreen) {
            Text(updatedLabel(updatedAt, snapshot.stale), style = WidgetText.caption, maxLines = 1)
        }
    }

    Text(
        text = context.getString(R.string.launcher_widget_equity),
        modifier = GlanceModifier.padding(top = 6.dp),
        style = WidgetText.caption,
    )
    Text(
        text = WidgetFormat.money(account.equity, account.currency),
        style = WidgetText.large,
        maxLines = 1,
    )

    Row(
        modifier = GlanceModifier.fillMaxWidth().padding(top = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            context.getString(R.string.launcher_widget_pnl),
            modifier = GlanceModifier.padding(end = 6.dp),
            style = WidgetText.caption,
        )
        Text(
            text = WidgetFormat.signedMoney(account.floatingPnl, account.currency),
            modifier = GlanceModifier.defaultWeight(),
            style =
                WidgetText.body.copy(
                    color = WidgetColors.trend(WidgetFormat.pnlTrend(account.floatingPnl))
                ),
            maxLines = 1,
        )
        // Both the margin label and its value are dropped together on the lock screen, leaving the
        // weighted P&L text to fill the row.
        if (!onLockScreen) {
            Text(
                context.getString(R.string.launcher_widget_margin_level),
                modifier = GlanceModifier.padding(end = 6.dp),
                style = WidgetText.caption,
            )
            Text(WidgetFormat.marginLevel(account.marginLevel), style = WidgetText.body, maxLines = 1)
        }
    }
}
