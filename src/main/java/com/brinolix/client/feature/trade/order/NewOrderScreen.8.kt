/*
 * Draws a numeric stepper: a centered decimal text field between a decrease and an increase
 * button, with a colored underline below. The caller owns all state: typed text goes unchanged to
 * onValueChange, and button presses send only a direction, -1 or +1, to onStep. The caller turns
 * that direction into a new value.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.ui.RepeatButton

// Numeric field with an underline, decrease and increase buttons and a placeholder.
@Composable
private fun UnderlineStepper(
    placeholder: String,
    value: String,
    onValueChange: (String) -> Unit,
    onStep: (Int) -> Unit,
    underline: Color,
    modifier: Modifier = Modifier,
    prefix: String? = null,
) {
    // Theme colors are read once here and used for the placeholder, the typed text and the cursor.
    val c = TxTheme.colors
    Column(modifier.fillMaxWidth().padding(top = TxSpace.S3)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The decrease button sends -1 to onStep. Its accessibility label is built from
            // placeholder, so each stepper is announced by its own field name.
            RepeatButton(Icons.Rounded.Remove, stringResource(R.string.trade_stepper_decrease, placeholder), true, { onStep(-1) })
            Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                // The placeholder shows only while value is empty. Because it is drawn before the
                // field in the same centered Box, the field's text sits over it, and any single
                // typed character, even a space, hides it.
                if (value.isEmpty()) {
                    Text(text = placeholder, style = TxType.bodyL, color = c.textTertiary)
                }
                // Edits are passed to onValueChange without filtering. The Decimal keyboard type
                // only asks the soft keyboard for a layout. The field's accessibility description
                // uses prefix when one is given, otherwise placeholder.
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    singleLine = true,
                    textStyle = TxType.numM.copy(color = c.textPrimary, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Done),
                    cursorBrush = SolidColor(c.primary),
                    modifier = Modifier.fillMaxWidth().semantics { contentDescription = prefix ?: placeholder },
                )
            }
            // The increase button sends +1 to onStep, mirroring the decrease button.
            RepeatButton(Icons.Rounded.Add, stringResource(R.string.trade_stepper_increase, placeholder), true, { onStep(1) })
        }
        // A full-width 2dp bar in the caller-chosen underline color sits under the row.
        Box(Modifier.fillMaxWidth().height(2.dp).background(underline))
    }
}
