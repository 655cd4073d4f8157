/*
 * Renders a passcode entry screen from state the caller owns: the caller passes how many digits
 * are entered and the error and message state, and the pad reports each key press back through
 * callbacks without ever holding the PIN. PasscodePad stacks the title, the dot row, a fixed
 * message slot and the keypad, and calls SecureScreen before laying them out. PasscodeDots turns
 * the count into six circles plus one spoken progress description. Keypad builds DigitKey and
 * IconKey buttons that only forward taps, and the enabled flag reaches all of them.
 */
package com.brinolix.client.feature.auth.passcode

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.icon.TxIcons
import com.brinolix.client.core.designsystem.secure.SecureScreen
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.auth.R

/**
 * Shared by digit keys, icon keys and the empty bottom-left spacer, so the bottom row lines up
 * with the three rows above it.
 */
private val KeySize = 72.dp
private val KeyGap = 24.dp
private val DotSize = 14.dp
/**
 * Reserved whether or not a message is shown, so the keypad below does not jump when a message
 * appears or clears.
 */
private val MessageHeight = 56.dp

/**
 * Passcode entry pad: a prompt, six dots that fill as the PIN is typed, a message line, and a
 * 4-row keypad of round digit keys.
 *
 * The caller drives [enteredCount] (filled dots out of six) and reacts to [onDigit] / [onDelete].
 * [isError] recolors the dots and the message with the danger color. [onBiometric], when non-null,
 * fills the bottom-left key; when null that slot stays empty.
 */
@Composable
fun PasscodePad(
    title: String,
    enteredCount: Int,
    onDigit: (Char) -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
    message: String? = null,
    isError: Boolean = false,
    enabled: Boolean = true,
    onBiometric: (() -> Unit)? = null,
) {
    SecureScreen()
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = title,
            style = TxType.headline,
            color = TxTheme.colors.textPrimary,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = TxSpace.gutter),
        )
        Spacer(Modifier.height(TxSpace.s7))
        PasscodeDots(enteredCount = enteredCount, isError = isError)
        // Fixed-height slot for the message line.
        Box(
            modifier = Modifier.height(MessageHeight),
            contentAlignment = Alignment.Center,
        ) {
            if (message != null) {
                Text(
                    text = message,
                    style = TxType.bodyM,
                    color = if (isError) TxTheme.colors.danger else TxTheme.colors.textSecondary,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .padding(horizontal = TxSpace.gutter)
                        .semantics {
                            // A polite live region makes screen readers announce a new or changed
                            // message once current speech ends, without the user moving focus to
                            // it.
                            liveRegion = LiveRegionMode.Polite
                        },
                )
            }
        }
        // Only the keys use enabled. The title, dots and message look the same either way.
        Keypad(
            onDigit = onDigit,
            onDelete = onDelete,
            enabled = enabled,
            onBiometric = onBiometric,
        )
    }
}

@Composable
private fun PasscodeDots(enteredCount: Int, isError: Boolean) {
    val colors = TxTheme.colors
    // The quantity 6 is fixed rather than enteredCount, so the same plural form is always picked.
    // The format arguments are the entered count and six, e.g. (2, 6) after two digits.
    val progress = pluralStringResource(R.plurals.auth_passcode_progress, 6, enteredCount, 6)
    Row(
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s5),
        modifier = Modifier.semantics { contentDescription = progress },
    ) {
        // Six is hard-coded here and in the progress text. A count of 6 or more fills every dot,
        // and 0 or less fills none.
        repeat(6) { index ->
            val filled = index < enteredCount
            // Error wins over progress: with isError true and enteredCount 3, all six dots turn
            // solid danger, not just the first three.
            val fill = when {
                isError -> colors.danger
                filled -> colors.primary
                else -> colors.stroke2
            }
            // Filled or error dots get a solid background. Empty dots are a 2dp stroke2 ring. The
            // earlier clip keeps both circular.
            Box(
                Modifier
                    .size(DotSize)
                    .clip(CircleShape)
                    .then(
                        if (filled || isError) Modifier.background(fill)
                        else Modifier.border(2.dp, fill, CircleShape),
                    ),
            )
        }
    }
}

@Composable
private fun Keypad(
    onDigit: (Char) -> Unit,
    onDelete: () -> Unit,
    enabled: Boolean,
    onBiometric: (() -> Unit)?,
) {
    // All rows hold three KeySize keys with the same KeyGap, so Start alignment still keeps the
    // columns stacked.
    Column(verticalArrangement = Arrangement.spacedBy(TxSpace.s4), horizontalAlignment = Alignment.Start) {
        // Each string is walked char by char, so onDigit receives the characters '1' to '9', and
        // '0' comes from the bottom row.
        listOf("123", "456", "789").forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(KeyGap)) {
                row.forEach { digit -> DigitKey(digit, onDigit = onDigit, enabled = enabled) }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(KeyGap)) {
            // Without a biometric callback, a KeySize spacer holds the slot so '0' stays in the
            // middle column.
            if (onBiometric != null) {
                // The icon's own description is null because IconKey already sets one on the whole
                // button, so it is read only once.
                IconKey(onClick = onBiometric, enabled = enabled, description = stringResource(R.string.auth_passcode_use_biometric)) {
                    Icon(TxIcons.BiometricId, contentDescription = null, tint = TxTheme.colors.textPrimary, modifier = Modifier.size(26.dp))
                }
            } else {
                Spacer(Modifier.size(KeySize))
            }
            DigitKey('0', onDigit = onDigit, enabled = enabled)
            IconKey(onClick = onDelete, enabled = enabled, description = stringResource(R.string.auth_passcode_delete)) {
                Icon(TxIcons.Delete, contentDescription = null, tint = TxTheme.colors.textPrimary, modifier = Modifier.size(26.dp))
            }
        }
    }
}

@Composable
private fun DigitKey(digit: Char, onDigit: (Char) -> Unit, enabled: Boolean) {
    // Read here because a CompositionLocal can only be read during composition, not inside the
    // non-composable click lambda.
    val haptics = LocalHapticFeedback.current
    Box(
        Modifier
            .size(KeySize)
            .clip(CircleShape)
            .background(TxTheme.colors.surface2)
            .clickable(enabled = enabled) {
                // Runs only on an accepted tap. A disabled clickable ignores taps, so a disabled
                // pad gives no haptic and no digit.
                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                onDigit(digit)
            },
        contentAlignment = Alignment.Center,
    ) {
        Text(digit.toString(), style = TxType.numXL, color = TxTheme.colors.textPrimary)
    }
}

@Composable
private fun IconKey(onClick: () -> Unit, enabled: Boolean, description: String, icon: @Composable () -> Unit) {
    // Unlike DigitKey there is no surface2 background, so only the icon shows. Clipping before
    // clickable keeps the press ripple circular.
    Box(
        Modifier
            .size(KeySize)
            .clip(CircleShape)
            .clickable(enabled = enabled, onClick = onClick)
            .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        icon()
    }
}
