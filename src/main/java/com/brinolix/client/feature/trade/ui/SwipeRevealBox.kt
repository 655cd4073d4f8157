/*
 * Renders a row whose content can be dragged left to uncover one trailing action button, and
 * settles it open or closed on release. A single Animatable holds the horizontal offset in pixels.
 * The pointer handler snaps it during a drag and animates it on release, while composition reads
 * it to decide whether the action layer exists, whether the button takes taps and where the
 * content sits. Drag direction, clamping and the settle threshold come from SwipeRevealRules, so
 * the handler only adds up movement and applies their results.
 */
package com.brinolix.client.feature.trade.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.domain.SwipeRevealRules

import kotlinx.coroutines.launch

import kotlin.math.roundToInt

/** Fixed reveal-button width. */
private val REVEAL_WIDTH = 120.dp

/**
 * Shared by the release settle and every close, so opening and closing move at the same pace.
 */
private val RevealSpec = tween<Float>(durationMillis = 220)

/**
 * Swipe-to-reveal row. Dragging [content] leftwards exposes a trailing
 * [REVEAL_WIDTH]-wide button showing [actionIcon] and [actionLabel]; tapping
 * it closes the row and runs [onAction]. While revealed, a tap on the content
 * closes the row again.
 *
 * The drag direction is decided by [SwipeRevealRules] once the pointer has
 * moved; [isListScrolling] is consulted at that moment. A vertical verdict
 * ends the gesture without touching the events, a horizontal one consumes
 * them and moves the row. When [enabled] is false no gesture is handled and
 * no accessibility custom action is offered.
 */
@Composable
fun SwipeRevealBox(
    actionLabel: String,
    actionIcon: ImageVector,
    onAction: () -> Unit,
    modifier: Modifier = Modifier,
    actionContainer: Color = TxTheme.colors.primaryContainer,
    actionContent: Color = TxTheme.colors.onPrimaryContainer,
    enabled: Boolean = true,
    isListScrolling: () -> Boolean = { false },
    content: @Composable () -> Unit,
) {
    // Horizontal content offset in pixels: 0 is closed, negative values shift the content left,
    // and -revealPx is fully open.
    val offset = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    val haptics = LocalHapticFeedback.current
    // Pixel width of the button at the current density, e.g. 120dp at density 2.0 gives 240px.
    val revealPx = with(LocalDensity.current) { REVEAL_WIDTH.toPx() }
    // The pointer and semantics lambdas outlive recompositions, so they call through this to reach
    // the latest onAction without restarting the gesture handler.
    val currentOnAction by rememberUpdatedState(onAction)
    // Read when the drag direction is decided, not at composition.
    val currentIsListScrolling by rememberUpdatedState(isListScrolling)
    // Halfway test: with revealPx 240, an offset of -120 or lower counts as open; this gates the
    // button's clickable.
    val isOpen = offset.value <= -revealPx / 2f

    // Launches rather than suspends, so it can be passed straight to clickable; the offset always
    // animates back to 0.
    val closeRow: () -> Unit = { scope.launch { offset.animateTo(0f, RevealSpec) } }
    // The close is only launched, so onAction runs while the row is still sliding shut.
    val handleAction: () -> Unit = {
        closeRow()
        currentOnAction()
    }
    val semanticsProps: SemanticsPropertyReceiver.() -> Unit = {
        if (enabled) {
            // Runs the action directly, without opening or closing the row, so screen readers skip
            // the swipe.
            customActions = listOf(CustomAccessibilityAction(actionLabel) {
                currentOnAction()
                // Reports the action as handled.
                true
            })
        }
    }

    Box(
        modifier = modifier
            .semantics(mergeDescendants = false, properties = semanticsProps)
            .pointerInput(enabled, revealPx) {
                if (!enabled) return@pointerInput
                awaitEachGesture {
                    // Not requiring an unconsumed down lets the swipe start even when clickable
                    // content has already taken the press.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    val touchSlop = viewConfiguration.touchSlop
                    // Offset at gesture start; drag targets are relative to it.
                    val startOffset = offset.value
                    // Any negative offset counts, so a partly revealed row is treated as open when
                    // deciding direction.
                    val wasOpenAtStart = startOffset < 0f
                    var totalX = 0f
                    var totalY = 0f
                    var intent = SwipeRevealRules.Intent.UNDECIDED
                    drag@ while (true) {
                        val event = awaitPointerEvent()
                        // Only the first pointer is tracked; once it lifts or leaves the event,
                        // the loop ends.
                        val change = event.changes.firstOrNull { it.id == down.id }
                        if (change == null || !change.pressed) break
                        // positionChange is the delta since the previous event, so the totals
                        // include movement made before the verdict.
                        val (dx, dy) = change.positionChange()
                        totalX += dx
                        totalY += dy
                        if (intent == SwipeRevealRules.Intent.UNDECIDED) {
                            // Asked on every event until it leaves UNDECIDED; after a HORIZONTAL
                            // verdict this block is skipped.
                            intent = SwipeRevealRules.intent(
                                totalX,
                                totalY,
                                touchSlop,
                                currentIsListScrolling(),
                                wasOpenAtStart,
                            )
                            if (intent == SwipeRevealRules.Intent.VERTICAL) break@drag
                            if (intent == SwipeRevealRules.Intent.UNDECIDED) continue@drag
                        }
                        // HORIZONTAL verdict: this event belongs to the row.
                        change.consume()
                        // Target is relative to the start, e.g. start -240 with totalX +60 gives
                        // -180 before clamping.
                        val target = SwipeRevealRules.clamp(startOffset + totalX, revealPx)
                        // One snap per move event, launched so the pointer loop never waits on the
                        // animation.
                        scope.launch { offset.snapTo(target) }
                    }
                    // Reached when the pointer lifts or is lost, or after a vertical break; only a
                    // horizontal drag settles.
                    if (intent == SwipeRevealRules.Intent.HORIZONTAL) {
                        // Clamp before applying the open/closed threshold.
                        val target = SwipeRevealRules.clamp(startOffset + totalX, revealPx)
                        val settlesOpen = SwipeRevealRules.settleOpen(target, revealPx)
                        // Haptic tick only when a drag from fully closed ends open, not when
                        // re-settling an already open row.
                        if (settlesOpen && startOffset == 0f) {
                            haptics.performHapticFeedback(HapticFeedbackType.SegmentTick)
                        }
                        scope.launch {
                            offset.animateTo(if (settlesOpen) -revealPx else 0f, RevealSpec)
                        }
                    }
                    // Vertical and undecided gestures settle nothing: the offset holds.
                }
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // The action layer exists only while the content is shifted, so a closed row holds no
        // button in the tree.
        if (offset.value < 0f) {
            Row(
                modifier = Modifier
                    .matchParentSize()
                    .background(TxTheme.colors.bg),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // Clickable only once isOpen, so a partly revealed button ignores taps.
                Row(
                    modifier = Modifier
                        .width(REVEAL_WIDTH)
                        .fillMaxHeight()
                        .background(actionContainer)
                        .clickable(
                            enabled = isOpen,
                            onClickLabel = actionLabel,
                            role = Role.Button,
                            onClick = handleAction,
                        )
                        .padding(horizontal = TxSpace.s2),
                    horizontalArrangement =
                        Arrangement.spacedBy(TxSpace.s1, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // No description: the label text beside the icon already names the action.
                    Icon(
                        imageVector = actionIcon,
                        contentDescription = null,
                        modifier = Modifier.size(TxSize.iconInline),
                        tint = actionContent,
                    )
                    Text(
                        text = actionLabel,
                        color = actionContent,
                        style = TxType.labelM,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                    )
                }
            }
        }
        // Declared after the action layer and given an opaque background, so it covers the button
        // until shifted; the lambda offset reads the value at layout time.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .offset { IntOffset(offset.value.roundToInt(), 0) }
                .background(TxTheme.colors.bg),
            contentAlignment = Alignment.TopStart,
        ) {
            content()
            // While revealed, a tap anywhere on the content closes the row.
            if (offset.value < 0f) {
                // Placed after content so it sits on top and takes taps meant for the content
                // while the row is revealed.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .clickable(onClick = closeRow),
                )
            }
        }
    }
}
