/*
 * Draws the trailing delivery indicator of one chat message from its Delivery state and optional
 * upload progress, with one composable chosen per state and nothing shared between calls.
 */
package com.brinolix.client.feature.profile.support.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DoneAll
import androidx.compose.material.icons.rounded.Done
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.profile.R

// Delivery status mark of a chat message: an icon per state, or the upload
// percentage / a spinner while sending.

@Composable
private fun DeliveryMark(delivery: Delivery, progress: Float?) {
    val c = TxTheme.colors
    // Icons and the spinner share this fixed 14dp box with a start gap, while the percentage text
    // only takes the gap so its digits are not squeezed into 14dp.
    val mod = Modifier.padding(start = TxSpace.S2).size(14.dp)
    when (delivery) {
        // Progress is read only while SENDING; a null value means the upload fraction is unknown,
        // so an indeterminate spinner is drawn instead.
        Delivery.SENDING -> if (progress != null)
            // Progress is treated as a fraction: 0.374 becomes 37.4, truncated by toInt to 37,
            // then formatted into the string; values outside 0..1 are not clamped.
            Text(
                stringResource(R.string.profile_chat_uploading, (progress * 100).toInt()),
                color = c.textTertiary,
                style = TxType.bodyS,
                modifier = Modifier.padding(start = TxSpace.S2),
            )
        else CircularProgressIndicator(modifier = mod, strokeWidth = 1.5.dp)
        // Each icon carries a string-resource content description for screen readers, which the
        // spinner lacks.
        Delivery.QUEUED -> Icon(
            Icons.Rounded.Schedule,
            contentDescription = stringResource(R.string.profile_chat_queued),
            tint = c.textTertiary,
            modifier = mod,
        )
        Delivery.SENT -> Icon(
            Icons.Rounded.Done,
            contentDescription = stringResource(R.string.profile_chat_sent),
            tint = c.textTertiary,
            modifier = mod,
        )
        // Only READ uses the primary text tint, so it stands apart from SENT's tertiary tint.
        Delivery.READ -> Icon(
            Icons.Rounded.DoneAll,
            contentDescription = stringResource(R.string.profile_chat_read),
            tint = c.primaryText,
            modifier = mod,
        )
        Delivery.FAILED -> Icon(
            Icons.Rounded.ErrorOutline,
            contentDescription = stringResource(R.string.profile_chat_failed),
            tint = c.danger,
            modifier = mod,
        )
    }
}
