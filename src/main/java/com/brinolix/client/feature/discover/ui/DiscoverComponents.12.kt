/*
 * Provides a bottom-sheet picker built from selectable rows. OptionSheet places the caller's rows
 * inside TxBottomSheet and stacks them with fixed spacing. Each OptionRow is one choice, and both
 * its selected flag and its onClick come from the caller. Neither composable keeps selection
 * state, so the caller must update selected after onClick for the highlight and check mark to
 * move.
 */
package com.brinolix.client.feature.discover.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

@Composable
fun OptionSheet(
    title: String,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    TxBottomSheet(onDismiss = onDismiss, title = title) {
        // The content lambda runs in ColumnScope, so rows get s2 gaps between each other but none
        // before the first row or after the last.
        Column(verticalArrangement = Arrangement.spacedBy(TxSpace.s2)) { content() }
        // Bottom spacing below the options
        Box(Modifier.padding(bottom = TxSpace.s5))
    }
}

@Composable
fun OptionRow(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    leading: String? = null,
    annotated: AnnotatedString? = null,
) {
    val c = TxTheme.colors
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = TxSize.listRow)
                .clip(RoundedCornerShape(TxRadius.s))
                .background(if (selected) c.surface3 else c.surface2)
                .clickable(role = Role.RadioButton, onClick = onClick)
                .padding(horizontal = TxSpace.s4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An empty string counts as absent, so no stray end padding appears.
        if (!leading.isNullOrEmpty()) {
            Text(leading, modifier = Modifier.padding(end = TxSpace.s3), style = TxType.bodyL)
        }
        // A non-null annotated replaces label for display, and weight(1f) gives the text the
        // leftover width, pushing the check icon to the row's end.
        Text(
            annotated ?: AnnotatedString(label),
            modifier = Modifier.weight(1f),
            style = TxType.bodyL,
            color = c.textPrimary,
        )
        // Only the selected row shows the check, tinted with primaryText.
        if (selected) Icon(Icons.Rounded.Check, null, tint = c.primaryText)
    }
}
