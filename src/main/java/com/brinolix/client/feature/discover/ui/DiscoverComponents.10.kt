/*
 * Renders one economic event as a tappable list row, followed by an inset divider. The caller
 * passes the event's phase, its start time and the current time in epoch milliseconds. The phase
 * chooses the leading badge, and also whether the row is dimmed with a check mark or offers a
 * reminder bell. Row taps go to onClick and bell taps go to onBell. The row holds no state of its
 * own, so the caller decides what both callbacks do.
 */
package com.brinolix.client.feature.discover.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.feature.discover.R
import com.brinolix.client.feature.discover.domain.EventPhase
import java.time.Instant

/** One economic event row: a timing badge, the impact badge, the title and any values. Past rows are
 * dimmed and show a check mark; other rows show a bell button for the reminder.
 */
@Composable
internal fun EventRow(
    event: EconomicEventDto,
    phase: EventPhase,
    startsAtMs: Long,
    nowMs: Long,
    onClick: () -> Unit,
    onBell: () -> Unit,
) {
    val t = TxTheme.colors
    // The past flag alone decides both the dimming and which trailing icon is drawn; the badge
    // choice below switches on the full phase instead.
    val past = phase == EventPhase.PAST
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(role = Role.Button, onClick = onClick)
                .padding(start = TxSpace.gutter, top = TxSpace.s3, bottom = TxSpace.s3),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .alpha(if (past) 0.55f else 1f),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(TxSpace.s2), verticalAlignment = Alignment.CenterVertically) {
                    when (phase) {
                        // The countdown gets the time left until the start, for example a start of
                        // 1_000_000 ms and a now of 880_000 ms gives 120_000 ms.
                        EventPhase.STARTING_SOON -> ToneBadge(
                            countdownText(startsAtMs - nowMs),
                            t.onPrimary,
                            t.primary,
                        )
                        EventPhase.JUST_STARTED -> ToneBadge(
                            stringResource(R.string.discover_event_just_now),
                            t.info,
                            t.infoContainer,
                        )
                        else -> ToneBadge(
                            DiscoverFormat.time(Instant.ofEpochMilli(startsAtMs)),
                            t.textSecondary,
                            t.surface2,
                        )
                    }
                    ImpactBadge(event.impact)
                }
                Text(
                    text = listOf(DiscoverFormat.flag(event.countryCode), event.title)
                        .filter { it.isNotEmpty() }.joinToString(" "),
                    modifier = Modifier.padding(top = TxSpace.s2),
                    color = t.textPrimary,
                    style = TxType.titleS,
                )
                // The values block is drawn only when at least one of previous, forecast or actual
                // is present, so rows without figures have no empty gap.
                if (event.previous != null || event.forecast != null || event.actual != null) {
                    EventValues(event, Modifier.padding(top = TxSpace.s2))
                }
            }
            // Past carries no reminder affordance — a neutral mark instead.
            if (past) {
                Icon(
                    imageVector = Icons.Rounded.Check,
                    contentDescription = stringResource(R.string.discover_event_past),
                    modifier = Modifier.padding(horizontal = TxSpace.s4),
                    tint = t.textTertiary,
                )
            } else {
                IconButton(onClick = onBell) {
                    if (event.reminderMinutesBefore != null) {
                        // The same minute count is passed twice, once to pick the plural form and
                        // once as the number shown in the description.
                        val mins = event.reminderMinutesBefore ?: 0
                        Icon(
                            imageVector = Icons.Rounded.NotificationsActive,
                            contentDescription = pluralStringResource(R.plurals.discover_reminder_set, mins, mins),
                            tint = t.primaryText,
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Outlined.Notifications,
                            contentDescription = stringResource(R.string.discover_reminder_add),
                            tint = t.textTertiary,
                        )
                    }
                }
            }
        }
        // The divider starts at the gutter inset rather than the screen edge.
        HorizontalDivider(modifier = Modifier.padding(start = TxSpace.gutter), color = t.stroke1)
    }
}
