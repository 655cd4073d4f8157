package com.brinolix.client.feature.trade.journal

/**
 * One line in the operator's journal.
 */
data class JournalEntry(
    /** Epoch milliseconds, rendered in the viewer's zone when shown. */
    val timeMs: Long,
    val level: JournalLevel,
    /** Which outlet the line came from, carried as data rather than parsed out of the message. */
    val source: JournalSource,
    val message: String,
)
