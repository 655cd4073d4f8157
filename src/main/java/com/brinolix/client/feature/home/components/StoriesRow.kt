/*
 * Renders the home screen's horizontal strip of story groups, each one a tappable circular cover
 * with its title below. StoriesRow lays out one StoryCover per StoryGroupDto. StoryCover picks the
 * ring, the title colour and the spoken description from the seen flag, and passes only the id to
 * onOpen. StoryAvatar draws the cover image over a StoryPlaceholder until the image has loaded. A
 * null from StoryCovers.imageModel skips the image request, and a null initial shows the stories
 * glyph instead of a letter.
 */
package com.brinolix.client.feature.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoStories
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.StoryGroupDto
import com.brinolix.client.feature.home.R
import com.brinolix.client.feature.home.ui.StoryCovers

/** Diameter of the avatar inside the ring. */
private val COVER_SIZE = 64.dp

/** Width of one cell — a touch wider than the avatar so the label is not clipped. */
private val COVER_WIDTH = 72.dp

/** Breathing room between the ring and the image so the accent colour does not crowd the photo. */
private val RING_GAP = 4.dp

/**
 * Top-strip “stories” surface — a horizontal row of circular cover bubbles.
 *
 * Each bubble shows the cover image (a coloured monogram placeholder when there is none) inside a
 * brand-gradient ring signalling "new content", or a flat 1 dp hairline once the group has been
 * seen. Everything is theme-token-driven so it holds in both palettes.
 *
 * Renders nothing for an empty list. Opening is delegated to [onOpen].
 */
@Composable
fun StoriesRow(stories: List<StoryGroupDto>, onOpen: (id: String) -> Unit, modifier: Modifier = Modifier) {
  // Returning before LazyRow means an empty list emits no layout at all, so the gutter padding
  // takes up no space either.
  if (stories.isEmpty()) return

  LazyRow(
      modifier = modifier,
      contentPadding = PaddingValues(horizontal = TxSpace.gutter),
      horizontalArrangement = Arrangement.spacedBy(TxSpace.s4),
  ) {
    // Keying by id keeps each cell's remembered load state with its story when the list reorders;
    // ids must be unique, because LazyRow rejects duplicate keys.
    items(stories, key = { it.id }) { story ->
      StoryCover(story = story, onOpen = onOpen)
    }
  }
}

/**
 * One story bubble: ring + cover image + single-line title underneath; tapping opens the group.
 */
@Composable
private fun StoryCover(story: StoryGroupDto, onOpen: (String) -> Unit) {
  val colors = TxTheme.colors
  // The formatted description carries both the title and the seen or new state, so assistive
  // technology reports what the ring shows visually.
  val description =
      stringResource(
          if (story.seen) R.string.home_story_seen else R.string.home_story_new,
          story.title,
      )
  // Unseen content carries a 2 dp brand gradient; once seen it falls back to a flat 1 dp hairline
  // rim so the "new" signal disappears.
  val ring =
      if (story.seen) BorderStroke(1.dp, colors.stroke2)
      else BorderStroke(2.dp, Brush.linearGradient(listOf(colors.primary, colors.info)))

  // The 72 dp cell leaves 4 dp on each side of the 64 dp avatar, and the whole column, label
  // included, is the tap target.
  Column(
      modifier =
          Modifier.width(COVER_WIDTH)
              .clickable(
                  role = Role.Button,
                  onClick = { onOpen(story.id) },
              )
              .semantics { contentDescription = description },
      horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // Modifier order matters here: the border is drawn at the 64 dp edge and the padding then
    // shrinks the content, so the clipped image inside is 64 - 2 × 4 = 56 dp across and the ring
    // never overlaps it.
    StoryAvatar(
        coverImageUrl = story.coverImageUrl,
        title = story.title,
        modifier = Modifier.size(COVER_SIZE).border(ring, CircleShape).padding(RING_GAP),
    )

    // Seen stories dim their title to the tertiary text colour, matching the thinner flat ring.
    Text(
        modifier = Modifier.padding(top = TxSpace.s2),
        text = story.title,
        style = TxType.labelS,
        color = if (story.seen) colors.textTertiary else colors.textPrimary,
        textAlign = TextAlign.Center,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
    )
  }
}

/**
 * Circular cover image with the gradient-monogram fallback — also shown while the image is
 * loading or when it fails.
 */
@Composable
private fun StoryAvatar(coverImageUrl: String?, title: String, modifier: Modifier = Modifier) {
  val model = StoryCovers.imageModel(coverImageUrl)
  // The state is keyed on model, so a new cover URL resets loaded to false and the monogram shows
  // again until the new image succeeds.
  var loaded by remember(model) { mutableStateOf(false) }
  Box(
      modifier = modifier.clip(CircleShape).background(TxTheme.colors.surface2),
      contentAlignment = Alignment.Center,
  ) {
    // Draw the monogram underneath so a pending/failed load never shows a blank bubble, and only
    // compose the image request when there is a model to load.
    if (!loaded) StoryPlaceholder(title = title)
    // A null model skips the request entirely and leaves only the placeholder.
    if (model != null) {
      // Any state other than Success, including Loading and Error, sets loaded to false, so a
      // failed load keeps the monogram visible; once Success arrives, the placeholder leaves
      // composition and the image alone fills the circle.
      AsyncImage(
          model = model,
          contentDescription = null,
          contentScale = ContentScale.Crop,
          modifier = Modifier.fillMaxSize(),
          onState = { state -> loaded = state is AsyncImagePainter.State.Success },
      )
    }
  }
}

/** Brand-gradient fill with the story's initial (or a stories glyph when there is none). */
@Composable
private fun StoryPlaceholder(title: String) {
  val colors = TxTheme.colors
  // The placeholder uses the same primary-to-info gradient as the unseen ring, so an image that
  // has not loaded still reads as on-brand.
  Box(
      modifier =
          Modifier.fillMaxSize()
              .background(Brush.linearGradient(listOf(colors.primary, colors.info))),
      contentAlignment = Alignment.Center,
  ) {
    val initial = StoryCovers.initial(title)
    // Both the letter and the glyph use onPrimary so they contrast with the gradient fill.
    if (initial != null) {
      Text(text = initial, style = TxType.titleL, color = colors.onPrimary)
    } else {
      Icon(
          imageVector = Icons.Rounded.AutoStories,
          contentDescription = null,
          tint = colors.onPrimary,
      )
    }
  }
}
