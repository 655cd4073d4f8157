/*
 * Stores the reminders icon as one composable lambda on an object, so callers share a single
 * instance; it draws NotificationsActive tinted with the theme's secondary text colour, with the
 * reminders title string as its content description.
 */
package com.brinolix.client.feature.discover.calendar

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.feature.discover.R

object ComposableSingletonsEconomicCalendarScreen {
  /** Reminders icon. */
  internal val remindersIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Rounded.NotificationsActive, contentDescription = stringResource(R.string.discover_reminders_title), tint = TxTheme.colors.textSecondary)
  }
}
