/*
 * Renders a labelled numeric stepper: a decrement button, an editable decimal text field and an
 * increment button in one bordered row, with optional helper or error text beneath. Text edits go
 * straight to onValueChange, while the buttons call onStep with -1 or +1, so the caller owns the
 * value and decides what a step means. RepeatButton turns a touch into one immediate step, then,
 * after a start delay, keeps stepping on a coroutine until the pointer lifts or the gesture is
 * cancelled. Accessibility clicks go through the same callback but produce exactly one step.
 */
package com.brinolix.client.feature.trade.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// Press-and-hold step timing for the +/- buttons.
private const val REPEAT_START_MS = 400L
/**
 * Worked timing: a hold released just after 610 ms steps at 0 (the down), 400, 470, 540 and 610
 * ms, five steps in all.
 */
private const val REPEAT_INTERVAL_MS = 70L

/**
 * A +/- stepper control: − · value · +.
 *  - ± are touch-target sized buttons; press-and-hold auto-repeats.
 *  - the value box uses a decimal keyboard.
 *  - error-aware: an error paints the border danger and shows the error text.
 *
 * [onStep] receives -1 or +1.
 */
@Composable
fun StepperField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    onStep: (Int) -> Unit,
    modifier: Modifier = Modifier,
    error: String? = null,
    supportingText: String? = null,
    enabled: Boolean = true,
    large: Boolean = false,
) {
    val colors = TxTheme.colors
    Column(modifier = modifier.fillMaxWidth()) {
        Text(label, style = TxType.labelS, color = colors.textTertiary)
        // Border width and colour both switch on error being non-null, so an empty error string
        // still paints the danger state.
        Row(
            modifier = Modifier
                .padding(top = TxSpace.s2)
                .fillMaxWidth()
                .height(TxSize.input)
                .clip(RoundedCornerShape(TxRadius.s))
                .background(colors.surface1)
                .border(
                    width = if (error != null) 2.dp else 1.dp,
                    color = if (error != null) colors.danger else colors.stroke2,
                    shape = RoundedCornerShape(TxRadius.s),
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            RepeatButton(
                icon = Icons.Rounded.Remove,
                description = stringResource(R.string.trade_stepper_decrease, label),
                enabled = enabled,
                onStep = { onStep(-1) },
            )
            // The value is passed through unparsed and unfiltered; the decimal keyboard is only an
            // input hint, so onValueChange can receive any text. weight(1f) gives the field the
            // width left between the two fixed-size buttons.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                enabled = enabled,
                singleLine = true,
                textStyle = (if (large) TxType.numL else TxType.numM).copy(
                    color = if (enabled) colors.textPrimary else colors.textDisabled,
                    textAlign = TextAlign.Center,
                ),
                cursorBrush = SolidColor(colors.primary),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    imeAction = ImeAction.Done,
                ),
                modifier = Modifier
                    .weight(1f)
                    .semantics { contentDescription = label },
            )
            RepeatButton(
                icon = Icons.Rounded.Add,
                description = stringResource(R.string.trade_stepper_increase, label),
                enabled = enabled,
                onStep = { onStep(1) },
            )
        }
        // error wins over supportingText, so at most one helper line is ever shown.
        val helper = error ?: supportingText
        if (helper != null) {
            Text(
                text = helper,
                style = TxType.bodyS,
                color = if (error != null) colors.danger else colors.textTertiary,
                modifier = Modifier.padding(top = TxSpace.s2),
            )
        }
    }
}

/** A ± button with press-and-hold auto-repeat. */
@Composable
fun RepeatButton(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    description: String,
    enabled: Boolean,
    onStep: () -> Unit,
    modifier: Modifier = Modifier
        .size(TxSize.minTouchTarget)
        .clip(CircleShape),
) {
    // pointerInput is keyed only on enabled, so its block outlives recompositions; reading through
    // this state lets it call the newest onStep without restarting gesture detection.
    val currentOnStep by rememberUpdatedState(onStep)
    // The repeat loop runs in this composition scope rather than inside the gesture block, so its
    // delays never stall waiting for the pointer-up; the scope is cancelled when the button leaves
    // composition.
    val scope = rememberCoroutineScope()
    Box(
        modifier = modifier
            .semantics {
                role = Role.Button
                contentDescription = description
                // An accessibility click steps once and reports itself handled; it never starts
                // auto-repeat.
                if (enabled) onClick { currentOnStep(); true }
            }
            .pointerInput(enabled) {
                // Changing enabled restarts this block; while disabled it returns at once and no
                // press handling runs.
                if (!enabled) return@pointerInput
                awaitEachGesture {
                    awaitFirstDown()
                    // The first step fires on press rather than on release, so a quick tap still
                    // counts once.
                    currentOnStep()
                    val job = scope.launch {
                        delay(REPEAT_START_MS)
                        while (isActive) {
                            currentOnStep()
                            delay(REPEAT_INTERVAL_MS)
                        }
                    }
                    // Returns on pointer-up or when the gesture is cancelled, for example by
                    // another handler consuming it; either path reaches the cancel below, which
                    // ends the repeat loop.
                    try {
                        waitForUpOrCancellation()
                    } finally {
                        job.cancel()
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // The icon carries no description of its own because the Box semantics already announce
        // the button.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = if (enabled) TxTheme.colors.textPrimary else TxTheme.colors.textDisabled,
        )
    }
}
