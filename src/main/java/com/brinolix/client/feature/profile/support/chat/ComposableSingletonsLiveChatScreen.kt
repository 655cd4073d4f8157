/*
 * Holds the live chat screen's button labels, attachment menu entries and icons as composable
 * lambdas. Each is built once by composableLambdaInstance and kept in a field, so every
 * composition reuses the same instance. None of them captures state; each reads only string
 * resources, icons and theme colors when it runs. The casts to Function3 and Function2 expose the
 * Composer and Int parameters a composable lambda takes at runtime. That lets callers pass these
 * fields wherever a RowScope content slot or a plain composable slot is expected.
 */
package com.brinolix.client.feature.profile.support.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AttachFile
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material.icons.rounded.PictureAsPdf
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.feature.profile.R

// Shared composable lambdas (button labels and icons) used by the live chat screen.
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsLiveChatScreen {
    /**
     * Content for a RowScope slot, such as a button body, that draws the retry label and ignores
     * its receiver. The first argument is the lambda's integer key and false is its tracked flag,
     * the same pattern as in every field below.
     */
    internal val retryLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1674301099,
        false,
        @Composable { _: RowScope ->
            Text(stringResource(R.string.profile_chat_retry))
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Same RowScope slot shape as the retry label, drawing the delete label instead.
     */
    internal val deleteLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -400357292,
        false,
        @Composable { _: RowScope ->
            Text(stringResource(R.string.profile_chat_delete))
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * RowScope slot content that draws the retry-now label.
     */
    internal val retryNowLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        802943046,
        false,
        @Composable { _: RowScope ->
            Text(stringResource(R.string.profile_chat_retry_now))
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Plain slot with no receiver that draws a Close icon in the primary text color, with a
     * content description for closing the viewer.
     */
    internal val closeViewerIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        528021560,
        false,
        @Composable {
            Icon(
                imageVector = Icons.Rounded.Close,
                contentDescription = stringResource(R.string.profile_chat_close_viewer),
                tint = TxTheme.colors.textPrimary
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Close icon for removing an attachment. clip comes before background so the surface fill
     * stays inside the pill shape, and size then fixes the icon at 18 dp square.
     */
    internal val removeAttachmentIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1880084679,
        false,
        @Composable {
            Icon(
                imageVector = Icons.Rounded.Close,
                contentDescription = stringResource(R.string.profile_ticket_remove_attachment),
                tint = TxTheme.colors.textPrimary,
                modifier = Modifier
                    .clip(RoundedCornerShape(TxRadius.pill))
                    .background(TxTheme.colors.surface1)
                    .size(18.dp)
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Attach icon tinted with the secondary text color, unlike the primary-tinted Close icons.
     */
    internal val attachIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1391369444,
        false,
        @Composable {
            Icon(
                imageVector = Icons.Rounded.AttachFile,
                contentDescription = stringResource(R.string.profile_chat_attach),
                tint = TxTheme.colors.textSecondary
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Text label for the photo entry of the attachment choices.
     */
    internal val attachPhotoLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1678000987,
        false,
        @Composable {
            Text(stringResource(R.string.profile_chat_attach_photo))
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Image icon for the photo entry; its null content description marks it as decorative to
     * accessibility services.
     */
    internal val photoIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -584071880,
        false,
        @Composable {
            Icon(Icons.Rounded.Image, contentDescription = null)
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Text label for the PDF entry of the attachment choices.
     */
    internal val attachPdfLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -23791868,
        false,
        @Composable {
            Text(stringResource(R.string.profile_chat_attach_pdf))
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * PDF icon with a null content description, used the same way as the photo icon.
     */
    internal val pdfIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -622365279,
        false,
        @Composable {
            Icon(Icons.Rounded.PictureAsPdf, contentDescription = null)
        }
    ) as Function2<Composer, Int, Unit>
}
