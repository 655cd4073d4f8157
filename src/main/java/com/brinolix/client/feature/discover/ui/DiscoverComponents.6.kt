/*
 * Draws one tappable instrument line: the whole padded row fires onClick, holds the caller's
 * optional leading slot and required trailing slot around a logo and text, and ends with a
 * divider.
 */
package com.brinolix.client.feature.discover.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.component.InstrumentLogo
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

// Tappable instrument line with a logo, a symbol and description, an optional
// leading slot and a trailing slot, followed by a divider.
@Composable
private fun InstrumentRow(
    symbol: String,
    description: String,
    logoUrl: String?,
    onClick: () -> Unit,
    leading: @Composable () -> Unit = {},
    trailing: @Composable () -> Unit,
) = Column {
    // Clickable comes before padding, so the tap target and ripple cover the padded area, and
    // heightIn keeps the row at least TxSize.quoteRow tall even when its content is shorter.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.quoteRow)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Leading defaults to an empty lambda, so it adds nothing when the caller omits it.
        leading()
        InstrumentLogo(symbol = symbol, logoUrl = logoUrl, size = 36.dp)
        // Weight 1f gives the text column only the width left after the logo and trailing slot, so
        // long text shrinks rather than pushing the trailing content out.
        Column(Modifier.weight(1f).padding(horizontal = TxSpace.s4)) {
            Text(
                text = symbol,
                style = TxType.titleS,
                color = TxTheme.colors.textPrimary,
                maxLines = 1,
            )
            // The description is cut with an ellipsis, while the symbol above is clipped without
            // one.
            Text(
                text = description,
                style = TxType.bodyS,
                color = TxTheme.colors.textTertiary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        trailing()
    }
    // The divider sits outside the clickable row, so it is not part of the tap target.
    HorizontalDivider(
        modifier = Modifier.padding(start = TxSpace.gutter),
        color = TxTheme.colors.stroke1,
    )
}
