/*
 * Renders the day divider for the support chat, a rounded pill that shows a relative day name or a
 * localized medium-style date.
 */
package com.brinolix.client.feature.profile.support.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.profile.R
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

// Centered pill label naming the day: "today", "yesterday", or the localized date.
@Composable
private fun DayHeader(date: LocalDate, zone: ZoneId) {
    // Today is taken in the supplied zone rather than the device default, and it is read again
    // only when this composable recomposes.
    val today = LocalDate.now(zone)
    // LocalDate equality decides the branch: the day before today reads as yesterday, and any
    // older or future date falls through to the current locale's medium date format.
    val label = when (date) {
        today -> stringResource(R.string.profile_chat_today)
        today.minusDays(1) -> stringResource(R.string.profile_chat_yesterday)
        else -> date.format(
            DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
                .withLocale(Locale.getDefault()),
        )
    }
    // The full-width box centres the pill, whatever the label's length.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Clip comes before background so the fill is rounded, and padding comes after so the
        // inset stays inside the coloured pill.
        Text(
            text = label,
            style = TxType.labelS,
            color = TxTheme.colors.textTertiary,
            modifier = Modifier
                .clip(RoundedCornerShape(TxRadius.pill))
                .background(TxTheme.colors.surface2)
                .padding(horizontal = TxSpace.s4, vertical = TxSpace.s1),
        )
    }
}
