/*
 * Renders one signal as a full-width tappable row. Colours come from TxTheme, spacing from TxSpace
 * and text styles from TxType. The direction and horizon chip is drawn by SignalBadge, and
 * relativeDateTime turns publishedAt into the timestamp text.
 */
package com.brinolix.client.feature.discover.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.SignalDto

// Tappable signal row: symbol, badge and publish time on one line, then title and summary,
// with a divider below.
@Composable
fun SignalRow(signal: SignalDto, onClick: () -> Unit) {
    val colors = TxTheme.colors
    // The outer Column keeps the divider outside the clickable area, so taps and the ripple cover
    // only the content above it.
    Column {
        // Because clickable comes before padding, the padded space is also part of the tap target;
        // Role.Button tells accessibility services to announce the row as a button.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(role = Role.Button, onClick = onClick)
                .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s4),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = signal.symbol,
                    style = TxType.titleS,
                    color = colors.textPrimary,
                )
                SignalBadge(
                    direction = signal.direction,
                    horizon = signal.horizon,
                    modifier = Modifier.padding(start = TxSpace.s3),
                )
                // weight(1f) gives the timestamp all the row width left after the symbol and
                // badge, and TextAlign.End pushes the time to the right edge.
                Text(
                    text = relativeDateTime(signal.publishedAt),
                    style = TxType.bodyS,
                    color = colors.textTertiary,
                    textAlign = TextAlign.End,
                    modifier = Modifier.weight(1f),
                )
            }
            // Title and summary are each capped at two lines with an ellipsis, so a row never
            // grows past four text lines below the header.
            Text(
                text = signal.title,
                style = TxType.titleS,
                color = colors.textPrimary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = TxSpace.s2),
            )
            Text(
                text = signal.summary,
                style = TxType.bodyM,
                color = colors.textSecondary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The divider is inset by the gutter on the start side only, so it lines up with the text
        // instead of spanning the full width.
        HorizontalDivider(
            color = colors.stroke1,
            modifier = Modifier.padding(start = TxSpace.gutter),
        )
    }
}
