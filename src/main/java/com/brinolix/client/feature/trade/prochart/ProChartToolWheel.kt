/*
 * Draws a donut-shaped tool wheel over the chart, centred near a long-press point and kept inside
 * the viewport by ToolWheel.center, with timeframe and tool buttons placed along the middle of the
 * ring. One Animatable drives a scale-and-fade entrance for the ring and a fade for every slot. A
 * pointer observer on the Initial pass records the time of each touch, and an effect keyed on that
 * time waits ToolWheel.remainingMs before calling the latest onDismiss, so every touch restarts
 * the countdown. Slot taps go to onTimeframe or to the matching WheelToolActions lambda.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Draw
import androidx.compose.material.icons.rounded.FilterNone
import androidx.compose.material.icons.rounded.Insights
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.feature.trade.R

import kotlin.math.roundToInt
import kotlinx.coroutines.delay

/** Screen-space entrance (scale + alpha) duration, in milliseconds. */
private const val APPEAR_MS = 140

/** Starting scale the panel grows from. */
private const val APPEAR_SCALE = 0.85f

/** Opacity of the donut ring band fill. */
private const val RING_ALPHA = 0.90f

/**
 * The pro chart's circular tool wheel — a donut floating panel anchored at the
 * long-press [tap] point, rendered in screen space above the chart.
 *
 * [onDismiss] fires on the Back key, a tap off the ring, or the auto-dismiss timer.
 */
@Composable
fun ProChartToolWheel(
    tap: Offset,
    current: Timeframe,
    onTimeframe: (Timeframe) -> Unit,
    tools: WheelToolActions,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Absorb the hardware Back key while open.
    BackHandler(onBack = onDismiss)

    // Sizes are converted to pixels once. With a 116dp outer and 66dp inner radius the band is
    // 50dp wide and its midline sits at 91dp. The 40dp itemSize must match the 40.dp boxes in the
    // slot composables, because the slot offset subtracts half of it to centre each box.
    val colors = TxTheme.colors
    val density = LocalDensity.current
    val outerRadius = with(density) { ToolWheel.OUTER_DP.dp.toPx() }
    val innerRadius = with(density) { ToolWheel.INNER_DP.dp.toPx() }
    val screenEdge = with(density) { ToolWheel.EDGE_DP.dp.toPx() }
    val itemSize = with(density) { ToolWheel.ITEM_DP.dp.toPx() }
    val slots = ToolWheel.slots

    // Entrance animation progress, 0 → 1, shared by every slot and the ring.
    val animateIn = remember { Animatable(0f) }
    // Keyed on Unit, so the entrance runs once when the wheel enters composition and is not
    // replayed on recomposition.
    LaunchedEffect(Unit) { animateIn.animateTo(1f, tween(APPEAR_MS)) }

    // Wall-clock time of the last touch anywhere in the wheel. Pointer events
    // update it (below) and the dismiss timer restarts from it, so any
    // interaction resets the full grace period.
    val lastInteractionMs = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // The timer effect is not restarted when a new onDismiss arrives, so it reads the lambda
    // through this holder to call the newest one.
    val onDismissLatest = rememberUpdatedState(onDismiss)
    // When the key changes, the running delay is cancelled before onDismissLatest is reached. Only
    // a quiet period with no new touch therefore dismisses the wheel.
    LaunchedEffect(lastInteractionMs.longValue) {
        // The effect restarts only when `lastInteractionMs` changes on a new touch.
        delay(ToolWheel.remainingMs(System.currentTimeMillis(), lastInteractionMs.longValue))
        onDismissLatest.value()
    }

    val title = stringResource(R.string.trade_pro_chart_wheel)

    BoxWithConstraints(
        modifier
            .fillMaxSize()
            .semantics { paneTitle = title }
            // Reset the dismiss timer on every pointer event, observed on the
            // Initial pass so it never consumes or interferes with the
            // per-control gestures below.
            .pointerInput(Unit) {
                // The loop never returns on its own and ends only when the pointerInput coroutine
                // is cancelled. Events are read but never consumed.
                awaitPointerEventScope {
                    while (true) {
                        awaitPointerEvent(PointerEventPass.Initial)
                        lastInteractionMs.longValue = System.currentTimeMillis()
                    }
                }
            },
    ) {
        // Constraints are in pixels, the same space as tap and the radii, so they can be mixed
        // directly.
        val viewportW = constraints.maxWidth.toFloat()
        val viewportH = constraints.maxHeight.toFloat()

        // Clamped wheel centre, in window pixels, derived from the anchor and
        // the viewport only.
        val center = remember(tap, viewportW, viewportH, outerRadius, screenEdge) {
            ToolWheel.center(
                tap.x,
                tap.y,
                viewportW,
                viewportH,
                outerRadius + screenEdge,
            ).let { Offset(it.x, it.y) }
        }
        val cx = center.x
        val cy = center.y

        val ringColor = colors.surface2
        val strokeColor = colors.stroke2

        Canvas(
            Modifier
                .fillMaxSize()
                // Entrance: scale the whole panel up from the anchor + fade in.
                .graphicsLayer {
                    alpha = animateIn.value
                    // The scale runs from APPEAR_SCALE to 1. For example, progress 0 gives 0.85,
                    // progress 0.5 gives 0.85 + 0.15 × 0.5 = 0.925, and progress 1 gives 1.0. The
                    // transform origin is a fraction of the layer size, so the panel grows from
                    // the wheel centre rather than from the middle of the screen.
                    val s = APPEAR_SCALE + (1f - APPEAR_SCALE) * animateIn.value
                    scaleX = s
                    scaleY = s
                    transformOrigin =
                        TransformOrigin(cx / size.width, cy / size.height)
                }
                // Outside-tap dismiss: a tap that lands off the donut closes the wheel.
                .pointerInput(center, innerRadius, outerRadius) {
                    // The detector captures cx and cy, which is why pointerInput is keyed on
                    // center and the radii: a stale closure would test taps against the old
                    // position. Every tap that ToolWheel.onRing rejects dismisses the wheel. Slot
                    // buttons are composed after the Canvas and sit above it, so they receive
                    // their own taps first.
                    detectTapGestures { offset ->
                        val dx = offset.x - cx
                        val dy = offset.y - cy
                        if (!ToolWheel.onRing(dx, dy, innerRadius, outerRadius)) onDismiss()
                    }
                },
        ) {
            // Ring band, then a hairline rim on its outer and inner edges.
            drawCircle(
                color = ringColor.copy(alpha = RING_ALPHA),
                radius = (innerRadius + outerRadius) / 2f,
                center = center,
                style = Stroke(outerRadius - innerRadius),
            )
            // The band is a stroke centred on the midline radius and as wide as the band, so it
            // covers exactly the area between the two radii. For example, radius 91 with width 50
            // spans 66 to 116. The rims are moved half a hairline inward from the outer edge and
            // outward from the inner edge, so each stroke stays inside the band instead of
            // straddling its border.
            val hairline = 1.dp.toPx()
            drawCircle(
                color = strokeColor,
                radius = outerRadius - hairline / 2f,
                center = center,
                style = Stroke(hairline),
            )
            drawCircle(
                color = strokeColor,
                radius = innerRadius + hairline / 2f,
                center = center,
                style = Stroke(hairline),
            )
        }

        // Slots sit on the middle of the ring band.
        val markRadius = (innerRadius + outerRadius) / 2f
        // Each slot's angle comes from its index out of slots.size. The offset lambda runs in the
        // layout phase, and subtracting half of itemSize turns the ring point into the top-left
        // corner of the 40dp box.
        slots.forEachIndexed { index, slot ->
            val offset = ToolWheel.itemOffset(index, slots.size, markRadius)
            val slotModifier = Modifier
                .offset {
                    IntOffset(
                        (cx + offset.x - itemSize / 2f).roundToInt(),
                        (cy + offset.y - itemSize / 2f).roundToInt(),
                    )
                }
                .graphicsLayer { alpha = animateIn.value }
            when (slot) {
                is WheelSlot.Frame -> {
                    val frame = slot.timeframe
                    WheelTimeframe(
                        timeframe = frame,
                        selected = frame == current,
                        rotation = ToolWheel.labelRotation(index, slots.size),
                        onClick = { onTimeframe(frame) },
                        modifier = slotModifier,
                    )
                }
                is WheelSlot.Tool -> {
                    // When tools has no lambda for this tool, only this slot is skipped. The other
                    // slots keep their positions because they are still spaced by slots.size, so
                    // the skipped slot's place on the ring stays empty.
                    val toolTap = toolAction(tools, slot.tool) ?: return@forEachIndexed
                    WheelToolButton(slot.tool, toolTap, slotModifier)
                }
            }
        }
    }
}

/** Maps a wheel tool to its action, so the renderer stays a flat dispatch. */
private fun toolAction(actions: WheelToolActions, tool: WheelTool): (() -> Unit)? =
    when (tool) {
        // The when is exhaustive over WheelTool, and each branch returns the nullable lambda from
        // WheelToolActions unchanged.
        WheelTool.INDICATORS -> actions.onIndicators
        WheelTool.CROSSHAIR -> actions.onCrosshair
        WheelTool.SETTINGS -> actions.onSettings
        WheelTool.OBJECTS -> actions.onObjects
        WheelTool.SYMBOL -> actions.onSymbol
    }

/**
 * Draws one timeframe slot as a 40dp circular button. When selected it is filled with the primary
 * colour, and its label stays upright. Otherwise the label takes the given rotation and is drawn
 * in the secondary text colour. The spoken description and the selected flag are set through
 * semantics.
 */
@Composable
private fun WheelTimeframe(
    timeframe: Timeframe,
    selected: Boolean,
    rotation: Float,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    val colors = TxTheme.colors
    val label = ChartTimeframes.label(timeframe)
    // The label is rotated for legibility along the curve, so describing the
    // control by its text isn't enough — TalkBack gets a spoken description for
    // every timeframe, the selected one marked as such.
    val spoken = stringResource(R.string.trade_pro_chart_timeframe_option, label)
    // The background and the click come after clip, so both the fill and the ripple follow the
    // circle rather than the square box.
    Box(
        modifier
            .size(40.dp)
            .clip(CircleShape)
            .then(if (selected) Modifier.background(colors.primary) else Modifier)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics {
                contentDescription = spoken
                this.selected = selected
            },
        contentAlignment = Alignment.Center,
    ) {
        // The rotation is applied through graphicsLayer, so it affects only drawing and leaves the
        // label's measured size and centring unchanged.
        Text(
            label,
            modifier = Modifier.graphicsLayer { rotationZ = if (selected) 0f else rotation },
            style = TxType.labelM.copy(fontSize = 13.sp, fontWeight = FontWeight.Bold),
            color = if (selected) colors.onPrimary else colors.textSecondary,
            maxLines = 1,
        )
    }
}

/**
 * Draws one tool slot as a 40dp circular button with a 20dp icon. The icon and its spoken label
 * are chosen together from the tool.
 */
@Composable
private fun WheelToolButton(tool: WheelTool, onClick: () -> Unit, modifier: Modifier) {
    val colors = TxTheme.colors
    // The when returns an icon and string-resource pair and is exhaustive over WheelTool, so
    // adding a tool forces a branch here as well as in toolAction.
    val (icon, labelRes) = when (tool) {
        WheelTool.INDICATORS -> Icons.Rounded.Insights to R.string.trade_pro_chart_indicators
        WheelTool.CROSSHAIR -> CrosshairIcon to R.string.trade_pro_chart_crosshair
        WheelTool.SETTINGS -> Icons.Rounded.Tune to R.string.trade_pro_chart_settings
        WheelTool.OBJECTS -> Icons.Rounded.Draw to R.string.trade_pro_chart_objects
        WheelTool.SYMBOL -> Icons.Rounded.FilterNone to R.string.trade_pro_chart_symbols
    }
    // TalkBack can't read an opaque icon, so each control gets its own description.
    val description = stringResource(labelRes)
    Box(
        modifier
            .size(40.dp)
            .clip(CircleShape)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        // The icon's own description is null because the enclosing Box already provides the
        // description through its semantics.
        Icon(icon, contentDescription = null, Modifier.size(20.dp), tint = colors.textSecondary)
    }
}
