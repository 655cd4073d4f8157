/*
 * Builds two bottom sheets for the economic calendar: a searchable multi-select country filter and
 * an event detail sheet with reminder choices. The country sheet edits a local working selection
 * and hands it to the caller only through onApply when the primary button is pressed, so
 * dismissing discards the edits. The trimmed search query both filters a name-sorted list and is
 * passed to highlight, whose styled result CountryRow renders as rich text. The detail sheet reads
 * the event's start time to decide whether reminder chips appear, and sends chip taps to
 * onSetReminder or onRemoveReminder unless busy is true.
 */
package com.brinolix.client.feature.discover.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.TxFilterChip
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ECONOMIC_EVENT_REMINDER_MINUTES
import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.feature.discover.R
import com.brinolix.client.feature.discover.domain.CalendarTimeline
import com.brinolix.client.feature.discover.ui.EventValues
import com.brinolix.client.feature.discover.ui.ImpactBadge
import com.brinolix.client.feature.discover.ui.OptionRow
import com.brinolix.client.feature.discover.ui.ToneBadge
import com.brinolix.client.feature.discover.ui.DiscoverFormat
import com.brinolix.client.feature.discover.ui.relativeDateTime

/**
 * Upper bound for the country list, so the list scrolls inside the sheet instead of growing with
 * the number of countries.
 */
private val COUNTRY_LIST_MAX_HEIGHT = 420.dp

/** Multi-sélection de pays avec recherche. */
@Composable
fun CountrySheet(
    countries: List<String>,
    selected: Set<String>,
    onApply: (Set<String>) -> Unit,
    onDismiss: () -> Unit,
) {
    // The query survives recreation through rememberSaveable, but picked uses plain remember keyed
    // on selected: it resets to the caller's selection whenever selected changes and is not saved
    // across recreation.
    var query by rememberSaveable { mutableStateOf("") }
    var picked by remember(selected) { mutableStateOf(selected) }

    // Computed once per countries list and ordered by display name, not by code.
    val named = remember(countries) {
        countries.map { it to DiscoverFormat.countryName(it) }.sortedBy { it.second }
    }
    // A country matches when the query is blank, when its name contains the trimmed query, or when
    // its code equals it exactly; for example, " fr " trims to "fr", which matches the code "FR"
    // and any name containing "fr". This list is recomputed on every recomposition.
    val matches = named.filter { (code, name) ->
        query.isBlank() ||
            name.contains(query.trim(), ignoreCase = true) ||
            code.equals(query.trim(), ignoreCase = true)
    }

    // The working set goes out unchanged; an empty set means no country filter, the same state the
    // "all" row shows.
    TxBottomSheet(
        title = stringResource(R.string.discover_countries_title),
        onDismiss = onDismiss,
        primaryLabel = stringResource(R.string.discover_show_results),
        onPrimary = { onApply(picked) },
    ) {
        TxTextField(
            value = query,
            onValueChange = { query = it },
            label = stringResource(R.string.discover_countries_search),
        )
        // The flag summary and the reset button appear only once at least one country is picked.
        if (picked.isNotEmpty()) {
            Row(
                modifier = Modifier.padding(top = TxSpace.s3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Drapeau de chaque pays choisi ; sans drapeau on retombe sur le code seul.
                Text(
                    text = picked.joinToString(" ") { ccy ->
                        DiscoverFormat.flag(ccy).ifEmpty { ccy }
                    },
                    style = TxType.bodyL,
                    modifier = Modifier.weight(1f),
                )
                // Reset clears only the local picks; the caller learns of it only when the user
                // applies.
                TxButton(
                    text = stringResource(R.string.discover_filter_reset),
                    onClick = { picked = emptySet() },
                    variant = TxButtonVariant.TEXT,
                )
            }
        }
        LazyColumn(
            modifier = Modifier
                .heightIn(max = COUNTRY_LIST_MAX_HEIGHT)
                .padding(top = TxSpace.s3),
            verticalArrangement = Arrangement.spacedBy(TxSpace.s2),
        ) {
            // Entrée « tous les pays » en tête de liste.
            item(key = "all") {
                // Selected exactly when nothing is picked, and tapping it clears the picks, so
                // "all" is stored as an empty set rather than as every code.
                OptionRow(
                    label = stringResource(R.string.discover_countries_all),
                    selected = picked.isEmpty(),
                    onClick = { picked = emptySet() },
                )
            }
            // Items are keyed by country code, so codes in countries must be unique, because
            // LazyColumn rejects duplicate keys. Tapping a row toggles its code in or out of
            // picked.
            items(matches, key = { it.first }) { (code, name) ->
                CountryRow(
                    flag = DiscoverFormat.flag(code),
                    // Surligne la partie correspondante du nom.
                    name = highlight(name, query.trim(), TxTheme.colors.primaryText),
                    selected = code in picked,
                    onClick = {
                        picked = if (code in picked) picked - code else picked + code
                    },
                )
            }
            // Shown only when the search leaves no country; the "all" row stays above it.
            if (matches.isEmpty()) {
                item(key = "none") {
                    Text(
                        text = stringResource(R.string.discover_countries_none),
                        color = TxTheme.colors.textTertiary,
                        style = TxType.bodyS,
                        modifier = Modifier.padding(TxSpace.s3),
                    )
                }
            }
        }
    }
}

@Composable
private fun CountryRow(
    flag: String,
    name: AnnotatedString,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The row receives both the plain text and the styled version, with the flag as its leading
    // content.
    OptionRow(
        label = name.text,
        selected = selected,
        onClick = onClick,
        leading = flag,
        annotated = name,
    )
}

/** Met en accent la première occurrence de [query] dans [text] (insensible à la casse). */
private fun highlight(text: String, query: String, accent: Color): AnnotatedString {
    // The caller passes the trimmed query, so a blank search gives unstyled text.
    if (query.isEmpty()) return AnnotatedString(text)
    // Only the first occurrence is styled, and the match ignores case; for example, "zé" in
    // "Nouvelle-Zélande" gives idx 9, so the characters at indices 9 to 10 get the accent.
    val idx = text.indexOf(query, ignoreCase = true)
    // No occurrence in the name, as when a country matched only by its code, leaves the name
    // unstyled.
    if (idx < 0) return AnnotatedString(text)
    return buildAnnotatedString {
        append(text.substring(0, idx))
        withStyle(SpanStyle(color = accent)) { append(text.substring(idx, idx + query.length)) }
        append(text.substring(idx + query.length))
    }
}

// --- Détail événement + rappel ---

/**
 * Fiche d'un événement (valeurs, description) + choix du rappel, proposé seulement tant que
 * l'événement n'a pas commencé.
 */
@Composable
fun EventDetailSheet(
    event: EconomicEventDto,
    busy: Boolean,
    onSetReminder: (Int) -> Unit,
    onRemoveReminder: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = TxTheme.colors
    // A null start counts as not upcoming, which hides the reminder section.
    val start = CalendarTimeline.startMs(event)
    // The comparison runs only when the sheet recomposes, so an event that starts while the sheet
    // is open keeps its reminder chips until something triggers a recomposition.
    val upcoming = start != null && start > System.currentTimeMillis()
    TxBottomSheet(title = stringResource(R.string.discover_event_details), onDismiss = onDismiss) {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(bottom = TxSpace.s5),
            verticalArrangement = Arrangement.spacedBy(TxSpace.s4),
        ) {
            // Contexte temporel + impact.
            Row(
                horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Badge with the scheduled time relative to now.
                ToneBadge(
                    text = relativeDateTime(event.scheduledAt),
                    content = colors.textSecondary,
                    container = colors.surface3,
                )
                ImpactBadge(event.impact)
            }
            // An empty flag is filtered out, so the title has no leading space.
            Text(
                text = listOf(DiscoverFormat.flag(event.countryCode), event.title)
                    .filter(String::isNotEmpty).joinToString(" "),
                style = TxType.titleM,
                color = colors.textPrimary,
            )
            // Nom du pays et devise sous le titre.
            Text(
                text = listOfNotNull(
                    DiscoverFormat.countryName(event.countryCode),
                    event.currency,
                ).joinToString(" \u00B7 "),
                style = TxType.bodyS,
                color = colors.textTertiary,
            )
            // Shows the event's values in their expanded form.
            EventValues(event = event, large = true)
            // A null or blank description shows nothing.
            event.description?.takeIf(String::isNotBlank)?.let {
                Text(
                    text = it,
                    style = TxType.bodyM,
                    color = colors.textSecondary,
                )
            }
            // Reminder choices exist only for events that have not started.
            if (upcoming) {
                Text(
                    text = stringResource(R.string.discover_reminder_title),
                    style = TxType.titleS,
                    color = colors.textPrimary,
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
                    verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
                ) {
                    // Selected when no reminder is set; a tap calls onRemoveReminder only when a
                    // reminder exists and no request is in progress, so repeated taps send
                    // nothing.
                    TxFilterChip(
                        label = stringResource(R.string.discover_reminder_none),
                        selected = event.reminderMinutesBefore == null,
                        onClick = { if (!busy && event.reminderMinutesBefore != null) onRemoveReminder() },
                    )
                    // One chip per preset; a stored reminder value that is not in the list leaves
                    // every chip unselected.
                    ECONOMIC_EVENT_REMINDER_MINUTES.forEach { minutes ->
                        TxFilterChip(
                            label = stringResource(R.string.discover_reminder_minutes, minutes),
                            selected = event.reminderMinutesBefore == minutes,
                            onClick = {
                                if (!busy && event.reminderMinutesBefore != minutes) {
                                    // Reached only when not busy and the chosen value differs from
                                    // the current one, so tapping the already selected chip does
                                    // nothing.
                                    onSetReminder(minutes)
                                }
                            },
                        )
                    }
                }
            }
        }
    }
}
