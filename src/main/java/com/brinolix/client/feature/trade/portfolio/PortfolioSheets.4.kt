/*
 * Draws the private Compose pieces of the portfolio bottom sheets: an explainer for what the sheet
 * shows, a two-column stats grid, a list of opposite positions to close against, and the bottom
 * confirm button. Each piece only reads a kind or a PositionSheetUiState and keeps no state of its
 * own. Taps are forwarded through callbacks, so changes to flags such as awaitingConfirm or
 * confirmingCloseBy happen in the caller.
 */
package com.brinolix.client.feature.trade.portfolio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.SectionTitle
import com.brinolix.client.feature.trade.ui.SideTag

/** What you're looking at — shared by the open position and the sell-limit. */
@Composable
private fun SheetExplainer(kind: SheetKind) {
    val colors = TxTheme.colors
    // A position picks its text by direction through isLong, and a pending sell gets the sell
    // explainer.
    val body = when (kind) {
        is SheetKind.Position -> if (kind.isLong) R.string.trade_position_long else R.string.trade_position_short
        is SheetKind.PendingSell -> R.string.trade_sheet_explainer_sell
    }
    Text(text = stringResource(body), style = TxType.bodyS, color = colors.textSecondary)
    // Every kind other than Position stops after the explainer text, because the heading and rows
    // below read position-only fields.
    if (kind !is SheetKind.Position) return

    Text(stringResource(R.string.trade_section_position), style = TxType.heading, color = colors.textPrimary)
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(
                stringResource(
                    R.string.trade_position_long_half_title_fmt,
                    TradeFormat.volume(kind.volume)
                ),
                style = TxType.body,
                color = colors.textPrimary
            )
            Text(
                stringResource(R.string.trade_position_open_secondary, kind.number.toString()),
                style = TxType.monoS,
                color = colors.textTertiary
            )
        }
    }
}

@Composable
private fun StatsGrid(stats: List<StatItem>) {
    val colors = TxTheme.colors
    // An empty list draws nothing, not even a hairline.
    if (stats.isEmpty()) return
    // Stats are laid out two per row. Five stats give rows of 2, 2 and 1, and the lone fifth cell
    // spans the whole row because its weight 1f is the only weight there.
    stats.chunked(2).forEachIndexed { rowIndex, rowStats ->
        if (rowIndex > 0) TxHairline()
        Row(Modifier.fillMaxWidth()) {
            rowStats.forEach { stat ->
                Column(Modifier.weight(1f).padding(vertical = TxSpace.s2)) {
                    Text(
                        stat.label,
                        style = TxType.caption,
                        color = colors.textSecondary
                    )
                    // The optional caption sits between label and value. It is skipped when null,
                    // empty or whitespace.
                    if (!stat.caption.isNullOrBlank()) {
                        Text(
                            stat.caption,
                            style = TxType.caption,
                            color = colors.textTertiary
                        )
                    }
                    Text(stat.value, style = TxType.numS, color = colors.textPrimary)
                }
            }
        }
    }
}

/** Lists the opposite positions that this position can be closed against. */
@Composable
private fun CloseBySection(state: PositionSheetUiState, onCloseBy: (String) -> Unit) {
    val colors = TxTheme.colors
    SectionTitle(title = stringResource(R.string.trade_section_close_by))
    Text(
        stringResource(R.string.trade_close_by_explained), style = TxType.bodyS,
        color = colors.textSecondary
    )
    // There is one row per opposite position, in list order. An empty list leaves just the title
    // and the explanation.
    state.opposite.forEach { opposite ->
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = TxSpace.s3),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s3)
        ) {
            SideTag(opposite.side)
            Column(Modifier.weight(1f)) {
                Text(
                    stringResource(
                        R.string.trade_close_by_position,
                        TradeFormat.volume(opposite.volume),
                        TradeFormat.price(opposite.openPrice, state.digits)
                    ),
                    style = TxType.numS, color = colors.textPrimary
                )
                Text(
                    stringResource(R.string.trade_number, opposite.number.toString()),
                    style = TxType.monoS, color = colors.textTertiary
                )
            }
            // Label and variant both depend on whether this row's id equals confirmingCloseBy, so
            // only that row shows the confirm wording in the primary style. The spinner follows
            // closingBy the same way, while canCloseBy sets enabled for every row's button at
            // once.
            TxButton(
                label = stringResource(
                    if (state.confirmingCloseBy == opposite.id) R.string.trade_confirm_close_by
                    else R.string.trade_close_by
                ),
                onClick = { onCloseBy(opposite.id) },
                variant = if (state.confirmingCloseBy == opposite.id) TxButtonVariant.PRIMARY
                else TxButtonVariant.OUTLINE,
                submitting = state.closingBy == opposite.id,
                enabled = state.canCloseBy
            )
        }
    }
}

@Composable
private fun ConfirmBar(state: PositionSheetUiState, onConfirm: () -> Unit) {
    val colors = TxTheme.colors
    Column(
        Modifier
            .fillMaxWidth()
            .padding(TxSpace.s4)
    ) {
        // Pending buys and sells share the cancel wording, and an open position gets the close
        // wording. Any other kind falls back to the plain close label.
        val isCancel =
            state.kind is SheetKind.PendingBuy || state.kind is SheetKind.PendingSell
        val isClose = state.kind is SheetKind.Position
        val resId = when {
            isCancel -> if (state.awaitingConfirm) R.string.trade_confirm_cancel else R.string.trade_cancel_order
            isClose -> if (state.awaitingConfirm) R.string.trade_confirm_close else R.string.trade_close_position
            else -> R.string.common_close
        }
        // Cancel buttons switch from GHOST to EXIT once awaitingConfirm is set, and every other
        // kind switches from OUTLINE to PRIMARY. An open position therefore shows the
        // close-position label in outline first, then the confirm-close label in primary.
        val style = if (isCancel) {
            if (state.awaitingConfirm) TxButtonVariant.EXIT else TxButtonVariant.GHOST
        } else {
            if (state.awaitingConfirm) TxButtonVariant.PRIMARY else TxButtonVariant.OUTLINE
        }
        // state.confirming drives the progress display, and mayConfirm is passed as enabled.
        TxButton(
            label = stringResource(resId),
            onClick = onConfirm,
            variant = style,
            submitting = state.confirming,
            enabled = state.mayConfirm
        )
    }
}
