/*
 * Draws a vertical progress timeline from a list of TimelineStep: each step has a marker on a
 * connecting rail, its label with an optional time at the end, and an optional note below. The
 * marker and label colours follow the step's state: done steps are ticked in the success colour,
 * the current step is ringed in the primary colour, a failed step is crossed in the danger colour
 * and upcoming steps stay hollow and muted.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.R
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.TrackerStepState

/** Diameter of a step marker. */
private val MARKER_SIZE = 20.dp

/** Width of the rail joining consecutive markers. */
private val RAIL_WIDTH = 2.dp

/**
 * Vertical timeline of [steps], first step at the top. The rail below a marker takes the done
 * colour when that step is done, so the completed part of the track reads as filled.
 */
@Composable
fun StatusTimeline(steps: List<TimelineStep>, modifier: Modifier = Modifier) {
    val colors = TxTheme.colors
    Column(modifier = modifier.fillMaxWidth()) {
        steps.forEachIndexed { index, step ->
            val isLast = index == steps.lastIndex
            val tone = when (step.state) {
                TrackerStepState.DONE -> colors.success
                TrackerStepState.CURRENT -> colors.primary
                TrackerStepState.FAILED -> colors.danger
                TrackerStepState.UPCOMING -> colors.stroke2
            }
            // Only the finished and failed states get a spoken word; the others read from the text.
            val spoken = when (step.state) {
                TrackerStepState.DONE -> stringResource(R.string.tx_step_done)
                TrackerStepState.FAILED -> stringResource(R.string.tx_step_failed)
                else -> null
            }
            // IntrinsicSize.Min lets the rail stretch to the height of the step's text.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min)
                    .semantics(mergeDescendants = true) { if (spoken != null) stateDescription = spoken },
                horizontalArrangement = Arrangement.spacedBy(TxSpace.s4),
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxHeight()) {
                    StepMarker(step.state, tone)
                    if (!isLast) {
                        Box(
                            Modifier
                                .width(RAIL_WIDTH)
                                .weight(1f)
                                .background(if (step.state == TrackerStepState.DONE) tone else colors.stroke1),
                        )
                    }
                }
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(bottom = if (isLast) 0.dp else TxSpace.s5),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = step.label,
                            style = TxType.titleS,
                            color = if (step.state == TrackerStepState.UPCOMING) colors.textTertiary else colors.textPrimary,
                            modifier = Modifier.weight(1f),
                        )
                        if (step.time != null) {
                            Text(text = step.time, style = TxType.numS, color = colors.textTertiary)
                        }
                    }
                    if (step.note != null) {
                        Text(
                            text = step.note,
                            style = TxType.bodyS,
                            color = if (step.state == TrackerStepState.FAILED) colors.danger else colors.textSecondary,
                            modifier = Modifier.padding(top = TxSpace.s1),
                        )
                    }
                }
            }
        }
    }
}

/** One marker: filled with a tick or cross when done or failed, ringed when current, hollow when upcoming. */
@Composable
private fun StepMarker(state: TrackerStepState, tone: Color) {
    val colors = TxTheme.colors
    val base = Modifier.size(MARKER_SIZE).clip(CircleShape)
    when (state) {
        TrackerStepState.DONE, TrackerStepState.FAILED -> Box(base.background(tone), contentAlignment = Alignment.Center) {
            Icon(
                imageVector = if (state == TrackerStepState.DONE) Icons.Rounded.Check else Icons.Rounded.Close,
                contentDescription = null,
                tint = colors.bg,
                modifier = Modifier.size(MARKER_SIZE - TxSpace.s2),
            )
        }
        TrackerStepState.CURRENT -> Box(
            base.border(BorderStroke(RAIL_WIDTH, tone), CircleShape).padding(TxSpace.s2),
        ) {
            Box(Modifier.size(MARKER_SIZE).clip(CircleShape).background(tone))
        }
        TrackerStepState.UPCOMING -> Box(base.border(BorderStroke(RAIL_WIDTH, tone), CircleShape))
    }
}
