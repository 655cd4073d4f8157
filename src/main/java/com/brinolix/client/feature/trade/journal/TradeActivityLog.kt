/*
 * The one door into the trade journal for everything that happens while trading. The repositories
 * hand it the events JournalMessages builds from requests, answers and account-stream payloads;
 * install, run once from the application, follows the realtime connection and journals its state
 * changes. Each recorded event is written to the TradeJournal, and its sound is played and its
 * haptic cue given. An event whose dedupe key was already seen (a fill reported both by the answer
 * and by the stream) is recorded once.
 */
package com.brinolix.client.feature.trade.journal

import com.brinolix.client.core.model.ws.WsEventPayload
import com.brinolix.client.core.network.ws.RealtimeClient
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Records trading activity in the [TradeJournal] with its sound and vibration.
 */
@Singleton
class TradeActivityLog @Inject constructor(
    private val journal: TradeJournal,
    private val sounds: OrderSounds,
    private val vibration: FeedbackVibration,
    private val realtimeClient: RealtimeClient,
    private val scope: CoroutineScope,
) {

    /** Dedupe keys already recorded, oldest first; bounded by [KEYS_KEPT]. */
    private val seenKeys = LinkedHashSet<String>()

    private val installed = AtomicBoolean(false)

    /** Starts journaling the realtime connection's state changes. Later calls do nothing. */
    fun install() {
        if (!installed.compareAndSet(false, true)) return
        scope.launch {
            var memory = JournalMessages.ConnectionMemory()
            realtimeClient.state.collect { state ->
                val (next, event) = JournalMessages.connection(memory, state)
                memory = next
                event?.let(::record)
            }
        }
    }

    /** Journals one account-stream payload (fills, closes, margin call, stop out). */
    fun accountEvent(payload: WsEventPayload) {
        record(JournalMessages.accountEvent(payload))
    }

    /** Records each of [events] in order. */
    fun record(events: List<JournalEvent>) {
        events.forEach(::record)
    }

    /** Records [event] unless its dedupe key was already recorded, then plays its sound and cue. */
    fun record(event: JournalEvent) {
        event.dedupeKey?.let { key ->
            synchronized(seenKeys) {
                if (!seenKeys.add(key)) return
                if (seenKeys.size > KEYS_KEPT) seenKeys.remove(seenKeys.first())
            }
        }
        journal.log(event.level, event.source, event.message)
        val sound = event.sound ?: return
        sounds.play(sound)
        feedbackOf(sound)?.let(vibration::vibrate)
    }

    /** The haptic cue that goes with [sound]; connection and notice sounds have none. */
    private fun feedbackOf(sound: OrderSound): FeedbackKind? = when (sound) {
        OrderSound.FILL -> FeedbackKind.ORDER
        OrderSound.CLOSE, OrderSound.STOPS -> FeedbackKind.CLOSE
        OrderSound.REJECT -> FeedbackKind.REJECT
        OrderSound.ALERT -> FeedbackKind.ALERT
        OrderSound.FUNDS, OrderSound.NOTICE, OrderSound.DISCONNECT, OrderSound.CONNECT -> null
    }

    private companion object {
        const val KEYS_KEPT = 256
    }
}
