/*
 * Renders a searchable country list inside a bottom sheet and reports the tapped country through a
 * callback. The picker owns only the search text, which outlives recreation. It derives a filtered
 * list from the query and the supplied countries. When that list is empty, the picker shows a
 * placeholder chosen from the loading and error inputs instead of the list. Both the list and the
 * placeholder use the same fixed height, so the sheet keeps its size when the state changes.
 */
package com.brinolix.client.feature.auth.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.TxFlag
import com.brinolix.client.core.designsystem.component.TxFlagSize
import com.brinolix.client.core.designsystem.component.TxListItem
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.CountryDto
import com.brinolix.client.feature.auth.R

/**
 * Shared by CountryList and PickerMessage so that switching between rows and a placeholder never
 * resizes the sheet.
 */
private val LIST_HEIGHT = 420.dp

/**
 * Searchable country picker, rendered in a [TxBottomSheet]. Filters locally on
 * name / ISO code / phone code. [error] / [loading] drive the failure / loading
 * placeholder, with a retry affordance when the list is empty and not loading.
 */
@Composable
fun CountryPickerSheet(
    countries: List<CountryDto>,
    selected: CountryDto?,
    loading: Boolean,
    error: String?,
    onRetry: () -> Unit,
    onSelect: (CountryDto) -> Unit,
    onDismiss: () -> Unit,
) {
    // rememberSaveable: the search query survives rotation / process recreation.
    var query by rememberSaveable { mutableStateOf("") }
    // Recomputed only when the country list or the query changes, so recomposing for other reasons
    // skips re-filtering.
    val filtered = remember(countries, query) {
        // Trimming means a query of only spaces counts as empty and returns the full list.
        val q = query.trim()
        if (q.isEmpty()) countries
        else countries.filter {
            // Name is a case-insensitive substring match, ISO code must match whole, and phone
            // code is a plain substring match; for example "de" matches code "DE" and any name
            // containing "de", while "49" matches every phone code containing those digits.
            it.name.contains(q, ignoreCase = true) ||
                it.code.equals(q, ignoreCase = true) ||
                it.phoneCode.contains(q)
        }
    }

    TxBottomSheet(title = stringResource(R.string.auth_country_title), onDismiss = onDismiss) {
        TxTextField(
            value = query,
            onValueChange = { query = it },
            placeholder = stringResource(R.string.auth_country_search),
        )
        if (filtered.isEmpty()) {
            // Order matters: a non-empty source list means the query removed everything, and
            // loading is checked before error, so an error that arrives while still loading shows
            // the loading text.
            val placeholder = when {
                countries.isNotEmpty() -> stringResource(R.string.auth_country_no_match)
                loading -> stringResource(R.string.auth_country_loading)
                error != null -> stringResource(R.string.auth_country_load_failed)
                else -> stringResource(R.string.auth_country_none)
            }
            // The spinner and retry only appear when the source list itself is empty; retry is
            // hidden while loading, so it shows for both the failed case and the
            // empty-without-error case.
            PickerMessage(
                message = placeholder,
                loading = loading && countries.isEmpty(),
                onRetry = if (countries.isEmpty() && !loading) onRetry else null,
            )
        } else {
            // Receives the filtered list, while selected is still checked by code, so the selected
            // country may be filtered out of view.
            CountryList(filtered, selected, onSelect)
        }
    }
}

@Composable
private fun CountryList(
    countries: List<CountryDto>,
    selected: CountryDto?,
    onSelect: (CountryDto) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxWidth().height(LIST_HEIGHT).padding(top = TxSpace.s3),
    ) {
        // Lazy list keys must be unique, so the country codes in the list must not repeat; keying
        // by code keeps row state tied to a country as filtering reorders items.
        items(countries, key = { it.code }) { c ->
            TxListItem(
                leading = { TxFlag(c.code, size = TxFlagSize.M) },
                title = c.name,
                subtitle = "${c.phoneCode} · ${c.code}",
                trailing = {
                    if (selected?.code == c.code) {
                        Icon(
                            painter = painterResource(com.brinolix.client.feature.auth.R.drawable.pk_ic_ring_check),
                            contentDescription = null,
                            tint = TxTheme.colors.primary,
                        )
                    }
                },
                onClick = { onSelect(c) },
            )
        }
    }
}

/** Fixed-height centered state used for loading / empty / failure placeholders. */
@Composable
private fun PickerMessage(loading: Boolean, message: String, onRetry: (() -> Unit)?) {
    // The top padding places the message near the top of the fixed-height area rather than
    // vertically centred.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(LIST_HEIGHT)
            .padding(start = TxSpace.s4, top = TxSpace.s8, end = TxSpace.s4),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s4),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp),
                color = TxTheme.colors.primary,
                strokeWidth = 2.dp,
            )
        }
        Text(
            text = message,
            style = TxType.bodyM,
            color = TxTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
        )
        // A null callback means no retry button, which is how the caller hides it during loading
        // or when the query only failed to match.
        if (onRetry != null) {
            TxButton(
                text = stringResource(R.string.auth_retry),
                onClick = onRetry,
                variant = TxButtonVariant.OUTLINE,
            )
        }
    }
}
