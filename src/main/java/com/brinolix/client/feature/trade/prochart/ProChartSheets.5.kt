/*
 * Filters typed text into a short numeric string and draws a row of single-choice chips. The
 * filter passes its result first to the given state and then to the callback. The chip row keeps
 * no selection of its own: the caller holds the selected index and must pass back the value from
 * onSelect for the highlight to move.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

// Keeps only digits (plus '.' and ',' when decimal input is allowed), capped at 8 characters.
private fun numberFieldOnTyped(onText: (String) -> Unit, decimal: Boolean, text: MutableState<String>, typed: String) {
    // With decimal set, "a1b2,5" becomes "12,5"; without it, "125".
    var filtered = typed.filter { it.isDigit() || (decimal && (it == '.' || it == ',')) }
    // The cap applies after filtering, so only kept characters count toward the eight.
    filtered = filtered.take(8)
    // The state gets the value before onText runs, so both receive the same filtered string.
    setNumberFieldText(text, filtered)
    onText(filtered)
}

// Horizontally scrollable row of single-choice chips.
@Composable
private fun ChoiceChips(options: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    val c = TxTheme.colors
    // Scrolling lets chips wider than the screen stay on one line instead of wrapping.
    Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(TxSpace.s2), verticalAlignment = Alignment.Top) {
        // A selected index outside the options, such as -1, leaves every chip inactive.
        options.forEachIndexed { index, option ->
            val active = index == selected
            Box(
                modifier = Modifier
                    .heightIn(min = TxSize.chip).clip(RoundedCornerShape(TxRadius.pill))
                    .background(if (active) c.primaryContainer else c.surface2)
                    .clickable(role = Role.RadioButton) { onSelect(index) }
                    .semantics { this.selected = active }
                    .padding(horizontal = TxSpace.s4, vertical = TxSpace.s3),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    option,
                    color = if (active) c.onPrimaryContainer else c.textSecondary,
                    style = TxType.labelM,
                )
            }
        }
    }
}
