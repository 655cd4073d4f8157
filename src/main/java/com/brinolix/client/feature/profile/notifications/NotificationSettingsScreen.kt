/*
 * Builds the notification settings screen from the settings view model's state and sends each user
 * change straight back to that view model. The content is drawn inside SettingsBody, which
 * receives the whole uiState plus refresh and hands the content lambda a settings value. Each
 * toggle reads its checked flag from that value and reports flips through a view model setter. The
 * last row leaves the app for the system's per-app notification page through a private helper.
 */
package com.brinolix.client.feature.profile.notifications

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.settings.SettingsViewModel
import com.brinolix.client.feature.profile.trading.SettingsBody
import com.brinolix.client.feature.profile.ui.ProfileScaffold
import com.brinolix.client.feature.profile.ui.RowDivider
import com.brinolix.client.feature.profile.ui.SectionHeader
import com.brinolix.client.feature.profile.ui.SettingsRow
import com.brinolix.client.feature.profile.ui.ToggleRow

/**
 * Notification settings — app notification category toggles, the e-mail
 * marketing opt-in, the device notifications section and a link into the
 * system notification settings screen.
 */
@Composable
fun NotificationSettingsScreen(
    onBack: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    // Collecting with lifecycle awareness stops the flow collection while the screen is below
    // STARTED. Every new state then recomposes the rows below.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Read here because LocalContext is only available during composition. The click lambda at the
    // bottom runs later, outside composition, so it uses this captured value.
    val context = LocalContext.current

    ProfileScaffold(title = stringResource(R.string.profile_notifications_title), onBack = onBack) {
        // The settings value only exists inside this lambda, so every row that reads it must stay
        // within the block.
        SettingsBody(uiState, viewModel::refresh) { settings ->
            SectionHeader(text = stringResource(R.string.profile_section_app_notifications))
            // The checked flag comes from settings rather than from local state. The switch
            // therefore shows whatever value the view model's state carries after setNotifyTrading
            // runs. The four toggles below follow the same pattern with their own fields and
            // setters.
            ToggleRow(
                title = stringResource(R.string.profile_notify_trading),
                subtitle = stringResource(R.string.profile_notify_trading_hint),
                checked = settings.notifyTrading,
                onCheckedChange = viewModel::setNotifyTrading,
            )
            RowDivider()
            ToggleRow(
                title = stringResource(R.string.profile_notify_price_alerts),
                subtitle = stringResource(R.string.profile_notify_price_alerts_hint),
                checked = settings.notifyPriceAlerts,
                onCheckedChange = viewModel::setNotifyPriceAlerts,
            )
            RowDivider()
            ToggleRow(
                title = stringResource(R.string.profile_notify_funds),
                subtitle = stringResource(R.string.profile_notify_funds_hint),
                checked = settings.notifyFunds,
                onCheckedChange = viewModel::setNotifyFunds,
            )
            RowDivider()
            ToggleRow(
                title = stringResource(R.string.profile_notify_news),
                subtitle = stringResource(R.string.profile_notify_news_hint),
                checked = settings.notifyNews,
                onCheckedChange = viewModel::setNotifyNews,
            )
            RowDivider()
            ToggleRow(
                title = stringResource(R.string.profile_notify_events),
                subtitle = stringResource(R.string.profile_notify_events_hint),
                checked = settings.notifyEconomicEvents,
                onCheckedChange = viewModel::setNotifyEconomicEvents,
            )
            // A plain, non-interactive note closes the app notification group. It has no toggle or
            // callback behind it.
            Text(
                text = stringResource(R.string.profile_notify_security_note),
                style = TxType.bodyS,
                color = TxTheme.colors.textTertiary,
                modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
            )
            SectionHeader(text = stringResource(R.string.profile_section_email))
            ToggleRow(
                title = stringResource(R.string.profile_email_marketing),
                subtitle = stringResource(R.string.profile_email_marketing_hint),
                checked = settings.emailMarketing,
                onCheckedChange = viewModel::setEmailMarketing,
            )
            // Takes no arguments, so nothing from settings or the view model is passed into the
            // device section from here.
            DeviceNotificationsSection()
            SectionHeader(text = stringResource(R.string.profile_section_system))
            SettingsRow(
                icon = Icons.Rounded.Settings,
                title = stringResource(R.string.profile_system_notifications),
                subtitle = stringResource(R.string.profile_system_notifications_hint),
                onClick = { openSystemNotificationSettings(context) },
            )
        }
    }
}

/**
 * ACTION_APP_NOTIFICATION_SETTINGS together with EXTRA_APP_PACKAGE asks the system for the
 * notification page of this app's own package. FLAG_ACTIVITY_NEW_TASK lets startActivity work even
 * when the context is not an Activity.
 */
private fun openSystemNotificationSettings(context: Context) {
    val intent = Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.packageName)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // If no activity can take the intent, the exception is swallowed. The tap then has no visible
    // effect, and the user gets no message.
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // No activity handles the intent; ignore.
    }
}
