/*
 * Shows an expiration selector for a new order. Tapping the row opens a menu of every ExpiryKind,
 * and any kind except Custom is sent to onChoice at once through NewOrderRules.choiceFor(option,
 * null). Custom runs in two steps: a date dialog stores the confirmed UTC-midnight millis in
 * pickedDate, and that non-null value then shows a time dialog. The time dialog joins date, hour
 * and minute in the system zone into ExpiryChoice.Custom. The menu flag, date flag and picked date
 * are saveable state, so an open step survives recreation.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.ExpiryChoice
import com.brinolix.client.feature.trade.domain.ExpiryKind
import com.brinolix.client.feature.trade.domain.NewOrderRules
import com.brinolix.client.feature.trade.format.TradeFormat
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExpirationRow(choice: ExpiryChoice, valid: Boolean, onChoice: (ExpiryChoice) -> Unit) {
    var menuOpen by rememberSaveable { mutableStateOf(false) }
    var pickDate by rememberSaveable { mutableStateOf(false) }
    // A non-null value is what shows the time dialog, and setting it back to null closes that
    // dialog.
    var pickedDate by rememberSaveable { mutableStateOf<Long?>(null) }
    val zone = ZoneId.systemDefault()
    val kind = NewOrderRules.kindOf(choice)
    Box(Modifier.fillMaxWidth().padding(top = TxSpace.S4)) {
        Column(Modifier.fillMaxWidth().clickable(role = Role.DropdownList) { menuOpen = true }) {
            Row(Modifier.fillMaxWidth().heightIn(min = TxSize.MinTouchTarget), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.trade_no_expiration), color = TxTheme.colors.textTertiary, style = TxType.BodyL, modifier = Modifier.weight(1f))
                // A Custom choice shows its instant, passed to TradeFormat.dateTime as
                // Instant.toString text. Any other kind shows its label.
                Text(text = if (choice is ExpiryChoice.Custom) TradeFormat.dateTime(choice.at.toString()) else expiryLabel(kind),
                    color = TxTheme.colors.textPrimary, style = TxType.BodyL)
                Icon(Icons.Rounded.ArrowDropDown, contentDescription = null, tint = TxTheme.colors.textSecondary)
            }
            HorizontalDivider(color = TxTheme.colors.stroke2)
        }
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            for (option in ExpiryKind.entries) {
                // The menu always closes first. Custom only opens the date dialog, and onChoice is
                // not called until a time is confirmed, so cancelling at either step leaves the
                // current choice unchanged.
                DropdownMenuItem(
                    text = { Text(expiryLabel(option), style = TxType.BodyL) },
                    onClick = {
                        menuOpen = false
                        if (option == ExpiryKind.Custom) pickDate = true else onChoice(NewOrderRules.choiceFor(option, null))
                    },
                )
            }
        }
    }
    if (!valid) HintText(stringResource(R.string.trade_no_expiry_invalid), true)

    if (pickDate) {
        // Remembered while the dialog is open, so the initial selection and the FutureDates bound
        // stay fixed across recompositions.
        val today = remember { LocalDate.now(zone) }
        // The date picker works with UTC midnight millis.
        val min = today.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        // The initial selection is the local today written as UTC midnight, so the picker
        // highlights the local calendar day whatever the device's offset.
        val state = rememberDatePickerState(initialSelectedDateMillis = min, selectableDates = remember(today) { FutureDates(today) })
        // Confirm is enabled only when a date is selected. Storing it and clearing pickDate swaps
        // the date dialog for the time dialog in one step.
        DatePickerDialog(
            onDismissRequest = { pickDate = false },
            confirmButton = {
                TextButton(onClick = { pickedDate = state.selectedDateMillis; pickDate = false }, enabled = state.selectedDateMillis != null) {
                    Text(stringResource(android.R.string.ok))
                }
            },
            dismissButton = { TextButton(onClick = { pickDate = false }) { Text(stringResource(android.R.string.cancel)) } },
        ) { DatePicker(state = state, title = null, showModeToggle = false) }
    }
    // The millis are read back in UTC to match how the picker encodes days. Reading them in a zone
    // west of UTC would turn midnight UTC into the evening before and give the previous date.
    pickedDate?.let { millis ->
        val date = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
        // The default is the next whole hour: at 14:37 the picker starts at 15:00. Near midnight
        // plusHours wraps, so 23:20 gives 00:00 on the picked date. It is remembered so the
        // default does not drift while the dialog stays open.
        val now = remember { LocalTime.now(zone).plusHours(1) }
        val timeState = rememberTimePickerState(initialHour = now.hour, initialMinute = 0, is24Hour = true)
        // Confirm turns date and time into an instant in the system zone, sends it, then clears
        // pickedDate. Dismissing only clears pickedDate.
        AlertDialog(
            onDismissRequest = { pickedDate = null },
            confirmButton = {
                TextButton(onClick = {
                    onChoice(ExpiryChoice.Custom(ZonedDateTime.of(date, LocalTime.of(timeState.hour, timeState.minute), zone).toInstant()))
                    pickedDate = null
                }) { Text(stringResource(android.R.string.ok)) }
            },
            dismissButton = { TextButton(onClick = { pickedDate = null }) { Text(stringResource(android.R.string.cancel)) } },
            title = { Text(stringResource(R.string.trade_select_time)) },
            text = { TimePicker(state = timeState) },
        )
    }
}
