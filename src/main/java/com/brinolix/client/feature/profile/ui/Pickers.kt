/*
 * Profile form pickers: a tappable read-only field that shows a chosen value or a placeholder,
 * plus bottom sheets that list options to pick one. The field only reports taps through onClick,
 * so the caller decides when a sheet opens. Each sheet reports a pick through onSelect and a close
 * through onDismiss, so the caller holds both the selected value and whether the sheet is shown.
 * The country sheet keeps its own search text and narrows its list as that text changes.
 */
package com.brinolix.client.feature.profile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.CountryDto
import com.brinolix.client.feature.profile.R

/*
 * Bottom-sheet choosers for the profile fields:
 *  - [CountryPickerSheet]: country list with a search filter;
 *  - [ChoiceSheet]: a generic single-choice list.
 */
/** Fixed height for picker lists. */
private val PICKER_HEIGHT = 420.dp

/** A read-only "select" row; tapping it calls [onClick]. */
@Composable
fun SelectField(
    label: String,
    value: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    error: String? = null,
    enabled: Boolean = true,
) {
    val colors = TxTheme.colors
    // One shape feeds both clip and border so the background and outline corners match.
    val shape = RoundedCornerShape(TxRadius.s)
    Column(modifier = modifier.fillMaxWidth()) {
        // When enabled is false the clickable modifier ignores taps, but the row is still drawn.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = TxSize.input)
                .clip(shape)
                .background(colors.surface2)
                .border(1.dp, if (error != null) colors.danger else colors.stroke2, shape)
                .clickable(
                    enabled = enabled,
                    role = Role.Button,
                    onClick = onClick,
                )
                .padding(horizontal = TxSpace.s4, vertical = TxSpace.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // The label turns to the danger color whenever an error is set, matching the
                // border.
                Text(label, style = TxType.bodyS, color = if (error != null) colors.danger else colors.textTertiary)
                Text(
                    value ?: stringResource(R.string.profile_select),
                    style = TxType.bodyL,
                    color = when {
                        // The disabled check comes first, so a disabled field with a value still
                        // uses the disabled color. A null value shows the placeholder string in
                        // the tertiary color.
                        !enabled -> colors.textDisabled
                        value != null -> colors.textPrimary
                        else -> colors.textTertiary
                    },
                )
            }
            // A null content description keeps the arrow icon out of accessibility output, since
            // it is decorative.
            Icon(Icons.Rounded.ArrowDropDown, null, tint = colors.textSecondary)
        }
        // The message line only exists while error is non-null, so the field grows by one line
        // when an error appears.
        if (error != null) {
            Text(
                error,
                style = TxType.bodyS,
                color = colors.danger,
                modifier = Modifier.padding(start = TxSpace.s4, top = TxSpace.s2),
            )
        }
    }
}

/**
 * Shows countries in a sheet with a search box, marking the one whose code equals selectedCode.
 */
@Composable
fun CountryPickerSheet(
    title: String,
    countries: List<CountryDto>,
    selectedCode: String?,
    onSelect: (CountryDto) -> Unit,
    onDismiss: () -> Unit,
) {
    // rememberSaveable keeps the typed query when the activity is recreated.
    var query by rememberSaveable { mutableStateOf("") }
    // The filter reruns only when the country list or the query changes.
    val filtered = remember(countries, query) {
        // The query is trimmed before matching. A name matches on a case-insensitive substring,
        // and a code only on a case-insensitive exact match: "de" finds any name containing "de"
        // plus the country coded "DE".
        val needle = query.trim()
        if (needle.isEmpty()) countries
        else countries.filter { it.name.contains(needle, ignoreCase = true) || it.code.equals(needle, ignoreCase = true) }
    }
    TxBottomSheet(onDismiss = onDismiss, title = title) {
        TxTextField(
            value = query,
            onValueChange = { query = it },
            label = stringResource(R.string.profile_search),
        )
        // The fixed height keeps the list area the same size whatever the filtered count, even
        // when nothing matches.
        LazyColumn(modifier = Modifier.fillMaxWidth().height(PICKER_HEIGHT).padding(top = TxSpace.s3)) {
            // Country codes serve as item keys and must be unique within the list, because
            // LazyColumn rejects duplicate keys.
            items(filtered, key = { it.code }) { country ->
                ChoiceRow(
                    title = country.name,
                    selected = country.code == selectedCode,
                    onSelect = { onSelect(country) },
                )
            }
        }
    }
}

/**
 * Generic single-choice sheet in which label turns each option into its row text.
 */
@Composable
fun <T> ChoiceSheet(
    title: String,
    entries: List<T>,
    selected: T?,
    label: @Composable (T) -> String,
    onSelect: (T) -> Unit,
    onDismiss: () -> Unit,
) {
    TxBottomSheet(onDismiss = onDismiss, title = title) {
        // Every option is composed at once, with no lazy list, and selection is found by equality;
        // a null selected marks no row unless an option is itself null.
        entries.forEach { option ->
            ChoiceRow(
                title = label(option),
                selected = option == selected,
                onSelect = { onSelect(option) },
            )
        }
    }
}
