/*
 * Drives the guided practice trade as pure transitions over PracticeState: each function takes the
 * current state plus one input and returns the next state. The caller keeps the returned value and
 * feeds it back in. After start or resumeOrStart, progress comes from NEXT presses gated by
 * PracticeChecks, from ticket open and close events, and from lists of position ids. Position
 * reconciliation records a baseline of existing ids before the ticket, then tracks the first new
 * id until it disappears. activeHost only reads state and the mounted hosts to choose where the
 * guide anchors.
 */
package com.brinolix.client.feature.trade.tutorial

import java.math.BigDecimal

/**
 * The practice flow as a pure state machine: every transition is a function
 * of (state, event). Gate semantics are predicates over observed state
 * ([PracticeChecks]), never sticky flags: a gate re-closes when its condition
 * is false.
 */
object PracticeMachine {

    const val DEFAULT_SYMBOL = "EURUSD"

    /** Candidate symbols, most-preferred first. */
    val PREFERRED_SYMBOLS = listOf("EURUSD", "XAUUSD", "BTCUSD")

    /** The fixed practice volume (0.10 lots). */
    val PRACTICE_LOTS: BigDecimal = BigDecimal("0.10")

    /** Total number of steps. */
    val STEP_COUNT = PracticeStep.entries.size

    /**
     * Steps where every reported position id is added to the baseline, so positions the user
     * already had are never mistaken for the practice trade.
     */
    private val PRE_TICKET = setOf(
        PracticeStep.INTRO, PracticeStep.SELL_BUY, PracticeStep.SET_LOT,
    )
    /**
     * Steps where a position id outside the baseline is taken as the practice trade; OPEN_TICKET
     * is included so a fill reported early is still caught.
     */
    private val PLACING = setOf(
        PracticeStep.OPEN_TICKET, PracticeStep.SET_SL_TP, PracticeStep.PLACE,
    )
    /**
     * Used by resume and ticketClosed, which both send these steps back to OPEN_TICKET.
     */
    private val TICKET_STEPS = setOf(
        PracticeStep.SET_SL_TP, PracticeStep.PLACE,
    )
    /**
     * Steps where the tracked position's absence from the stream means it was closed.
     */
    private val OPEN = setOf(
        PracticeStep.WATCH_PNL, PracticeStep.CLOSE,
    )
    /**
     * Hosts accepted whatever symbol they show; every other host must match the session symbol.
     */
    private val ANY_SYMBOL_HOSTS = setOf(PracticeHost.SHELL, PracticeHost.TRADE)

    /** Begin from the intro with the upper-cased [symbol]. */
    fun start(state: PracticeState, symbol: String): PracticeState {
        // Upper-casing on entry keeps the stored symbol uniform; for example "eurusd" is stored as
        // "EURUSD". Later comparisons also ignore case.
        val sym = symbol.uppercase()
        // Clearing baseline and positionId stops a previous session's positions from leaking in;
        // completed is left as it was.
        return state.copy(running = true, step = PracticeStep.INTRO, symbol = sym, baseline = emptySet(), positionId = null, offered = true)
    }

    /** Resume a running tour, else start fresh with [symbol]. */
    fun resumeOrStart(state: PracticeState, symbol: String): PracticeState =
        if (state.running) resume(state) else start(state, symbol)

    /**
     * Resume the tour at its saved step, except that a ticket-phase step
     * (SET_SL_TP/PLACE) resumes at OPEN_TICKET.
     */
    fun resume(state: PracticeState): PracticeState {
        // The user has to reopen the ticket, and ticketOpened then returns to SET_SL_TP. Baseline
        // and positionId are kept.
        return if (state.step in TICKET_STEPS) state.copy(running = true, step = PracticeStep.OPEN_TICKET) else state.copy(running = true)
    }

    /** Skip: the session ends with "offered" set, completed unchanged. */
    fun skip(state: PracticeState): PracticeState =
        state.copy(running = false, step = state.step, symbol = state.symbol, baseline = state.baseline, positionId = state.positionId, offered = true)

    /** Finish: completed + offered; the session is closed. */
    fun finish(state: PracticeState): PracticeState =
        state.copy(running = false, step = PracticeStep.INTRO, symbol = state.symbol, baseline = emptySet(), positionId = null, offered = true, completed = true)

    /** The NEXT button's gate; steps driven by events rather than NEXT are always closed. */
    fun canNext(state: PracticeState, checks: PracticeChecks): Boolean = when (state.step) {
        // These steps have no condition; NEXT on DONE ends the session through finish.
        PracticeStep.INTRO, PracticeStep.SELL_BUY, PracticeStep.WATCH_PNL, PracticeStep.DONE -> true
        PracticeStep.SET_LOT -> lotsOk(checks)
        // The lot size is checked again here, so changing it away from 0.10 inside the ticket
        // closes this gate too.
        PracticeStep.SET_SL_TP -> lotsOk(checks) && checks.stopLoss && checks.takeProfit
        // These steps move only on ticketOpened or positions events.
        PracticeStep.OPEN_TICKET, PracticeStep.PLACE, PracticeStep.CLOSE -> false
    }

    /**
     * A missing lot value fails. compareTo ignores scale, so 0.1 and 0.100 both pass, while
     * BigDecimal.equals would reject them.
     */
    fun lotsOk(checks: PracticeChecks): Boolean {
        val lots = checks.lots ?: return false
        return lots.compareTo(PRACTICE_LOTS) == 0
    }

    /** Advance one step if [canNext]; from DONE this finishes. No-op otherwise. */
    fun next(state: PracticeState, checks: PracticeChecks): PracticeState {
        // When not running or gated, the same instance comes back unchanged; PLACE and CLOSE
        // always stop here because canNext is false for them.
        if (!state.running || !canNext(state, checks)) return state
        return when (state.step) {
            PracticeStep.INTRO -> state.copy(running = state.running, step = PracticeStep.SELL_BUY)
            PracticeStep.SELL_BUY -> state.copy(running = state.running, step = PracticeStep.SET_LOT)
            PracticeStep.SET_LOT -> state.copy(running = state.running, step = PracticeStep.OPEN_TICKET)
            PracticeStep.SET_SL_TP -> state.copy(running = state.running, step = PracticeStep.PLACE)
            PracticeStep.OPEN_TICKET, PracticeStep.PLACE -> state
            PracticeStep.WATCH_PNL -> state.copy(running = state.running, step = PracticeStep.CLOSE)
            PracticeStep.CLOSE -> state
            // finish resets the step to INTRO and marks the tour completed.
            PracticeStep.DONE -> finish(state)
        }
    }

    /** The ticket opened for the session's symbol → advance SELL_BUY/SET_LOT/OPEN_TICKET to SET_SL_TP. */
    fun ticketOpened(state: PracticeState, symbol: String?): PracticeState {
        // A null symbol never matches. Case is ignored, so "xauusd" matches a session on "XAUUSD".
        if (!state.running || !symbol.equals(state.symbol, ignoreCase = true)) return state
        // Opening the ticket on SELL_BUY or SET_LOT also jumps ahead; the lot size is then
        // enforced by the SET_SL_TP gate.
        return if (state.step == PracticeStep.SELL_BUY || state.step == PracticeStep.SET_LOT || state.step == PracticeStep.OPEN_TICKET) {
            state.copy(running = state.running, step = PracticeStep.SET_SL_TP)
        } else {
            state
        }
    }

    /** The ticket closed without a place → back to OPEN_TICKET. */
    fun ticketClosed(state: PracticeState): PracticeState {
        // Only SET_SL_TP and PLACE revert. Once a position is tracked, closing the ticket has no
        // effect.
        if (!state.running || state.step !in TICKET_STEPS) return state
        return state.copy(running = state.running, step = PracticeStep.OPEN_TICKET)
    }

    /**
     * Reconciliation of the positions stream:
     *  - pre-ticket steps: record [ids] into the baseline (existing positions
     *    are ignored thereafter)
     *  - placing steps: the earliest new id → WATCH_PNL with it tracked
     *  - open steps: the tracked position is missing → DONE
     */
    fun positions(state: PracticeState, ids: List<String>): PracticeState {
        if (!state.running) return state
        return when (state.step) {
            in PRE_TICKET -> {
                // This is a set union, so repeated ids across emissions collapse.
                val merged = state.baseline + ids
                // Returning the same instance when nothing new arrived keeps the output equal to
                // the input.
                if (merged == state.baseline) state else state.copy(running = state.running, step = state.step, symbol = state.symbol, baseline = merged, positionId = state.positionId)
            }
            in PLACING -> {
                // The first new id in list order wins. With baseline {a, b} and ids [a, c, d], c
                // is tracked.
                val opened = ids.firstOrNull { it !in state.baseline }
                if (opened == null) {
                    state
                } else {
                    state.copy(running = state.running, step = PracticeStep.WATCH_PNL, symbol = state.symbol, baseline = state.baseline, positionId = opened)
                }
            }
            in OPEN -> {
                val tracked = state.positionId
                // A missing tracked id ends the practice. With positionId c and ids [a, b], the
                // step becomes DONE.
                if (tracked != null && tracked in ids) state else state.copy(running = state.running, step = PracticeStep.DONE)
            }
            else -> state
        }
    }

    /**
     * Which host the guide anchors to on the current step, derived from the
     * mounted [hosts] and [demo] (null until the demo signal is known). Outside
     * demo mode this is always SHELL. While a position sheet is up, steps not
     * anchored to a shown host return null.
     */
    fun activeHost(state: PracticeState, hosts: List<PracticeHostEntry>, demo: Boolean?): PracticeHost? {
        if (!state.running) return null
        // Outside demo mode every step anchors to the shell; while demo is unknown, nothing is
        // anchored.
        if (demo == false) return PracticeHost.SHELL
        if (demo == null) return null
        // A position sheet of any symbol counts as open here.
        val sheetOpen = hosts.any { it.host == PracticeHost.POSITION }
        return when (state.step) {
            PracticeStep.INTRO, PracticeStep.DONE -> PracticeHost.SHELL
            PracticeStep.SELL_BUY, PracticeStep.SET_LOT, PracticeStep.OPEN_TICKET -> {
                // Falls back to SHELL when no chart for the session symbol is mounted.
                if (sheetOpen) null else if (activeHostShown(hosts, state, PracticeHost.CHART)) PracticeHost.CHART else PracticeHost.SHELL
            }
            PracticeStep.WATCH_PNL -> {
                if (sheetOpen) null
                else if (activeHostShown(hosts, state, PracticeHost.TRADE)) PracticeHost.TRADE
                else if (activeHostShown(hosts, state, PracticeHost.CHART)) PracticeHost.CHART else PracticeHost.SHELL
            }
            PracticeStep.SET_SL_TP, PracticeStep.PLACE -> {
                // The order ticket is checked before the sheet, so a matching ticket still anchors
                // even while a position sheet is up.
                if (activeHostShown(hosts, state, PracticeHost.ORDER)) PracticeHost.ORDER
                else if (sheetOpen) null else PracticeHost.SHELL
            }
            PracticeStep.CLOSE -> {
                // Only a sheet for the session symbol anchors CLOSE. A sheet for another symbol
                // returns null rather than falling through to TRADE or CHART.
                if (activeHostShown(hosts, state, PracticeHost.POSITION)) PracticeHost.POSITION
                else if (sheetOpen) null
                else if (activeHostShown(hosts, state, PracticeHost.TRADE)) PracticeHost.TRADE
                else if (activeHostShown(hosts, state, PracticeHost.CHART)) PracticeHost.CHART else PracticeHost.SHELL
            }
        }
    }

    // Whether [host] is mounted; hosts other than SHELL/TRADE must also show the session's symbol.
    private fun activeHostShown(
        hosts: List<PracticeHostEntry>,
        state: PracticeState,
        host: PracticeHost,
    ): Boolean = hosts.any { it.host == host && (host in ANY_SYMBOL_HOSTS || it.symbol.equals(state.symbol, ignoreCase = true)) }

    /** True on the steps that continue on the trade screen (WATCH_PNL, CLOSE). */
    fun continuesOnTrade(step: PracticeStep): Boolean = step == PracticeStep.WATCH_PNL || step == PracticeStep.CLOSE

    /** The 1-based step number for the progress header. */
    fun stepNumber(step: PracticeStep): Int = step.ordinal + 1
}
