/*
 * Draws the pro chart's lot-size stepper: decrease and increase repeat buttons on either side of a
 * tappable centre that shows the lot count. The buttons report -1 or +1 through onStep, and
 * tapping the centre calls onEdit. Nothing here changes LotCardState, so the caller owns the lot
 * value and must pass in a new state after each step or edit. Whether each control is enabled
 * depends on lots.editable together with the card's canDecrease and canIncrease flags.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.instrument.LotCardState
import com.brinolix.client.feature.trade.ui.RepeatButton

/** Width of each step button on the lot stepper. */
private val STEP_WIDTH = 44.dp

/**
 * Lot stepper row: decrease and increase repeat buttons around a tappable lot label,
 * with an optional one-tap marker above the lot count.
 */
@Composable
private fun LotStepper(
    lots: LotCardState,
    oneTapOn: Boolean,
    onStep: (Int) -> Unit,
    onEdit: () -> Unit,
    modifier: Modifier,
) {
    val colors = TxTheme.colors
    // The centre's spoken label is the edit string formatted with lots.text, plus the one-tap mark
    // after ". " only when oneTapOn is true.
    val editLabel =
        stringResource(R.string.trade_pro_chart_lot_edit, lots.text) +
            if (oneTapOn) ". " + stringResource(R.string.trade_pro_chart_one_tap_mark) else ""
    Row(
        modifier = modifier.background(colors.surface2),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The button needs both editable and canDecrease, so a card that is not editable disables
        // decreasing even when canDecrease is true; each tick sends -1.
        RepeatButton(
            icon = Icons.Rounded.KeyboardArrowDown,
            description = stringResource(R.string.trade_lot_decrease),
            enabled = lots.editable && lots.canDecrease,
            onTick = { onStep(-1) },
            modifier = Modifier.width(STEP_WIDTH).fillMaxHeight(),
        )
        // weight(1f) gives the centre all the width left after the two 44dp buttons. The clickable
        // is off when the card is not editable. mergeDescendants with an explicit
        // contentDescription makes screen readers announce editLabel for the whole centre.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .clickable(
                    enabled = lots.editable,
                    role = Role.Button,
                    onClick = onEdit,
                )
                .semantics(mergeDescendants = true) { contentDescription = editLabel },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // One-tap marker: a single small warning line above the lot count.
            if (oneTapOn) Row(verticalAlignment = Alignment.CenterVertically) {
                // The bolt has no description of its own because the merged editLabel already
                // carries the one-tap mark.
                Icon(Icons.Rounded.Bolt, contentDescription = null, Modifier.size(12.dp), tint = colors.warning)
                Text(
                    stringResource(R.string.trade_pro_chart_one_tap_short),
                    style = TxType.labelS,
                    color = colors.warning,
                    maxLines = 1,
                )
            }
            // Warning-coloured numerals flag a lot above the default.
            Text(
                lots.text,
                style = TxType.numM,
                color = if (lots.aboveDefault) colors.warning else colors.textPrimary,
                maxLines = 1,
            )
        }
        // This mirrors the decrease button, gated by editable and canIncrease, and sends +1 on
        // each tick.
        RepeatButton(
            icon = Icons.Rounded.KeyboardArrowUp,
            description = stringResource(R.string.trade_lot_increase),
            enabled = lots.editable && lots.canIncrease,
            onTick = { onStep(1) },
            modifier = Modifier.width(STEP_WIDTH).fillMaxHeight(),
        )
    }
}
