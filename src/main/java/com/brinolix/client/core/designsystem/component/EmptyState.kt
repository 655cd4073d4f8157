/*
 * Renders a centered placeholder for screens with nothing to show: a circular icon badge, a title,
 * a subtitle, then optional link chips and an optional primary button. Sections stack top-down
 * with fixed theme gaps. The chip row and the button each bring their own leading spacer only when
 * they render, so missing sections leave no empty space. Link and action callbacks go straight
 * through to LinkChip and TxButton.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/**
 * Caps how many chips render; given eight links, only the first six appear and the rest are
 * dropped without notice.
 */
private const val MAX_LINKS = 6
private val ILLUSTRATION_SIZE = 96.dp

@Composable
fun EmptyState(
    icon: ImageVector,
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    links: List<EmptyStateLink> = emptyList(),
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    // The caller's modifier comes first, and fillMaxWidth and padding are chained after it, so
    // centering is always against the full available width.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s8),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The 40dp icon sits centered in the 96dp circle, leaving 28dp of background on each side.
        Box(
            modifier = Modifier
                .size(ILLUSTRATION_SIZE)
                .clip(CircleShape)
                .background(TxTheme.colors.surface3),
            contentAlignment = Alignment.Center,
        ) {
            // A null description marks the icon as decorative, so screen readers rely on the title
            // and subtitle text.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = TxTheme.colors.primary,
            )
        }

        Spacer(Modifier.height(TxSpace.s5))

        Text(
            text = title,
            color = TxTheme.colors.textPrimary,
            textAlign = TextAlign.Center,
            style = TxType.titleM,
        )

        Spacer(Modifier.height(TxSpace.s3))

        Text(
            text = subtitle,
            color = TxTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
            style = TxType.bodyM,
        )

        if (links.isNotEmpty()) {
            Spacer(Modifier.height(TxSpace.s7))
            // Chips wrap onto new rows when they don't fit, with each row centered and s3 between
            // chips and rows.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(TxSpace.s3, Alignment.CenterHorizontally),
                verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
            ) {
                links.take(MAX_LINKS).forEach { link ->
                    LinkChip(label = link.label, onClick = link.onClick)
                }
            }
        }

        // Both the label and the callback must be non-null; a label without a handler shows no
        // button.
        if (actionLabel != null && onAction != null) {
            Spacer(Modifier.height(TxSpace.s7))
            TxButton(
                text = actionLabel,
                onClick = onAction,
            )
        }
    }
}
