/*
 * Shows a dialog where the user types a lot count and only a valid parsed amount can be applied.
 * The typed text is kept in saveable state, and `LotCard.parse` checks it again on every
 * recomposition. That parse result decides whether the confirm button is enabled, and it supplies
 * the field's error and helper text. The confirm button and the keyboard's done action both call
 * the same `apply` lambda. The field asks for focus once, when the dialog first appears.
 */
package com.brinolix.client.feature.trade.instrument

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.VolumeRules

import java.math.BigDecimal

/** Maximum typed-input length. */
private const val MAX_INPUT_LENGTH = 12

private val STEP_BUTTON_WIDTH = 36.dp
private val MIN_VALUE_SIZE = 10.sp

/**
 * Typed-input dialog for the lot count.
 *
 * The typed text is run through [LotCard.parse]; only a valid result can be
 * applied, either with the confirm button or the keyboard's done action.
 */
@Composable
fun LotInputDialog(
    initial: String,
    rules: VolumeRules?,
    onDismiss: () -> Unit,
    onApply: (BigDecimal) -> Unit,
) {
    // `initial` is read only when this state is first created, so a later `initial` from the
    // caller does not replace what the user has typed, and the text survives recreation.
    var text by rememberSaveable { mutableStateOf(initial) }
    val parsed = LotCard.parse(text, rules)
    // Keyed on `parsed` so the lambda always sees the current result; on non-valid input it does
    // nothing, which makes the keyboard done action a no-op while the button is disabled.
    val apply = remember(parsed, onApply) { { if (parsed is LotInput.Valid) onApply(parsed.lots) } }
    val focus = remember { FocusRequester() }
    // `focus` never changes, so this effect runs once when the dialog enters composition.
    LaunchedEffect(focus) { focus.requestFocus() }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { apply() }, enabled = parsed is LotInput.Valid) {
                Text(stringResource(R.string.common_action_done))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_action_cancel)) }
        },
        title = { Text(stringResource(R.string.trade_ticket_volume)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(TxSpace.s3)) {
                // The input filter keeps digits, dots and commas and caps the text at twelve
                // characters; for example, "1,5a0" becomes "1,50", and deciding what the comma
                // means is left to `parse`.
                TxTextField(
                    value = text,
                    onValueChange = { v ->
                        text = v.filter { it.isDigit() || it == '.' || it == ',' }.take(MAX_INPUT_LENGTH)
                    },
                    label = stringResource(R.string.trade_ticket_volume),
                    modifier = Modifier.focusRequester(focus),
                    error = when (parsed) {
                        is LotInput.Invalid -> stringResource(R.string.trade_lot_invalid)
                        else -> null
                    },
                    helper = when {
                        // An adjusted valid result takes precedence over the limits hint and shows
                        // the parser's own `text` for the amount.
                        parsed is LotInput.Valid && parsed.adjusted ->
                            stringResource(R.string.trade_lot_adjusted, parsed.text)
                        // The step uses `toPlainString`, so a step of 1E-2 is shown as "0.01"
                        // rather than in scientific notation.
                        rules != null -> stringResource(
                            R.string.trade_ticket_volume_limits,
                            rules.format(rules.min),
                            rules.format(rules.max),
                            rules.step.toPlainString(),
                        )
                        else -> null
                    },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Decimal,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(onDone = { apply() }),
                )
                Text(
                    text = stringResource(R.string.trade_lot_dialog_note),
                    style = TxType.bodyS,
                    color = TxTheme.colors.textTertiary,
                )
            }
        },
        containerColor = TxTheme.colors.surface2,
    )
}
