/*
 * Two reusable Compose layouts: a full-width card that stacks the caller's content in a column on
 * the surface1 color, and a notice row whose background and text or icon colors follow its
 * NoticeTone. The notice shows a close button only when a dismiss callback is passed. Both are
 * inset from the screen edges by the horizontal gutter before they are clipped and filled, so
 * their rounded edges line up with each other.
 */
package com.brinolix.client.feature.referrals.invite

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.referrals.R

// =====================================================================
// Container / notice geometry
// =====================================================================

@Composable
fun SectionCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Modifier order matters below: the first padding sits outside the clip and background, so the
    // gutter stays unpainted; the second padding insets the content inside the rounded card.
    val shape = RoundedCornerShape(TxRadius.l)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter)
            .clip(shape)
            .background(TxTheme.colors.surface1)
            .padding(TxSpace.gutter),
        content = content,
    )
}

@Composable
fun Notice(
    text: String,
    tone: NoticeTone,
    onDismiss: (() -> Unit)? = null,
) {
    val colors = TxTheme.colors
    // Container background and the matching foreground for text and icon
    val (container, onContainer) = when (tone) {
        // Each NoticeTone needs a branch here, because this when produces a value.
        NoticeTone.INFO -> colors.infoContainer to colors.info
        NoticeTone.WARNING -> colors.warningContainer to colors.warning
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter)
            .clip(RoundedCornerShape(TxRadius.m))
            .background(container)
            .padding(start = TxSpace.gutter, top = TxSpace.s2, end = TxSpace.s2, bottom = TxSpace.s2)
            .heightIn(min = 40.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text all the width the close button leaves, so long messages wrap
        // instead of pushing the button off the row.
        Text(
            text = text,
            style = TxType.bodyM,
            color = onContainer,
            modifier = Modifier.weight(1f).padding(vertical = TxSpace.s2),
        )
        // With a null callback no button is drawn, and the text takes the full row width.
        if (onDismiss != null) {
            IconButton(onClick = onDismiss) {
                Icon(
                    Icons.Rounded.Close,
                    contentDescription = stringResource(R.string.referrals_dismiss),
                    tint = onContainer,
                )
            }
        }
    }
}
