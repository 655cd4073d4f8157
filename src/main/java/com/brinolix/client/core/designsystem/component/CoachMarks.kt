/*
 * Spotlights on-screen elements during a guided tour. A composable tagged with coachMarkTarget
 * reports its root-space bounds to the CoachMarkRegistry from the LocalCoachMarkRegistry
 * composition local. The registry drops the entry when the composable leaves composition.
 * CoachMarkOverlay looks up the current mark's bounds and shifts them into its own coordinates
 * using its measured origin. It then dims the screen with a cut-out, or draws an accent ring when
 * interactive, and places CoachMarkCard on the side away from the target. A registry must be
 * provided above both the targets and the overlay, or no spotlight is drawn.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.R
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import kotlin.ranges.coerceAtLeast

/**
 * Coach marks: a screen opts its real composables in with [coachMarkTarget];
 * the [CoachMarkRegistry] records their root bounds via
 * `onGloballyPositioned`, so the spotlight tracks layout/scroll.
 * A [CoachMarkOverlay] darkens the whole screen except the target's rect
 * (a `BlendMode.Clear` rounded rect punched out of the scrim on an
 * offscreen layer) and shows a message card beside it.
 *
 * [coachMarkTarget] is a no-op without a provided registry.
 */
val LocalCoachMarkRegistry = staticCompositionLocalOf<CoachMarkRegistry?> { null }

/** Registers this composable's bounds under [id]. No-op without a provider. */
fun Modifier.coachMarkTarget(id: String): Modifier =
    composed {
        // With no registry in scope, the plain Modifier is returned, so neither the dispose hook
        // nor the position callback is installed.
        val registry = LocalCoachMarkRegistry.current ?: return@composed Modifier
        // Drop the bounds entry the moment its target leaves composition,
        // so a finishing tour doesn't strand a stale rect in the map.
        DisposableEffect(registry, id) { onDispose { registry.remove(id) } }
        // This fires on every global position change, so scrolling or relayout keeps the entry
        // current. The bounds are in root coordinates, which is why the overlay subtracts its own
        // origin.
        Modifier.onGloballyPositioned { registry.update(id, it.boundsInRoot()) }
    }

/** Breathing room around a spotlighted rect. */
private val SPOTLIGHT_PADDING = 6.dp
/**
 * Stroke width of the accent ring, drawn only in interactive mode.
 */
private val RING_WIDTH = 2.dp
/**
 * On wide screens this caps the card below the full width that fillMaxWidth would give.
 */
private val CARD_MAX_WIDTH = 480.dp

/**
 * The scrim + spotlight + message card for one coach mark.
 *
 * State (current step, dismissed) is the caller's — this is a stateless
 * render of [mark] at [stepNumber]/[stepCount]; the controller decides
 * which mark is current and how "next" advances.
 */
@Composable
fun CoachMarkOverlay(
    mark: CoachMark,
    stepNumber: Int,
    stepCount: Int,
    onNext: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    interactive: Boolean = false,
    showNext: Boolean = true,
    nextLabel: String? = null,
) {
    // Null when no provider exists; the spotlight is then null and the card falls back to bottom
    // placement.
    val registry = LocalCoachMarkRegistry.current
    val density = LocalDensity.current
    val colors = TxTheme.colors

    // Overlay origin in root space, so spotlight bounds (root coords) map
    // into the overlay's own drawing space.
    var origin by remember { mutableStateOf(Offset.Zero) }
    // Canvas draws in pixels, so the dp constants are converted once per composition with the
    // current density.
    val paddingPx = with(density) { SPOTLIGHT_PADDING.toPx() }
    val cornerPx = with(density) { TxRadius.m.toPx() }
    val ringWidthPx = with(density) { RING_WIDTH.toPx() }

    // The target still registered → spotlight it; otherwise no cutout.
    val spotlight =
        mark.targetId
            ?.let { registry?.boundsOf(it) }
            ?.translate(-origin)
            ?.inflate(paddingPx)

    // BoxWithConstraints exposes maxHeight, which the card placement below compares against the
    // spotlight's center.
    BoxWithConstraints(
        modifier
            .fillMaxSize()
            .onGloballyPositioned { origin = it.positionInRoot() }
            // Swallow touches unless the overlay is interactive.
            // detectTapGestures consumes taps without a ripple.
            .then(if (interactive) Modifier else Modifier.pointerInput(Unit) { detectTapGestures {} }),
    ) {
        // Declared before the card, so the scrim and ring are drawn beneath it.
        Canvas(
            Modifier
                .fillMaxSize()
                // Offscreen compositing so BlendMode.Clear only clears the scrim.
                .graphicsLayer {
                    // Without an offscreen layer, BlendMode.Clear would also erase whatever lies
                    // under the overlay, not just the scrim drawn here.
                    compositingStrategy = CompositingStrategy.Offscreen
                },
        ) {
            // Interactive mode draws no scrim, so the live UI stays fully visible and, since
            // touches pass through, usable.
            if (interactive) {
                // A thin accent ring around the part the user should touch,
                // so the live UI behind reads as "yours to use" at a glance.
                spotlight?.let {
                    // The stroke follows the padded spotlight rect with the same corner radius as
                    // the cut-out.
                    drawRoundRect(
                        color = colors.primary,
                        topLeft = it.topLeft,
                        size = it.size,
                        cornerRadius = CornerRadius(cornerPx, cornerPx),
                        style = Stroke(width = ringWidthPx),
                    )
                }
            } else {
                // The scrim must be painted before the cut-out, since Clear only removes pixels
                // already in the layer.
                drawRect(colors.scrim)
                spotlight?.let {
                    // Clear makes the destination pixels transparent whatever the source, so the
                    // black color has no visible effect.
                    drawRoundRect(
                        color = Color.Black,
                        topLeft = it.topLeft,
                        size = it.size,
                        cornerRadius = CornerRadius(cornerPx, cornerPx),
                        blendMode = BlendMode.Clear, // punch the hole
                    )
                }
            }
        }

        // Place the card on the side of the screen away from the target,
        // so it never covers the lit element. A target center below the
        // middle puts the card above it; otherwise the card goes below.
        val sidePad = Modifier.padding(horizontal = TxSpace.gutter)
        // Example at density 2 with maxHeight 800dp: the half-height is 800px. A spotlight whose
        // center y is 1000px and top is 900px (450dp) takes the middle branch. Its bottom padding
        // is 800dp − 450dp + TxSpace.s4, which puts the card's bottom just above the lit element.
        val place =
            if (spotlight == null) {
                // No target bounds, so the card sits at the bottom. System-bar padding is added
                // only when the overlay is not interactive.
                Modifier
                    .align(Alignment.BottomCenter)
                    .then(if (interactive) Modifier else Modifier.navigationBarsPadding())
                    .padding(bottom = TxSpace.s7)
            } else if (spotlight.center.y > with(density) { maxHeight.toPx() / 2f }) {
                // The padding spans from the overlay's bottom up to the spotlight's top, plus a
                // gap. coerceAtLeast keeps it non-negative when the spotlight's top lies below the
                // overlay, since padding rejects negative values.
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(
                        bottom = (maxHeight - with(density) { spotlight.top.toDp() } + TxSpace.s4).coerceAtLeast(0.dp),
                    )
            } else {
                // spotlight.bottom is already in overlay space and includes SPOTLIGHT_PADDING, so
                // the card starts below the padded rect.
                val lowestLitElement = with(density) { spotlight.bottom.toDp() }
                Modifier
                    .align(Alignment.TopCenter)
                    .then(if (interactive) Modifier else Modifier.statusBarsPadding())
                    .padding(top = lowestLitElement + TxSpace.s4)
            }
        // sidePad is applied after the placement modifier, so the gutter insets the card within
        // the aligned slot.
        CoachMarkCard(
            mark = mark,
            stepNumber = stepNumber,
            stepCount = stepCount,
            onNext = onNext,
            onClose = onClose,
            modifier = place.then(sidePad),
            showNext = showNext,
            nextLabel = nextLabel,
        )
    }
}

/** The explain card: inverse surface, title + body, step counter,
 *  Next, and a dismiss affordance. */
@Composable
private fun CoachMarkCard(
    mark: CoachMark,
    stepNumber: Int,
    stepCount: Int,
    onNext: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    showNext: Boolean = true,
    nextLabel: String? = null,
) {
    val colors = TxTheme.colors
    // True for any step at or beyond the count. It only matters when nextLabel is null.
    val isLast = stepNumber >= stepCount
    // The Polite live region lets screen readers announce the new title and body as steps change,
    // without interrupting speech.
    Column(
        modifier
            .widthIn(max = CARD_MAX_WIDTH)
            .fillMaxWidth()
            .clip(RoundedCornerShape(TxRadius.m))
            .background(colors.surfaceInverse)
            .padding(
                start = TxSpace.gutter,
                end = TxSpace.s2,
                top = TxSpace.s2,
                bottom = TxSpace.gutter,
            ).semantics { liveRegion = LiveRegionMode.Polite },
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title the remaining width, keeping the close button pinned to
            // the end of the row.
            Text(
                mark.title,
                Modifier.weight(1f),
                color = colors.textInverse,
                style = TxType.titleM,
            )
            // The close button is shown on every step, including when the Next button is hidden.
            IconButton(onClick = onClose) {
                Icon(
                    Icons.Rounded.Close,
                    contentDescription = stringResource(R.string.tx_coach_close),
                    tint = colors.textInverse,
                )
            }
        }
        // The end padding aligns the body with the progress row's end padding, because the card's
        // own end padding is only TxSpace.s2.
        Text(
            mark.body,
            Modifier.padding(end = TxSpace.s4),
            color = colors.textInverse,
            style = TxType.bodyM,
        )
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = TxSpace.s4, end = TxSpace.s4),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Formats stepNumber and stepCount into the progress string, for example step 2 of 5.
            Text(
                stringResource(R.string.tx_coach_progress, stepNumber, stepCount),
                color = colors.textInverse,
                style = TxType.labelM,
            )
            // When showNext is false, close is the only control on the card, and advancing is left
            // to the caller.
            if (showNext) {
                // The tour's last step reads "Done"; others read "Next".
                val label =
                    nextLabel ?: stringResource(if (isLast) R.string.tx_coach_done else R.string.tx_coach_next)
                TxButton(label, onNext)
            }
        }
    }
}
