/*
 * Shows a one-time-code entry block: a message, the shared code field, and optionally a resend
 * row. The caller owns the code, error and resend state, and gets edits and completion back
 * through the callbacks. The resend row counts down using rememberSecondsUntil, which keeps the
 * seconds in Compose state and re-reads the clock once a second through secondsUntil until it
 * reaches zero. At zero the countdown text is swapped for the resend button.
 */
package com.brinolix.client.feature.profile.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.OtpCodeField
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.profile.R
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.RowScope

/** Default OTP length. */
const val DEFAULT_CODE_LENGTH = 6
/**
 * Used both as the delay between countdown ticks and as the unit that secondsUntil rounds up to.
 */
private const val TickMs = 1_000L
private const val SecondsPerMinute = 60

/**
 * The one-time-code entry: [message] above the shared [OtpCodeField], with [error] shown inline.
 *
 * When [onResend] is provided, a resend row is shown: it counts down to [resendAvailableAt],
 * then offers a resend button, disabled while [resending]. Leave [onResend] null for no resend row.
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
    resendAvailableAt: Instant? = null,
    resending: Boolean = false,
    onResend: (() -> Unit)? = null,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Text(
            text = message,
            style = TxType.bodyM,
            color = TxTheme.colors.textSecondary,
            modifier = Modifier.padding(bottom = TxSpace.s6),
        )
        OtpCodeField(
            code = code,
            onCodeChange = onCodeChange,
            length = length,
            error = error,
            enabled = enabled,
            onComplete = onComplete,
        )
        onResend?.let {
            // Called only inside this let, so no countdown coroutine is started when onResend is
            // null.
            val remaining = rememberSecondsUntil(resendAvailableAt)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = TxSpace.s5)
                    .heightIn(min = TxSize.minTouchTarget),
                contentAlignment = Alignment.Center,
            ) {
                // For example, 125 remaining seconds passes 2 and 5 to the string as minutes and
                // seconds.
                if (remaining > 0) {
                    Text(
                        text = stringResource(
                            R.string.profile_otp_resend_in,
                            remaining / SecondsPerMinute,
                            remaining % SecondsPerMinute,
                        ),
                        style = TxType.labelM,
                        color = TxTheme.colors.textTertiary,
                    )
                } else {
                    TextButton(
                        onClick = it,
                        enabled = !resending,
                        content = resendCodeLabel,
                    )
                }
            }
        }
    }
}

/**
 * The whole seconds left until [target], ticking once a second. Zero when there is no target or
 * it has passed.
 */
@Composable
private fun rememberSecondsUntil(target: Instant?): Int {
    // Keyed on target, so a new resend time replaces the state with a fresh count and the effect
    // below restarts.
    val seconds = remember(target) { mutableIntStateOf(secondsUntil(target)) }
    LaunchedEffect(target) {
        // A null or already passed target starts at 0, so the loop never runs; otherwise it stops
        // once the count reaches 0.
        while (seconds.intValue > 0) {
            delay(TickMs)
            // Recomputed from the clock instead of decremented, so drift in delay does not build
            // up over the countdown.
            seconds.intValue = secondsUntil(target)
        }
    }
    return seconds.intValue
}

private fun secondsUntil(target: Instant?): Int {
    if (target == null) return 0
    val millis = Duration.between(Instant.now(), target).toMillis()
    // Rounds up: 1500 ms gives (1500 + 999) / 1000 = 2, and 1 ms gives 1, so zero is shown only
    // once the target has passed.
    return if (millis <= 0) 0 else ((millis + TickMs - 1) / TickMs).toInt()
}

/** Label content of the "resend code" text button in the OTP entry. */
internal val resendCodeLabel: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.profile_otp_resend),
        color = TxTheme.colors.primaryText,
        style = TxType.labelL,
    )
}
