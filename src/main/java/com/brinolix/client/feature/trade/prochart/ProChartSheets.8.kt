/*
 * Renders an editable list of numeric levels and keeps no list of its own: the caller owns the
 * levels and receives every change through the callbacks. Each row holds its own typed text. That
 * text is checked with IndicatorEdits.parseLevel, and only values that parse are passed to onSet.
 * When the caller's stored level changes, its formatted form resets the row's text. The add row is
 * shown only when canAdd is true.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.instrument.chart.IndicatorStrings

// Lists the editable indicator levels, each with a remove button, and an add row when [canAdd].
@Composable
private fun LevelsEditor(
    levels: List<Double>,
    canAdd: Boolean,
    onAdd: () -> Unit,
    onSet: (Int, Double) -> Unit,
    onRemove: (Int) -> Unit,
) {
    val c = TxTheme.colors

    FieldLabel(stringResource(R.string.trade_indicator_levels))

    // Rows are identified by position. Removing the row at index i shifts every later row down one
    // place. Their remember keys change with the new index, so each of those rows reloads its text
    // from the stored value.
    levels.forEachIndexed { index, level ->
        val label = stringResource(R.string.trade_indicator_level, index + 1)
        // The formatted level is both the first text shown and a remember key. If onSet makes the
        // caller store a value whose formatted string differs from what was typed, the typed text
        // is replaced on the next recomposition.
        val shown = IndicatorStrings.decimal(level)
        // The typed text is held locally and is reset when the index or the stored level changes.
        var text by remember(index, shown) { mutableStateOf(shown) }
        // This is recomputed from the current text on every recomposition. Text that does not
        // parse gets the danger border and never reaches onSet, so the stored level keeps its last
        // valid value until the text parses again.
        val invalid = IndicatorEdits.parseLevel(text) == null

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = TxSize.minTouchTarget),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight makes the label take all spare width, which pushes the field and the
            // remove button to the end of the row.
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                style = TxType.bodyM,
                color = c.textSecondary,
            )
            // The local text is updated before parsing, so the field always shows exactly what was
            // typed, even when the text is invalid.
            BasicTextField(
                value = text,
                onValueChange = { typed ->
                    text = typed
                    IndicatorEdits.parseLevel(typed)?.let { onSet(index, it) }
                },
                modifier = Modifier
                    .width(88.dp)
                    .border(
                        width = 1.dp,
                        color = if (invalid) c.danger else c.stroke2,
                        shape = RoundedCornerShape(TxRadius.s),
                    )
                    .padding(vertical = TxSpace.s3)
                    .semantics { contentDescription = label },
                textStyle = TxType.numM.copy(color = c.textPrimary, textAlign = TextAlign.Center),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                cursorBrush = SolidColor(c.primary),
            )
            // Only the position is passed; the caller must remove the element at that index for
            // the row to go away.
            IconButton(onClick = { onRemove(index) }) {
                Icon(
                    imageVector = Icons.Rounded.DeleteOutline,
                    contentDescription = stringResource(R.string.trade_indicator_level_remove, index + 1),
                    tint = c.textTertiary,
                )
            }
        }
    }

    // When canAdd is false the add row is not built at all, so onAdd cannot be triggered.
    if (canAdd) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = TxSize.minTouchTarget)
                .clickable(role = Role.Button, onClick = onAdd),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no description because the text beside it names the action, and the
            // whole row is a single clickable button.
            Icon(imageVector = Icons.Rounded.Add, contentDescription = null, tint = c.primary)
            Text(
                text = stringResource(R.string.trade_indicator_level_add),
                modifier = Modifier.padding(start = TxSpace.s2),
                style = TxType.titleS,
                color = c.primary,
            )
        }
    }
}
