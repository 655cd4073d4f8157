/*
 * Renders one signal as a card, with a header row holding the logo, the symbol, a relative publish
 * time and a direction-and-horizon badge, then the title and summary. The optional instrument
 * supplies only the logo URL, everything else comes from the signal, and a tap anywhere on the
 * card calls the caller's onClick.
 */
package com.brinolix.client.feature.discover.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.component.InstrumentLogo
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.model.SignalDto

// Draws one trading signal as a clickable card.
@Composable
fun SignalCard(
    signal: SignalDto,
    instrument: InstrumentListItemDto?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = TxTheme.colors

    // The caller's modifier comes first, and clip precedes background so the fill takes the
    // rounded shape. Clickable precedes padding, so the padded area is also part of the touch
    // target.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(TxRadius.L))
            .background(colors.surface1)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(TxSpace.Gutter),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // With no instrument, a null logo URL is passed alongside the symbol.
            InstrumentLogo(signal.symbol, instrument?.logoUrl, size = 32.dp)
            // The weight makes this column take the width left over, so the badge sits at the
            // row's end.
            Column(modifier = Modifier.weight(1f).padding(horizontal = TxSpace.S3)) {
                Text(signal.symbol, style = TxType.titleS, color = colors.textPrimary)
                Text(
                    text = relativeDateTime(signal.publishedAt),
                    style = TxType.bodyS,
                    color = colors.textTertiary,
                )
            }
            SignalBadge(signal.direction, signal.horizon)
        }

        // Title and summary are capped at two and three lines with ellipses, which keeps each
        // card's height bounded however long the text is.
        Text(
            text = signal.title,
            style = TxType.titleS,
            color = colors.textPrimary,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = TxSpace.S4),
        )
        Text(
            text = signal.summary,
            style = TxType.bodyS,
            color = colors.textSecondary,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = TxSpace.S2),
        )
    }
}
