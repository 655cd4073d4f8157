/*
 * Keeps an ordered queue of outgoing live-chat messages in a StateFlow, mirrors every change to a
 * per-user JSON file, and delivers items one at a time from a single background loop. The public
 * editing calls change the queue through change; a collector writes each new snapshot to disk
 * under fileLock; processLoop asks OutboxPolicy for the next due item, and send uploads its
 * attachments, calls startChat or sendMessage, then emits on delivered and drops the item or
 * records a failure. bind must run first, since it sets the owner file and starts the loop;
 * reconnects and wake signals rerun selection, and signing out wipes memory and files.
 */
package com.brinolix.client.feature.profile.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.model.ChatTopic
import com.brinolix.client.core.model.CreateTicketMessageRequest
import com.brinolix.client.core.model.FilePurpose
import com.brinolix.client.core.model.FileUpload
import com.brinolix.client.core.model.StartChatRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.SupportApi
import com.brinolix.client.core.network.ws.ConnectionState
import com.brinolix.client.core.network.ws.RealtimeClient
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * The offline queue for live-chat messages.
 *
 * Every queued message is kept in memory and mirrored to a per-user file until the server has
 * acknowledged it, so an undelivered message survives the process dying or the connection dropping.
 *
 * The queue is processed head-first, and a queued message resolves its ticket **at send time**:
 * a message without a ticket starts a new chat, one with a ticket is added to that thread.
 */
@Singleton
class LiveChatOutbox @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val api: SupportApi,
    private val fileUploader: FileUploader,
    private val json: Json,
    realtimeClient: RealtimeClient,
    sessionRepository: SessionRepository,
    private val scope: CoroutineScope,
) {
    /** Whose queue this is — a persisted item must never surface to a different user. */
    private var ownerClientId: String? = null
    /**
     * Guards that processLoop is launched once for the object's lifetime, even when bind later
     * switches to another clientId.
     */
    private var started = false

    /**
     * Edited atomically through change everywhere except bind and clearAll, which replace the
     * whole list; every new value also triggers a disk write.
     */
    private val _messages = MutableStateFlow<List<OutgoingMessage>>(emptyList())

    /** The queue, oldest first. Each item's [OutgoingState] tells the UI whether to spin or retry. */
    val messages: StateFlow<List<OutgoingMessage>> = _messages.asStateFlow()

    /** Per-message upload progress in `0f..1f`, present only while a message's attachments upload. */
    private val _progress = MutableStateFlow<Map<String, Float>>(emptyMap())
    /**
     * The value is the share of pending uploads done. With two files to upload, the first finished
     * and the second at 0.5, it is (1 + 0.5) / 2 = 0.75.
     */
    val progress: StateFlow<Map<String, Float>> = _progress.asStateFlow()

    /**
     * With no replay, an event emitted while nobody collects is lost; with slow collectors, emit
     * only suspends once DELIVERED_BUFFER events are waiting.
     */
    private val _delivered = MutableSharedFlow<DeliveredMessage>(extraBufferCapacity = DELIVERED_BUFFER)

    /** Emitted once a message is acknowledged. */
    val delivered: SharedFlow<DeliveredMessage> = _delivered.asSharedFlow()

    /**
     * Conflated, so any number of trySend calls before the loop receives collapse into one
     * wake-up, and trySend never blocks the caller.
     */
    private val wake = Channel<Unit>(Channel.CONFLATED)
    /**
     * Serializes file reads, writes and the sign-out deletion so they never interleave on the same
     * file.
     */
    private val fileLock = Mutex()

    init {
        // On reconnect, every waiting message may be tried again right away.
        scope.launch {
            realtimeClient.state.collect { state ->
                if (state is ConnectionState.Connected) {
                    // Every message is handed to OutboxPolicy.retryNow. The wake that follows
                    // makes the loop re-select at once instead of sleeping out its current
                    // timeout.
                    _messages.update(OutboxPolicy::retryNow)
                    wake.trySend(Unit)
                }
            }
        }

        // Writes nothing while ownerClientId is null, that is, before bind or after sign-out.
        // Because a StateFlow is collected here, rapid edits may be written only as their latest
        // snapshot.
        scope.launch(Dispatchers.IO) {
            _messages.collect { queue ->
                fileLock.withLock { ownerClientId?.let { write(it, queue) } }
            }
        }

        // Erase on the transition from signed-in to signed-out.
        scope.launch {
            // Starts false so a first signed-out emission at launch erases nothing; only a
            // true-to-false change calls clearAll.
            var wasSignedIn = false
            sessionRepository
                .isSignedIn()
                .distinctUntilChanged()
                .collect { signedIn ->
                    if (!signedIn && wasSignedIn) clearAll()
                    wasSignedIn = signedIn
                }
        }
    }

    /** Loads [clientId]'s queue and starts delivering. Safe to call repeatedly. */
    suspend fun bind(clientId: String) {
        // A repeat call for the same user returns without rereading; a different clientId replaces
        // the in-memory queue with that user's file.
        if (ownerClientId == clientId) return
        val restored =
            withContext(Dispatchers.IO) {
                // read returns an empty list for a missing or unparsable file, so a bad file
                // yields an empty queue rather than an exception.
                fileLock.withLock { read(clientId) }
            }.map { message ->
                // A `sending` item was killed mid-flight: run it again.
                if (message.state == OutgoingState.SENDING) {
                    message.copy(state = OutgoingState.QUEUED)
                } else {
                    message
                }
            }

        // The owner is set before the queue is replaced, so the persistence collector writes the
        // restored list to the new user's file and not the previous one's.
        ownerClientId = clientId
        _messages.value = restored

        if (!started) {
            started = true
            scope.launch { processLoop() }
        }
        // Sent even when the loop is already running, so restored items are picked up without
        // waiting for another event.
        wake.trySend(Unit)
    }

    /** Queues a message and returns its client message id. */
    fun enqueue(
        ticketId: String?,
        topic: ChatTopic?,
        body: String,
        attachments: List<OutgoingAttachment>,
    ): String {
        // The picker's grants do not survive a process death; take them while they are fresh.
        attachments.forEach { keepReadable(it.localUri) }

        // The random UUID doubles as the clientMessageId sent with the request and as the key that
        // update, retry and discard match on.
        val message =
            OutgoingMessage(
                clientMessageId = UUID.randomUUID().toString(),
                ticketId = ticketId,
                topic = topic,
                body = body.trim(),
                attachments = attachments,
                createdAt = System.currentTimeMillis(),
            )
        // Appending at the tail keeps the list oldest first.
        change { it + message }
        wake.trySend(Unit)
        return message.clientMessageId
    }

    /** Describes [uri] for the queue, or refuses it. */
    fun describe(uri: Uri): AttachmentCheck {
        val resolver = context.contentResolver
        // A missing type or a SecurityException both end as Unreadable before any other check.
        val mime =
            try {
                resolver.getType(uri)
            } catch (_: SecurityException) {
                null
            } ?: return AttachmentCheck.Unreadable
        // Only MIME types listed in FileUpload.MIME_TYPES get past this point.
        if (mime !in FileUpload.MIME_TYPES) return AttachmentCheck.Unsupported

        // Fallbacks kept when the provider returns no row, lacks a column or reports a null name.
        var name = DEFAULT_NAME
        var size: Long? = null
        try {
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                    if (nameIndex >= 0) name = cursor.getString(nameIndex) ?: DEFAULT_NAME
                    // size stays null when the provider has no size column or leaves it null.
                    if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getLong(sizeIndex)
                }
            }
        } catch (_: SecurityException) {
            return AttachmentCheck.Unreadable
        }

        // Only non-image files above 10 MiB are refused here.
        if (!mime.startsWith("image/") && (size ?: 0L) > 10_485_760L) {
            return AttachmentCheck.TooLarge
        }

        return AttachmentCheck.Ok(
            OutgoingAttachment(localUri = uri.toString(), fileName = name, mimeType = mime),
        )
    }

    /** Forces [clientMessageId] out of its backoff window. */
    fun retry(clientMessageId: String) {
        // Only the matching item goes through OutboxPolicy.manualRetry; an unknown id leaves the
        // queue as it is, though the loop is still woken.
        change { queue ->
            queue.map { if (it.clientMessageId == clientMessageId) OutboxPolicy.manualRetry(it) else it }
        }
        wake.trySend(Unit)
    }

    /**
     * Re-targets queued follow-ups from a closed thread to `ticketId = null`, so the next one
     * starts a fresh chat.
     */
    fun retargetClosedChat(closedTicketId: String) {
        change { queue ->
            queue.map {
                // An item in SENDING is left alone, so the request being prepared for it keeps the
                // ticket it started with; items in every other state move to a new chat.
                if (it.ticketId == closedTicketId && it.state != OutgoingState.SENDING) {
                    it.copy(ticketId = null)
                } else {
                    it
                }
            }
        }
    }

    /** Drops [clientMessageId] from the queue and releases its attachment grants. */
    fun discard(clientMessageId: String) {
        val message = _messages.value.firstOrNull { it.clientMessageId == clientMessageId } ?: return
        if (message.state == OutgoingState.SENDING) return // a message in flight cannot be discarded
        // Grants are released before removal, so no persisted grant stays behind for a dropped
        // message.
        message.attachments.forEach { release(it.localUri) }
        change { it.filterNot { m -> m.clientMessageId == clientMessageId } }
    }

    /**
     * Runs forever and sends one message at a time, because each send is awaited. With nothing
     * due, wakeAt gives the earliest retry time: at now + 3000 it waits up to 3 s or until a wake;
     * a past time is clamped to 0, and null waits only for a wake.
     */
    private suspend fun processLoop() {
        while (true) {
            val now = System.currentTimeMillis()
            val next = OutboxPolicy.nextToSend(_messages.value, now)
            if (next == null) {
                val wakeAt = OutboxPolicy.wakeAt(_messages.value)
                val waitMs = wakeAt?.let { (it - now).coerceAtLeast(0) }
                if (waitMs == null) wake.receive() else withTimeoutOrNull(waitMs) { wake.receive() }
                continue
            }
            send(next)
        }
    }

    private suspend fun send(message: OutgoingMessage) {
        val id = message.clientMessageId
        // Marking SENDING first stops discard and retargeting from touching the item, and lets
        // bind requeue it if the process dies mid-send.
        update(id) { it.copy(state = OutgoingState.SENDING) }

        var attachments = message.attachments
        // Only attachments without an uploaded handle count, so a retry's progress covers just the
        // remaining work and skips files already on the server.
        val toUpload = attachments.count { it.uploaded == null }
        var uploaded = 0

        for ((index, attachment) in message.attachments.withIndex()) {
            if (attachment.uploaded != null) continue

            // Each progress callback adds the files already finished to the current fraction and
            // divides by toUpload, overwriting this message's entry.
            val result =
                fileUploader.upload(Uri.parse(attachment.localUri), FilePurpose.SUPPORT_ATTACHMENT) { fraction ->
                    _progress.update { it + (id to ((uploaded + fraction) / toUpload)) }
                }
            when (result) {
                is UploadResult.Uploaded -> {
                    uploaded++
                    attachments =
                        attachments.toMutableList().also {
                            // index comes from message.attachments, whose positions match the
                            // copied list, so the handle lands on the right attachment.
                            it[index] = attachment.copy(uploaded = result.file)
                        }
                    // Persist each handle as it lands: a retry must not upload the same file twice.
                    update(id) { it.copy(attachments = attachments) }
                }

                // Any upload failure ends this attempt and leaves the message in the queue with
                // its failure; handles stored for earlier files are kept for the next try.
                UploadResult.TooLarge -> {
                    fail(id, OutgoingFailure.TOO_LARGE, null)
                    return
                }

                UploadResult.UnsupportedType -> {
                    fail(id, OutgoingFailure.UNSUPPORTED_TYPE, null)
                    return
                }

                UploadResult.Unreadable -> {
                    fail(id, OutgoingFailure.UNREADABLE, null)
                    return
                }

                is UploadResult.Failed -> {
                    fail(id, OutboxPolicy.classify(result.failure), result.failure.serverText())
                    return
                }
            }
        }
        // All uploads are done, so the progress entry is removed and the UI stops showing upload
        // progress.
        _progress.update { it - id }

        // Re-read: the queue may have been edited while we uploaded.
        val current = _messages.value.firstOrNull { it.clientMessageId == id } ?: return
        // An empty list becomes null, so a message without files sends null file ids.
        val fileIds = attachments.mapNotNull { it.uploaded?.id }.takeIf { it.isNotEmpty() }

        val delivered =
            if (current.ticketId == null) {
                when (
                    val result =
                        apiCall(json) {
                            api.startChat(
                                StartChatRequest(
                                    topic = current.topic ?: ChatTopic.OTHER,
                                    message = current.body,
                                    attachmentFileIds = fileIds,
                                    clientMessageId = id,
                                ),
                            )
                        }
                ) {
                    is ApiResult.Success -> ApiResult.Success(DeliveredMessage.Started(id, result.data))
                    is ApiResult.Failure -> result
                }
            } else {
                when (
                    val result =
                        apiCall(json) {
                            api.sendMessage(
                                current.ticketId,
                                CreateTicketMessageRequest(
                                    body = current.body,
                                    attachmentFileIds = fileIds,
                                    clientMessageId = id,
                                ),
                            )
                        }
                ) {
                    is ApiResult.Success -> ApiResult.Success(DeliveredMessage.Added(id, current.ticketId, result.data))
                    is ApiResult.Failure -> result
                }
            }

        // The delivered event is emitted before the item leaves the queue; emit can suspend here
        // if collectors fall behind.
        when (delivered) {
            is ApiResult.Success -> _delivered.emit(delivered.data)
            is ApiResult.Failure -> {
                // OutboxPolicy.classify maps the API failure to an OutgoingFailure, and the
                // server's text is kept for display.
                fail(id, OutboxPolicy.classify(delivered), delivered.serverText())
                return
            }
        }

        // Acknowledged: the attachment grants are no longer needed, and the message leaves the queue.
        current.attachments.forEach { release(it.localUri) }
        // Removing the item triggers a disk write; an empty queue deletes the file.
        change { it.filterNot { m -> m.clientMessageId == id } }
    }

    private fun fail(
        id: String,
        failure: OutgoingFailure,
        serverText: String?,
    ) {
        // The progress entry is dropped, and OutboxPolicy.failed gets the current time to set the
        // item's failed state.
        _progress.update { it - id }
        val now = System.currentTimeMillis()
        update(id) { OutboxPolicy.failed(it, failure, serverText, now) }
    }

    /**
     * Items with other ids pass through unchanged; an unknown id makes this a no-op.
     */
    private fun update(
        id: String,
        transform: (OutgoingMessage) -> OutgoingMessage,
    ) = change { queue -> queue.map { if (it.clientMessageId == id) transform(it) else it } }

    private fun change(transform: (List<OutgoingMessage>) -> List<OutgoingMessage>) {
        _messages.update(transform)
    }

    /**
     * Forgets every queued message, resets all state and deletes every queue file. Called when
     * the user signs out.
     */
    private fun clearAll() {
        // Clearing the owner first makes the persistence collector skip the emptied list, so it
        // writes nothing while the files are deleted.
        ownerClientId = null
        _messages.value = emptyList()
        _progress.value = emptyMap()
        scope.launch(Dispatchers.IO) {
            fileLock.withLock {
                // Deletes every file with the shared prefix, whatever user it belongs to; a null
                // listing means nothing is deleted.
                context.filesDir.listFiles { file -> file.name.startsWith(FILE_PREFIX) }
                    ?.forEach { it.delete() }
            }
        }
    }

    /** Keeps read access to a picked file across process restarts. */
    private fun keepReadable(uri: String) {
        try {
            // Only some URIs can be persisted, so a SecurityException here is ignored and the
            // message is still queued.
            context.contentResolver.takePersistableUriPermission(
                Uri.parse(uri),
                Intent.FLAG_GRANT_READ_URI_PERMISSION,
            )
        } catch (_: SecurityException) {
            // Not every provider allows persisting.
        }
    }

    private fun release(uri: String) {
        try {
            context.contentResolver.releasePersistableUriPermission(
                Uri.parse(uri),
                Intent.FLAG_GRANT_READ_URI_PERMISSION,
            )
        } catch (_: SecurityException) {
            // Nothing to release.
        }
    }

    // ── Persistence ────────────────────────────────────────────────────────────

    private fun fileOf(clientId: String): File = File(context.filesDir, FILE_PREFIX + clientId.filter { it.isLetterOrDigit() || it == '-' } + ".json")

    /**
     * An absent file and every caught parse or IO error all give an empty list.
     */
    private fun read(clientId: String): List<OutgoingMessage> =
        try {
            fileOf(clientId)
                .takeIf { it.exists() }
                ?.readText()
                ?.let { json.decodeFromString(ListSerializer(OutgoingMessage.serializer()), it) }
                ?: emptyList()
        } catch (_: IOException) {
            // A corrupt cache must not take the outbox down with it.
            emptyList()
        } catch (_: SerializationException) {
            emptyList()
        } catch (_: IllegalArgumentException) {
            emptyList()
        }

    private fun write(
        clientId: String,
        queue: List<OutgoingMessage>,
    ) {
        try {
            val file = fileOf(clientId)
            // An empty queue removes the file instead of writing an empty array, and read treats a
            // missing file as empty.
            if (queue.isEmpty()) {
                file.delete()
                return
            }
            // Rename, not in-place write: a process death mid-write must not leave the queue unreadable.
            val temp = File(file.parentFile, "${file.name}.tmp")
            temp.writeText(json.encodeToString(ListSerializer(OutgoingMessage.serializer()), queue))
            // If renameTo fails, for example because the target exists, the old file is deleted
            // and the rename tried once more; a second failure leaves the temp file in place.
            if (!temp.renameTo(file)) {
                file.delete()
                temp.renameTo(file)
            }
        } catch (_: IOException) {
            // The in-memory queue is still correct; only its durability is at risk, and the next
            // change will try again.
        }
    }

    private companion object {
        /**
         * Every user's file shares this prefix, which lets clearAll find them all.
         */
        const val FILE_PREFIX = "live_chat_outbox_"
        const val DEFAULT_NAME = "attachment"

        /** Extra buffer capacity of [delivered]. */
        const val DELIVERED_BUFFER = 16
    }
}

/** The server's human-readable message, when it sent one. */
internal fun ApiResult.Failure.serverText(): String? =
    (this as? ApiResult.Failure.Http)?.error?.message?.takeIf { it.isNotBlank() }
