/*
 * Renders a chat attachment, leaving image loading and opening to the caller through the suspend
 * loader and the tap callback it receives. For images, produceState starts at null, so a
 * placeholder icon shows until the loader returns a bitmap, which then replaces it. For other
 * files it builds an icon-and-text row whose colors depend on mine, so the same attachment reads
 * correctly on either side of the chat.
 */
package com.brinolix.client.feature.profile.support.chat

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material.icons.rounded.PictureAsPdf
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.ui.ProfileFormat

// Draws one chat file attachment: an image preview when it is an image,
// otherwise a document row with its name and size.

private const val BUBBLE_IMAGE_PX = 480
private val IMAGE_WIDTH = 240.dp
private val IMAGE_HEIGHT = 180.dp

@Composable
private fun FileView(
    file: ChatFile,
    mine: Boolean,
    images: suspend (ChatFile, Int) -> ImageBitmap,
    onOpenImage: (ChatFile) -> Unit,
) {
    val colors = TxTheme.colors
    if (file.isImage) {
        // Keying on fileId and localUri restarts the load when either changes, so a reused slot
        // fetches the new file instead of keeping the old request.
        val bitmap by
            produceState<ImageBitmap?>(
                initialValue = null,
                file.fileId,
                file.localUri,
            ) {
                // The loader is asked for the fixed BUBBLE_IMAGE_PX size rather than a size
                // measured from the 240 by 180 dp box.
                value = images(file, BUBBLE_IMAGE_PX)
            }
        // The whole box is tappable, so onOpenImage fires even while only the placeholder is
        // showing.
        Box(
            modifier =
                Modifier.size(IMAGE_WIDTH, IMAGE_HEIGHT)
                    .clip(RoundedCornerShape(TxRadius.M))
                    .background(colors.surface3)
                    .clickable { onOpenImage(file) },
            contentAlignment = Alignment.Center,
        ) {
            // Copying the delegated state into a local val lets the null check smart-cast it,
            // which a by-delegated property does not allow.
            val img = bitmap
            if (img != null) {
                // Crop fills the box and trims the overflowing dimension; a square bitmap, for
                // example, loses some of its top and bottom.
                Image(
                    bitmap = img,
                    contentDescription = stringResource(R.string.profile_chat_image, file.name),
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // This stays visible until the loader returns, and for good if it never does.
                Icon(
                    imageVector = Icons.Rounded.Image,
                    contentDescription = file.name,
                    tint = colors.textTertiary,
                )
            }
        }
    } else {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Every non-image file gets the PDF icon, whatever its actual type.
            Icon(
                imageVector = Icons.Rounded.PictureAsPdf,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (mine) colors.onPrimaryContainer else colors.textSecondary,
            )
            Column(modifier = Modifier.padding(start = TxSpace.S2)) {
                // The name is limited to one line and ends in an ellipsis when it is too long.
                Text(
                    text = file.name,
                    style = TxType.bodyS,
                    color = if (mine) colors.onPrimaryContainer else colors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // When sizeBytes is null the size line is left out entirely.
                file.sizeBytes?.let {
                    Text(
                        ProfileFormat.fileSize(it),
                        style = TxType.bodyS,
                        color = colors.textTertiary,
                    )
                }
            }
        }
    }
}
