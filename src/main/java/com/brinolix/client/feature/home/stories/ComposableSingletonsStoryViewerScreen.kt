/*
 * Holds one composable lambda that draws the story viewer's close icon: a rounded Close glyph with
 * a localized description, clipped to a circle over the top scrim colour, padded with
 * design-system spacing and tinted with the overlay text colour.
 */
package com.brinolix.client.feature.home.stories

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource

import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.feature.home.R

/** Composable singletons. */
@Suppress("ktlint")
internal object ComposableSingletonsStoryViewerScreen {
  /**
   * Stored once in the object so every caller reuses the same lambda; clip comes before background
   * so the scrim fills only the circle, and padding comes after it so the scrim surrounds the
   * glyph.
   */
  internal val closeIcon:
          @Composable () -> Unit = { 
    Icon(Icons.Rounded.Close, stringResource(R.string.home_story_close),
			modifier = Modifier
				.clip(CircleShape)
				.background(SCRIM_TOP)
				.padding(TxSpace.s2),
			tint = OVERLAY_TEXT)
    }

}
