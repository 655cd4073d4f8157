/*
 * The verdict of LiveChatOutbox.describe on a picked file: the attachment ready to queue, or the
 * reason it is refused before anything is queued.
 */
package com.brinolix.client.feature.profile.data

/** Whether a picked file may be attached to a live-chat message. */
sealed interface AttachmentCheck {
    /** The file can be queued as [attachment]. */
    data class Ok(val attachment: OutgoingAttachment) : AttachmentCheck

    /** A non-image file above the upload limit. */
    data object TooLarge : AttachmentCheck

    /** A MIME type the file store does not accept. */
    data object Unsupported : AttachmentCheck

    /** The file's type or metadata could not be read. */
    data object Unreadable : AttachmentCheck
}
