/*
 * Tracks chart edits per overlay id through the phases CONFIRM, SENDING and APPLIED. propose files
 * a draft, send moves it to SENDING, applied marks it done, and drop or dropWaiting removes it. A
 * sending edit can't be replaced or re-sent, which keeps one request in flight per object.
 */
package com.brinolix.client.feature.trade.instrument.trading

import java.math.BigDecimal

/**
 * The in-flight chart edits, keyed by the overlay id they move.
 *
 * One object is one edit at a time: a new draft replaces the previous one
 * unless that one is already sending.
 */
internal class ChartEditBook {

    /**
     * Insertion-ordered, so all iterates in filing order; replacing an existing id keeps its
     * original position.
     */
    private val edits = linkedMapOf<String, ChartEdit>()

    /**
     * Returns the live map itself, so later changes to the book show through.
     */
    val all: Map<String, ChartEdit> get() = edits

    fun get(id: String): ChartEdit? = edits[id]

    /**
     * File (or replace) a draft for [change]. Returns false when the object is
     * already sending.
     */
    fun propose(change: ChartChange, base: BigDecimal?): Boolean {
        val id = ChartChanges.overlayId(change)
        if (edits[id]?.phase == EditPhase.SENDING) return false
        // A CONFIRM or APPLIED edit is overwritten, and its base is replaced too.
        edits[id] = ChartEdit(change, base, EditPhase.CONFIRM)
        return true
    }

    /** Move a confirmed draft to sending and hand back what to send, else null. */
    fun send(id: String): ChartEdit? {
        val draft = edits[id] ?: return null
        // Only a CONFIRM draft can be sent, so a repeat call returns null instead of sending
        // twice.
        if (draft.phase != EditPhase.CONFIRM) return null
        val sending = draft.copy(phase = EditPhase.SENDING)
        edits[id] = sending
        return sending
    }

    fun applied(id: String) {
        // Does nothing for an unknown id.
        edits[id]?.let { edits[id] = it.copy(phase = EditPhase.APPLIED) }
    }

    /** Drop the edit and hand back whatever it was. */
    fun drop(id: String): ChartEdit? = edits.remove(id)

    /** Clear a draft that is still waiting for confirmation. */
    fun dropWaiting(id: String): Boolean {
        // SENDING and APPLIED edits are left in place.
        if (edits[id]?.phase != EditPhase.CONFIRM) return false
        edits.remove(id)
        return true
    }

    fun isBusy(id: String): Boolean = edits[id]?.phase == EditPhase.SENDING
}
