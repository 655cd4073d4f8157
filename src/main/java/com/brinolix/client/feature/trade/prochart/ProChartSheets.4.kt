/*
 * Shows a labelled number row with a minus button, a text field and a plus button, for the pro
 * chart settings. The caller owns the number. Buttons report only a direction through onStep, and
 * typing reports text through onText only once it parses. A local buffer holds half-typed input
 * such as "-" or "." without sending it upward. A new value from the caller replaces that buffer.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.ui.RepeatButton

/**
 * onStep receives only -1 or 1, not a new value, so the caller must apply the step and pass the
 * result back as value.
 */
@Composable
private fun NumberField(
  label: String,
  value: String,
  onStep: (Int) -> Unit,
  onText: (String) -> Unit,
  decimal: Boolean,
) {
  val colors = TxTheme.colors
  // Local text buffer, re-seeded whenever the external value changes.
  var text by remember(value) {
    // If the caller passes back a value that differs from the typed text, such as a clamped or
    // reformatted number, the buffer shows the caller's version instead.
    mutableStateOf(value)
  }
  // The minimum height keeps the whole row at least one touch target tall.
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .heightIn(min = TxSize.minTouchTarget)
      .padding(top = TxSpace.s2),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The label takes all leftover width, so the two buttons and the 72dp field keep a fixed size
    // at the right end.
    Text(text = label, style = TxType.titleS, modifier = Modifier.weight(1f), color = colors.textPrimary)
    RepeatButton(
      icon = Icons.Rounded.Remove,
      contentDescription = stringResource(R.string.trade_pro_chart_step_down, label),
      true,
      onClick = { onStep(-1) },
    )
    BasicTextField(
      value = text,
      onValueChange = { typed ->
        text = typed
        // Every keystroke stays in the local buffer; only values that parse as numbers are reported.
        val isNumber = typed.any { it.isDigit() } &&
          if (decimal) typed.toDoubleOrNull() != null else typed.toLongOrNull() != null
        if (isNumber) onText(typed)
      },
      textStyle = TxType.numM.copy(color = colors.textPrimary, textAlign = TextAlign.Center),
      keyboardOptions = KeyboardOptions(keyboardType = if (decimal) KeyboardType.Decimal else KeyboardType.Number),
      singleLine = true,
      cursorBrush = SolidColor(colors.primary),
      modifier = Modifier
        .width(72.dp)
        .border(1.dp, colors.stroke2, RoundedCornerShape(TxRadius.s))
        .padding(vertical = TxSpace.s3)
        // The label is given to the field as its content description for screen readers.
        .semantics(mergeDescendants = false) { contentDescription = label },
    )
    // Mirrors the minus button, with the label formatted into its own description string.
    RepeatButton(
      icon = Icons.Rounded.Add,
      contentDescription = stringResource(R.string.trade_pro_chart_step_up, label),
      true,
      onClick = { onStep(1) },
    )
  }
}
