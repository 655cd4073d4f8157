/*
 * Shows a full-screen story group one slide at a time from the view model's UI state. It closes
 * itself when the group is missing or has no slides, and shows a spinner until a group arrives. A
 * LaunchedEffect animates an Animatable up to 1 over the slide's duration and then asks the view
 * model for the next slide, closing when there is none. Taps go back or forward, and holding a
 * press pauses the animation. ProgressSegments draws one bar per slide, SlideText draws the
 * slide's text and optional button, and all overlays use the dark palette.
 */
package com.brinolix.client.feature.home.stories

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.designsystem.theme.DarkTxColors
import com.brinolix.client.core.model.StorySlideDto

/**
 * Used when a slide's durationMs is zero or negative.
 */
private const val DEFAULT_SLIDE_MS = 6_000L

private val SEGMENT_HEIGHT = 3.dp

@Composable
fun StoryViewerScreen(
    onClose: () -> Unit,
    onOpenLink: (String) -> Unit,
    viewModel: StoryViewerViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keeps the latest onClose, so effects and gesture handlers started on earlier compositions
    // call the current callback rather than the first one captured.
    val onCloseState by rememberUpdatedState(onClose)

    val group = state.group
    if (state.missing || (group != null && group.slides.isEmpty())) {
        // A missing group or one without slides has nothing to show; close the viewer.
        LaunchedEffect(Unit) { onCloseState() }
        return
    }
    if (group == null) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MEDIA_BACKGROUND),
            contentAlignment = Alignment.Center,
        ) { CircularProgressIndicator(color = OVERLAY_TEXT) }
        return
    }

    // Clamps the view model's index into range, so slide 7 in a three-slide group shows index 2.
    // The group is known to be non-empty here because of the earlier return.
    val slideIndex = state.slide.coerceIn(0, group.slides.lastIndex)
    val slide = group.slides[slideIndex]
    // A fresh animatable per group and slide, so progress restarts at zero.
    val progress = remember(group.id, slideIndex) { Animatable(0f) }
    // Not keyed, so the flag survives slide changes, and a press held across an advance stays
    // paused.
    val paused = remember { mutableStateOf(false) }

    // Restarts whenever the group, slide or pause flag changes. A restart cancels any running
    // animateTo, which leaves progress at the value it had reached.
    LaunchedEffect(group.id, slideIndex, paused.value) {
        if (paused.value) return@LaunchedEffect
        val duration = if (slide.durationMs > 0) slide.durationMs else DEFAULT_SLIDE_MS
        // Animates only the unplayed share of the duration, so resuming keeps the same pace.
        // Pausing at 0.4 of a 6000 ms slide resumes with 3600 ms left.
        val remaining = ((1f - progress.value) * duration).toInt().coerceAtLeast(0)
        progress.animateTo(1f, tween(remaining, easing = LinearEasing))
        // Reached only if the animation ran to the end uncancelled; a false result from next
        // closes the viewer.
        if (!viewModel.next()) onCloseState()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MEDIA_BACKGROUND)
            .pointerInput(group.id) {
                detectTapGestures(
                    // A long press only pauses; it must not also count as a tap.
                    onLongPress = { },
                    onPress = {
                        // Hold to pause; releasing resumes from the same point.
                        paused.value = true
                        try {
                            // If the gesture is cancelled, awaitRelease throws; the finally block
                            // still clears the pause. Every press sets the flag, even a short tap,
                            // so the progress effect stops and restarts on release.
                            awaitRelease()
                        } finally {
                            paused.value = false
                        }
                    },
                    onTap = { offset ->
                        if (offset.x < size.width / 3f) viewModel.previous()
                        else if (!viewModel.next()) onCloseState()
                    },
                )
            },
    ) {
        AsyncImage(
            model = slide.imageUrl,
            contentDescription = slide.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Gradient scrim between the image and the overlaid bar and text.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(SCRIM_TOP, Color.Transparent, SCRIM_BOTTOM))),
        )

        Column(modifier = Modifier.fillMaxWidth()) {
            // Reading progress.value during composition makes every animation frame recompose the
            // segments.
            ProgressSegments(group.slides.size, slideIndex, progress.value)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = TxSpace.gutter, end = TxSpace.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = group.title,
                    style = TxType.titleS,
                    color = OVERLAY_TEXT,
                    modifier = Modifier.weight(1f),
                )
                IconButton(onClick = onCloseState) {
                    Icon(Icons.Filled.Close, contentDescription = "Close", tint = OVERLAY_TEXT)
                }
            }
        }

        SlideText(
            slide = slide,
            onOpenLink = onOpenLink,
            modifier = Modifier
                .align(Alignment.BottomCenter),
        )
    }
}

@Composable
private fun ProgressSegments(count: Int, current: Int, progress: Float) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.s4, vertical = TxSpace.s4),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
        verticalAlignment = Alignment.Top,
    ) {
        for (index in 0 until count) {
            // Earlier slides are full, the current slide shows live progress and later slides are
            // empty. With count 4, current 1 and progress 0.5, the fractions are 1, 0.5, 0, 0.
            val fraction = when {
                index < current -> 1f
                index == current -> progress
                else -> 0f
            }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(SEGMENT_HEIGHT)
                    .clip(RoundedCornerShape(TxRadius.pill))
                    .background(SEGMENT_TRACK),
            ) {
                // Fills the given fraction of the clipped track's width.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(fraction)
                        .background(OVERLAY_TEXT),
                )
            }
        }
    }
}

@Composable
private fun SlideText(
    slide: StorySlideDto,
    onOpenLink: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(TxSpace.s7),
    ) {
        // Title and body are each drawn only when non-null.
        slide.title?.let {
            Text(text = it, style = TxType.headline, color = OVERLAY_TEXT)
        }
        slide.body?.let {
            Text(
                text = it,
                style = TxType.bodyL,
                color = OVERLAY_TEXT,
                modifier = Modifier.padding(top = TxSpace.s3),
            )
        }
        val link = slide.link
        val cta = slide.ctaLabel
        // The button needs both a link and a label; if either is null, nothing is drawn.
        if (link != null && cta != null) {
            TxButton(
                text = cta,
                onClick = { onOpenLink(link) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = TxSpace.s6),
            )
        }
    }
}

// Story media is full-bleed imagery; the background, scrim and overlay text drawn
// with it always use the dark palette, whatever the active theme.
private val MEDIA_BACKGROUND = DarkTxColors.bg

internal val OVERLAY_TEXT = DarkTxColors.textPrimary

/**
 * The bottom scrim is much more opaque than the top one, which darkens the area behind the title,
 * body and button aligned to the bottom.
 */
internal val SCRIM_TOP = DarkTxColors.bg.copy(alpha = 0.55f)
private val SCRIM_BOTTOM = DarkTxColors.bg.copy(alpha = 0.90f)
private val SEGMENT_TRACK = DarkTxColors.textPrimary.copy(alpha = 0.35f)
