/*
 * Builds a picker sheet from a list of position ids, resolving each id against the view model's
 * live page state on every recomposition. As positions close and drop out of that state, the list
 * shrinks. When no id still matches, the sheet asks to be dismissed instead of rendering.
 */
package com.brinolix.client.feature.trade.instrument

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.portfolio.PositionRow

/**
 * Bottom sheet listing a group of positions so the user can pick one. Members are resolved
 * against [InstrumentViewModel.pageState]'s positions; ids with no matching position are
 * skipped. Picking a row calls [onOpen] with that position's id.
 */
@Composable
fun PositionGroupSheet(
    viewModel: InstrumentViewModel,
    positionIds: List<String>,
    onOpen: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Collection pauses while the lifecycle is below STARTED, so members refresh only while the
    // screen is visible.
    val pageState by viewModel.pageState.collectAsStateWithLifecycle()
    // Rows follow the order of positionIds, not the state list, and a repeated id would appear
    // twice.
    val members = positionIds.mapNotNull { id -> pageState.positions.firstOrNull { it.id == id } }
    // A sheet with nothing left in it closes itself instead of showing a blank sheet.
    LaunchedEffect(members.isEmpty()) { if (members.isEmpty()) onDismiss() }
    // The effect above is already registered, so returning here still triggers onDismiss once
    // members becomes empty.
    if (members.isEmpty()) return

    TxBottomSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.trade_chart_group_title, members.size),
    ) {
        Column(Modifier.verticalScroll(rememberScrollState())) {
            members.forEach { position ->
                val digits = pageState.digits
                val currency = pageState.accountCurrency ?: ""
                PositionRow(
                    position,
                    digits,
                    null,
                    currency,
                    { onOpen(position.id) },
                )
            }
        }
    }
}
