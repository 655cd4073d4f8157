/*
 * Renders one chat message as a Compose bubble. Own messages sit at the end edge and others at the
 * start. Inside a width-capped rounded box come file previews, the text and an optional upload
 * bar, followed by a row with the time and delivery mark, then any failure actions. The retry and
 * discard callbacks take the client message id, so those actions only appear when that id is
 * present. Images load through the suspend images lambda, which is passed on to FileView.
 */
package com.brinolix.client.feature.profile.support.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import java.time.ZoneId

/**
 * Caps the bubble so long text wraps, while the outer column still spans the row.
 */
private val BUBBLE_MAX_WIDTH = 280.dp

// Chat bubble: author, attachments, body, upload progress, time, delivery mark
// and the retry/discard actions for messages that failed or wait in the queue.
@Composable
private fun Bubble(
    item: ChatItem.Bubble,
    zone: ZoneId,
    images: suspend (ChatFile, Int) -> ImageBitmap?,
    onOpenImage: (ChatFile) -> Unit,
    onRetry: (clientMessageId: String) -> Unit,
    onDiscard: (clientMessageId: String) -> Unit,
) {
    // Filling the width is what lets horizontalAlignment push the bubble to either edge.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = if (item.mine) Alignment.End else Alignment.Start,
    ) {
        // Only other people's messages carry an author label.
        if (!item.mine) {
            Text(item.authorName, color = TxTheme.colors.textTertiary, style = TxType.labelS)
        }
        Column(
            modifier = Modifier
                .widthIn(max = BUBBLE_MAX_WIDTH)
                .clip(RoundedCornerShape(TxRadius.L))
                .background(if (item.mine) TxTheme.colors.primaryContainer else TxTheme.colors.surface2)
                .padding(horizontal = TxSpace.S4, vertical = TxSpace.S3),
            verticalArrangement = Arrangement.spacedBy(TxSpace.S2),
        ) {
            for (file in item.files) {
                FileView(file, item.mine, images, onOpenImage)
            }
            if (item.body.isNotBlank()) {
                Text(
                    item.body,
                    color = if (item.mine) TxTheme.colors.onPrimaryContainer else TxTheme.colors.textPrimary,
                    style = TxType.bodyM,
                )
            }
            // A null progress hides the bar. The share is read through a lambda, as Material3
            // expects, and is a fraction from 0 to 1.
            item.progress?.let { share -> LinearProgressIndicator({ share }, Modifier.fillMaxWidth()) }
        }
        Row(Modifier.padding(top = TxSpace.S1), verticalAlignment = Alignment.CenterVertically) {
            Text(timeOf(item.time, zone), color = TxTheme.colors.textTertiary, style = TxType.bodyS)
            // DeliveryMark also gets the progress, and nothing is drawn when delivery is null.
            item.delivery?.let { DeliveryMark(it, item.progress) }
        }
        // Copied into a local so the null check below smart-casts it for the click lambdas.
        val id = item.clientMessageId
        // A failed message shows its reason with retry and discard. A queued message that already
        // has a failure offers only a manual send.
        if (item.delivery == Delivery.FAILED && id != null) {
            Text(
                failureText(item.failure, item.failureMessage),
                color = TxTheme.colors.danger,
                style = TxType.bodyS,
                textAlign = TextAlign.End,
            )
            Row(verticalAlignment = Alignment.Top) {
                TextButton({ onRetry(id) }) { Text("Повторить") }
                TextButton({ onDiscard(id) }) { Text("Удалить") }
            }
        } else if (item.delivery == Delivery.QUEUED && item.failure != null && id != null) {
            TextButton({ onRetry(id) }) { Text("Отправить вручную") }
        }
    }
}
