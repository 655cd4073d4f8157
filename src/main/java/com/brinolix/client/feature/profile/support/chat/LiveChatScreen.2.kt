/*
 * Renders the live support chat content as two private composables: an intro header and the
 * scrolling conversation. Intro shows an icon, a centred intro text and, when known, the support
 * hours. Conversation lays out the chat items in a lazy list, followed by an optional typing row.
 * It hands the image loader and the open, retry and discard callbacks unchanged to each
 * ChatItemRow. It keeps the last row in view whenever the row count changes.
 */
package com.brinolix.client.feature.profile.support.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.profile.R
import java.time.ZoneId

@Composable
private fun Intro(supportHours: String?) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s8),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Rounded.Forum, contentDescription = null, tint = TxTheme.colors.primaryText, modifier = Modifier.size(40.dp))
        Text(
            stringResource(R.string.profile_chat_intro), color = TxTheme.colors.textPrimary,
            style = TxType.bodyL, textAlign = TextAlign.Center, modifier = Modifier.padding(top = TxSpace.s4),
        )
        // A null supportHours drops the whole hours line rather than showing it with a blank
        // value.
        if (supportHours != null) {
            Text(
                stringResource(R.string.profile_chat_hours, supportHours), color = TxTheme.colors.textTertiary,
                style = TxType.bodyS, textAlign = TextAlign.Center, modifier = Modifier.padding(top = TxSpace.s3),
            )
        }
    }
}

@Composable
private fun Conversation(
    items: List<ChatItem>,
    typing: String?,
    zone: ZoneId,
    images: suspend (ChatFile, Int) -> ImageBitmap?,
    onOpenImage: (ChatFile) -> Unit,
    onRetry: (String) -> Unit,
    onDiscard: (String) -> Unit,
) {
    val state = rememberLazyListState()
    // The typing indicator counts as one extra row so the list scrolls to it as well.
    val total = items.size + if (typing != null) 1 else 0
    // The effect restarts only when total changes. For example, 5 items plus a typing name give a
    // total of 6, so it scrolls to index 5, the typing row. Replacing an item without changing the
    // count does not scroll. The guard avoids scrolling to index -1 when the list is empty.
    LaunchedEffect(total) { if (total > 0) state.animateScrollToItem(total - 1) }
    LazyColumn(
        Modifier.fillMaxSize(), state = state,
        contentPadding = PaddingValues(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
    ) {
        // Stable keys let rows keep their state when items are inserted. Compose requires keys to
        // be unique within the list, so no item key may equal another item's key or the literal
        // "typing" used below.
        items(items, key = { it.key }) { item ->
            ChatItemRow(item, zone, images, onOpenImage, onRetry, onDiscard)
        }
        if (typing != null) {
            item(key = "typing") {
                Text(stringResource(R.string.profile_chat_typing, typing), color = TxTheme.colors.textTertiary, style = TxType.bodyS)
            }
        }
    }
}
