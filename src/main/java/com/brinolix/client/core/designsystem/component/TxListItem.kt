/*
 * Draws one tappable list row: an optional leading slot, a title with an optional one-line
 * subtitle under it, and an optional trailing slot, at least one list-row tall with gutter
 * padding.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow

import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/**
 * List row of at least [TxSize.listRow] height. The whole row, padding included, reports taps to
 * [onClick]; the title takes the width the slots leave.
 */
@Composable
fun TxListItem(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    val colors = TxTheme.colors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.listRow)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        leading?.invoke()
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                style = TxType.bodyL,
                color = colors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    style = TxType.bodyS,
                    color = colors.textTertiary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        trailing?.invoke()
    }
}
