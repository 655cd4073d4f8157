/*
 * Composables for the discover screen: badges, images and the analysis card. Two badges turn a trading signal or an event impact into
 * text plus a foreground and container color pair, then hand drawing to ToneBadge. An image
 * composable clips to rounded corners and shows a flat surface box when no image can be drawn.
 * Nothing is shared between them; every color is read from TxTheme, so they follow the current
 * theme.
 */
package com.brinolix.client.feature.discover.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import com.brinolix.client.core.designsystem.format.PriceDirection
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.EventImpact
import com.brinolix.client.core.model.NewsListItemDto
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.SignalHorizon

// Arrow count grows with the horizon: one arrow for the first horizon, two for the next, and so on.
@Composable
public fun SignalBadge(
  direction: OrderSide,
  horizon: SignalHorizon,
  modifier: Modifier = Modifier,
) {
  // Any side other than BUY counts as down, so arrow and colors flip together.
  val isUp: Boolean = direction == OrderSide.BUY
  val arrow: String = (if (isUp) PriceDirection.UP else PriceDirection.DOWN).arrow
  // Text is the repeated arrow, a space, then the horizon label; a horizon with ordinal 2 gives
  // three arrows.
  ToneBadge(
    text = "${arrow.repeat(horizon.ordinal + 1)} ${horizonLabel(horizon)}",
    content = if (isUp) TxTheme.direction.up else TxTheme.direction.down,
    container = if (isUp) TxTheme.direction.upContainer else TxTheme.direction.downContainer,
    modifier = modifier,
  )
}

@Composable
public fun ImpactBadge(impact: EventImpact, modifier: Modifier = Modifier) {
  val colors = TxTheme.colors
  // The when yields a (text color, container color) pair and has no else branch, so it compiles
  // only while these three cases cover every EventImpact.
  val (color, container) = when (impact) {
  
    EventImpact.HIGH ->
    colors.danger to colors.dangerContainer
  
    EventImpact.MEDIUM ->
    colors.warning to colors.warningContainer
  
    // Low impact uses neutral secondary text on surface3 instead of a status color.
    EventImpact.LOW ->
    colors.textSecondary to colors.surface3
  
  }
  ToneBadge(
      text = impactLabel(impact),
      content = color,
      container = container,
      modifier = modifier)
}

/**
 * Network image clipped to rounded corners. When [url] is null, or loading the image
 * fails, the placeholder is shown instead.
 */
@Composable
public fun NetworkImage(
  url: String?,
  modifier: Modifier = Modifier,
  contentDescription: String? = null,
) {
  val shape = RoundedCornerShape(TxRadius.m)
  // One lambda serves both the null url and the error slot, so both cases look the same.
  val placeholderPainterContent = @Composable {
    Box(modifier = Modifier
        .fillMaxSize()
        .background(TxTheme.colors.surface3))
  }
  Box(modifier = modifier.clip(shape), contentAlignment = Alignment.TopStart) {
    if (url == null) {
      placeholderPainterContent()
    } else {
      // Crop fills the clipped box and trims edges when aspect ratios differ; the loading box
      // matches the placeholder, so the surface does not change while the image loads.
      SubcomposeAsyncImage(model = url, contentDescription = contentDescription, modifier = Modifier.fillMaxSize(), loading = {
        Box(modifier = Modifier
            .fillMaxSize()
            .background(TxTheme.colors.surface3))
      }, error = {
        placeholderPainterContent()
      }, contentScale = ContentScale.Crop)
    }
  }
}

/*
 * Renders a discover-feed card for a news article: an image of fixed height on top, then a title
 * cut to two lines and a meta line built by articleMeta. The clip and the border use the same
 * rounded shape, and the whole card is one button target.
 */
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
