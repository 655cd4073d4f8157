/*
 * Renders a discover-feed card for a news article: an image of fixed height on top, then a title
 * cut to two lines and a meta line built by articleMeta. The clip and the border use the same
 * rounded shape, and the whole card is one button target.
 */
package com.brinolix.client.feature.discover.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.NewsListItemDto

@Composable
fun AnalysisCard(
    article: NewsListItemDto,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = TxTheme.colors
    // Clip comes before clickable so the press ripple stays inside the rounded corners, and the
    // border reuses the shape so its outline follows the clip.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(TxRadius.l))
            .border(1.dp, c.stroke1, RoundedCornerShape(TxRadius.l))
            .clickable(role = Role.Button, onClick = onClick),
    ) {
        NetworkImage(
            url = article.imageUrl,
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp),
        )
        Column(modifier = Modifier.padding(TxSpace.s4)) {
            // A title longer than two lines ends in an ellipsis instead of making the card taller.
            Text(
                text = article.title,
                style = TxType.titleS,
                color = c.textPrimary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = articleMeta(article.publishedAt, article.source),
                style = TxType.bodyS,
                color = c.textTertiary,
                modifier = Modifier.padding(top = TxSpace.s1),
            )
        }
    }
}

// Relative publish time, followed by the source when it is present and not blank.
@Composable
fun articleMeta(publishedAt: String, source: String?): String {
    val time = relativeDateTime(publishedAt)
    // A null or blank source is dropped, so the result is just the time. With source "Wire" it
    // becomes the time, a middle dot, then "Wire".
    return listOfNotNull(time, source?.takeIf { it.isNotBlank() }).joinToString(" \u00B7 ")
}
