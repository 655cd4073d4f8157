/*
 * Glance composables for the launcher widgets. WidgetSurface draws a full-size rounded panel whose
 * tap launches the app through LauncherIntents.open, and content such as WidgetMessage is laid out
 * inside its column. isOnLockScreen reads the host category from the widget options, and
 * updatedLabel picks one of three localized strings describing the last update. Each reads Glance
 * composition locals, so they can only be called inside a Glance composition.
 */
package com.brinolix.client.feature.widgets.glance

import android.appwidget.AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY
import android.appwidget.AppWidgetProviderInfo
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.action.clickable
import androidx.glance.appwidget.LocalAppWidgetOptions
import androidx.glance.appwidget.appWidgetBackground
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.text.Text
import com.brinolix.client.feature.widgets.R
import com.brinolix.client.feature.widgets.links.LauncherIntents

/**
 * A missing category falls back to home screen, so only a host that explicitly reports keyguard
 * counts as the lock screen.
 */
@Composable
internal fun isOnLockScreen(): Boolean =
    LocalAppWidgetOptions.current.getInt(
        OPTION_APPWIDGET_HOST_CATEGORY,
        AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN,
    ) == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD

/**
 * Rounded, padded widget panel. Tapping it opens the app, passing [link] along when one is given.
 */
@Composable
internal fun WidgetSurface(
    link: String?,
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current
    // Built on every composition; the link is encoded into the intent so the app can route the
    // tap.
    val intent = LauncherIntents.open(context, link)
    val base = GlanceModifier
        .fillMaxSize()
        .appWidgetBackground()
        .background(WidgetColors.background)
        .cornerRadius(16.dp)
        .padding(horizontal = 14.dp, vertical = 10.dp)
    // open returns null when the package has no launch intent, and the panel is then drawn without
    // a click action rather than failing.
    Column(
        modifier = if (intent != null) base.clickable(actionStartActivity(intent)) else base,
        verticalAlignment = Alignment.Top,
    ) {
        content()
    }
}

/** One-line title with a message below it. */
@Composable
internal fun WidgetMessage(
    title: String,
    message: String,
) {
    Text(text = title, style = WidgetText.title, maxLines = 1)
    Text(
        text = message,
        style = WidgetText.body.copy(color = WidgetColors.primary),
        modifier = GlanceModifier.padding(top = 6.dp),
    )
}

@Composable
internal fun updatedLabel(
    time: String?,
    stale: Boolean,
): String {
    val context = LocalContext.current
    return when {
        // A null time takes priority over stale; for example time "10:42" with stale true yields
        // the stale string formatted with "10:42".
        time == null -> context.getString(R.string.launcher_widget_not_updated)

        stale -> context.getString(R.string.launcher_widget_updated_stale, time)

        else -> context.getString(R.string.launcher_widget_updated, time)
    }
}
