/*
 * Renders the device notification section and opens the matching system settings screen on tap. A
 * resume counter keys the remembered app-level flag and per-channel map, so both are fetched
 * together and kept until the next resume. A channel tap first tries that channel's settings
 * screen and falls back to the app-level screen. Both screens are launched through startSettings,
 * which reports whether an activity was found.
 */
package com.brinolix.client.feature.profile.notifications

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.NotificationsOff
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.push.PushChannel
import com.brinolix.client.core.push.PushStatusViewModel
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.ui.RowDivider
import com.brinolix.client.feature.profile.ui.SectionHeader
import com.brinolix.client.feature.profile.ui.SettingsRow

/**
 * The system-notification controls: an app-level warning row when
 * notifications are off, plus one row per [PushChannel], all read through
 * [PushStatusViewModel]. Tapping a row opens Android's notification settings
 * for the app or the channel.
 *
 * Android gives no callback when the user changes settings in the system UI,
 * so the values are re-read every time the screen is resumed.
 */
@Composable
fun DeviceNotificationsSection(viewModel: PushStatusViewModel = hiltViewModel()) {
    // Bumped on every resume. Both `allowed` and `channelStates` key off it.
    val refreshToken = remember { mutableIntStateOf(0) }
    // Keyed on Unit, so the effect is registered once and its body runs on every resume. On first
    // display, values are read with token 0, then the first resume bumps it to 1 and they are read
    // again.
    LifecycleResumeEffect(Unit) {
        // Bump the token so `allowed` and `channelStates` are re-read.
        refreshToken.intValue += 1
        // LifecycleResumeEffect requires this pause/dispose block; nothing needs undoing here.
        onPauseOrDispose { }
    }
    val context = LocalContext.current
    // Only recomputed when the token changes, so ordinary recompositions reuse the cached flag.
    val allowed = remember(refreshToken.intValue) { viewModel.canNotify() }
    val channels = PushChannel.entries
    // Maps every channel to its enabled flag, rebuilt on the same token as `allowed` so the two
    // never disagree in age.
    val channelStates = remember(refreshToken.intValue) {
        channels.associateWith { viewModel.isChannelEnabled(it) }
    }

    SectionHeader(stringResource(R.string.profile_section_device_notifications))

    if (!allowed) {
        SettingsRow(
            title = stringResource(R.string.profile_device_notifications_off),
            subtitle = stringResource(R.string.profile_device_notifications_off_hint),
            icon = Icons.Rounded.NotificationsOff,
            iconTint = TxTheme.colors.warning,
            onClick = { openAppNotificationSettings(context) },
        )
        RowDivider()
    }

    // A divider goes before every row except the first, so n channels get n - 1 dividers.
    channels.forEachIndexed { index, channel ->
        if (index > 0) RowDivider()
        // The app-level switch overrides the channel: a channel enabled in the map still shows off
        // when `allowed` is false. A missing map entry also counts as off.
        val on = allowed && channelStates[channel] == true
        SettingsRow(
            title = stringResource(channel.title),
            subtitle = stringResource(channel.description),
            value = stringResource(
                if (on) R.string.profile_device_channel_on else R.string.profile_device_channel_off,
            ),
            onClick = { openChannelSettings(context, channel) },
        )
    }

    // Informational: tell the user that push delivery isn't configured.
    if (!viewModel.pushConfigured) {
        // `pushConfigured` is read on each recomposition, not through the resume token.
        Text(
            text = stringResource(R.string.profile_device_push_not_configured),
            style = TxType.bodyS,
            color = TxTheme.colors.textTertiary,
            modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        )
    }
}

private fun openChannelSettings(context: Context, channel: PushChannel) {
    val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
        .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        .putExtra(Settings.EXTRA_CHANNEL_ID, channel.id)
    // Falls back to the app-level screen when no activity handles the channel screen.
    if (!context.startSettings(intent)) openAppNotificationSettings(context)
}

private fun openAppNotificationSettings(context: Context) {
    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
    // The result is ignored, so if this screen is also missing the tap does nothing.
    context.startSettings(intent)
}

/**
 * NEW_TASK is added because the context may not be an Activity. Returns false only for
 * ActivityNotFoundException; any other exception propagates.
 */
private fun Context.startSettings(intent: Intent): Boolean =
    try {
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); true
    } catch (_: ActivityNotFoundException) {
        false
    }
