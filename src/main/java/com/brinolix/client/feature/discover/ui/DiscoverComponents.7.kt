/*
 * Builds one row of the news feed from a NewsListItemDto, passing taps to the caller's onClick.
 * Text fields stack in a column beside an optional thumbnail, and a divider closes the row.
 */
package com.brinolix.client.feature.discover.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.NewsListItemDto

/** A single news row: symbols, title, meta line, an optional image and a divider below. */
@Composable
fun NewsRow(
    article: NewsListItemDto,
    onClick: () -> Unit,
) {
    val colors = TxTheme.colors
    Column {
        // The click modifier comes before the padding, so the padded area also takes taps. The
        // divider below sits outside this Row and is not clickable.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(role = Role.Button, onClick = onClick)
                .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s4),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight lets the text column fill whatever width the fixed 64dp image leaves, so a
            // long title wraps and ellipsizes instead of pushing the image off screen.
            Column(modifier = Modifier.weight(1f)) {
                // The symbol line is skipped when the list is empty, and it shows only the first
                // three symbols: A, B, C, D becomes "A · B · C".
                if (article.symbols.isNotEmpty()) {
                    Text(
                        text = article.symbols.take(3).joinToString(" · "),
                        color = colors.primaryText,
                        style = TxType.labelS,
                    )
                }
                Text(
                    text = article.title,
                    color = colors.textPrimary,
                    style = TxType.titleS,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    modifier = Modifier.padding(top = TxSpace.s1),
                    text = articleMeta(article.publishedAt, article.source),
                    color = colors.textTertiary,
                    style = TxType.bodyS,
                )
            }
            // With a null imageUrl there is no image, and the text column takes the full row
            // width.
            article.imageUrl?.let { url ->
                NetworkImage(
                    url = url,
                    modifier = Modifier
                        .padding(start = TxSpace.s4)
                        .size(64.dp),
                )
            }
        }
        // The divider starts at the gutter inset, lining up with the row's text rather than the
        // screen edge.
        HorizontalDivider(
            modifier = Modifier.padding(start = TxSpace.gutter),
            color = colors.stroke1,
        )
    }
}
