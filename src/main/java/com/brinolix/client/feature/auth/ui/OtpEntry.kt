/*
 * Renders a one-time-code entry block: an instruction line, a digit field whose edits and
 * completion go straight to the caller, and, when a resend callback is given, a slot that counts
 * down to a resend instant before offering a resend button. The caller owns the code, error and
 * in-flight flag; the only internal state is the seconds counter that rememberSecondsUntil
 * refreshes once a second from the clock.
 */
package com.brinolix.client.feature.auth.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.brinolix.client.core.designsystem.component.OtpCodeField
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.auth.R

import java.time.Duration
import java.time.Instant

import kotlinx.coroutines.delay

/** Default one-time-code length used by the OTP entry fields. */
const val DEFAULT_CODE_LENGTH = 6

/** "Resend code" affordance for the OTP row. */
internal val otpResendLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.auth_otp_resend),
        style = TxType.labelL,
        color = TxTheme.colors.primaryText,
    )
}

/**
 * Shared one-time-code entry: the instruction [message], a digit-grid [OtpCodeField], and
 * an optional resend affordance.
 *
 * The resend control renders when [onResend] is non-null. It shows a `MM:SS` countdown to
 * [resendAvailableAt] (label-M, tertiary) until the window lapses, then a resend
 * text button that stays disabled while [resending].
 */
@Composable
fun OtpEntry(
    message: String,
    code: String,
    onCodeChange: (String) -> Unit,
    onComplete: (String) -> Unit,
    modifier: Modifier = Modifier,
    length: Int = DEFAULT_CODE_LENGTH,
    error: String? = null,
    enabled: Boolean = true,
    /**
     * Instant the resend window closes. The resend control shows a `MM:SS` countdown until
     * then and the resend button once it has passed; null shows the button right away.
     */
    resendAvailableAt: Instant? = null,
    /** True while a resend request is in flight — disables the resend button. */
    resending: Boolean = false,
    /** Called by the resend button. Null hides the resend control. */
    onResend: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = message,
            style = TxType.bodyM,
            color = TxTheme.colors.textSecondary,
            modifier = Modifier.padding(bottom = TxSpace.s6),
        )
        // Edits and completion are forwarded unchanged; this composable keeps no copy of the code.
        OtpCodeField(
            code = code,
            onCodeChange = onCodeChange,
            length = length,
            error = error,
            enabled = enabled,
            onComplete = onComplete,
        )
        // Only the presence of onResend decides whether the slot exists; resendAvailableAt and
        // resending are ignored when it is null.
        if (onResend != null) {
            ResendButton(
                resendAvailableAt = resendAvailableAt,
                resending = resending,
                onResend = onResend,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = TxSpace.s5),
            )
        }
    }
}

/**
 * Resend control: a countdown to [resendAvailableAt], replaced in the same slot by the
 * resend button once it reaches zero. The slot is at least a minimum touch target tall.
 */
@Composable
private fun ResendButton(
    resendAvailableAt: Instant?,
    resending: Boolean,
    onResend: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Reading this state makes the control recompose on every tick while the countdown runs.
    val secondsLeft = rememberSecondsUntil(resendAvailableAt)
    Box(
        modifier = modifier.heightIn(min = TxSize.minTouchTarget),
        contentAlignment = Alignment.Center,
    ) {
        // Minutes and remaining seconds become the format arguments, e.g. 95 seconds gives 1 and
        // 35. The count is never negative, so the button appears once it hits 0, at once for a
        // null or past instant.
        if (secondsLeft > 0) {
            Text(
                text = stringResource(
                    R.string.auth_otp_resend_in,
                    secondsLeft / SECONDS_PER_MINUTE,
                    secondsLeft % SECONDS_PER_MINUTE,
                ),
                style = TxType.labelM,
                color = TxTheme.colors.textTertiary,
            )
        } else {
            // While resending the button stays in place but disabled, so taps during a request do
            // not reach onResend.
            TextButton(
                onClick = onResend,
                enabled = !resending,
            ) {
                Text(
                    text = stringResource(R.string.auth_otp_resend),
                    style = TxType.labelM,
                    color = TxTheme.colors.primaryText,
                )
            }
        }
    }
}

/**
 * Whole seconds left until [target], ticking once a second; 0 once the window has closed.
 * Drives the resend countdown.
 */
@Composable
fun rememberSecondsUntil(target: Instant?): Int {
    // Keyed on target, so a new resend instant resets the count immediately instead of at the next
    // tick.
    val value = remember(target) { mutableIntStateOf(secondsUntil(target)) }
    // Restarts with each new target; if the first value is already 0 the loop body never runs.
    LaunchedEffect(target) {
        while (value.intValue > 0) {
            delay(TICK_MS)
            // Each tick recomputes from the clock rather than decrementing, so late ticks do not
            // make the count drift; the loop stops once this returns 0.
            value.intValue = secondsUntil(target)
        }
    }
    return value.intValue
}

/** Whole seconds from now until [target], rounded up (so 0 only after it has truly passed). */
private fun secondsUntil(target: Instant?): Int {
    if (target == null) return 0
    val millis = Duration.between(Instant.now(), target).toMillis()
    // Ceiling division: 1,500 ms left gives (1500 + 999) / 1000 = 2, and 1 ms gives 1, so 0 never
    // shows while time remains.
    return if (millis <= 0L) 0 else ((millis + TICK_MS - 1) / TICK_MS).toInt()
}

private const val SECONDS_PER_MINUTE = 60
private const val TICK_MS = 1_000L
