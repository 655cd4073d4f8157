/*
 * Decides from accumulated drag numbers whether a row swipe or the list scroll owns a gesture, and
 * whether a released row settles open. The caller calls intent again as deltas grow until it
 * returns something other than UNDECIDED. It then keeps the row offset in range with clamp and
 * calls settleOpen on release. No state is kept between calls.
 */
package com.brinolix.client.feature.trade.domain

import kotlin.math.abs

/**
 * The decision kernel for a row's swipe-to-reveal gesture, kept pixel-free so every branch is
 * unit-testable. The caller feeds it raw deltas, the scroll state and thresholds, then acts on what
 * comes back.
 */
object SwipeRevealRules {

    /**
     * How a drag is read:
     *
     * - [UNDECIDED] — not yet committed to either axis;
     * - [HORIZONTAL] — the row swipes;
     * - [VERTICAL] — the gesture belongs to the list's scroll.
     */
    enum class Intent { UNDECIDED, HORIZONTAL, VERTICAL }

    /** How many times one axis must exceed the other to dominate it. */
    const val DOMINANCE: Float = 2f

    /** How many touch slops a horizontal move must travel before it reads as [Intent.HORIZONTAL]. */
    const val HORIZONTAL_SLOP_FACTOR: Float = DOMINANCE

    /** Share of the reveal width past which a row settles open. */
    const val OPEN_SHARE: Float = 0.5f

    /**
     * Reads a gesture from its accumulated [dx], [dy], the platform [touchSlopPx], whether the list is
     * already scrolling ([listScrolling]) and whether the row is [open].
     *
     * A scrolling list keeps the gesture. A vertical move past slop that is not clearly horizontal is
     * vertical. A move towards the action (leftwards, or any way while open) is horizontal once it
     * passes the scaled slop and dominates the vertical move; otherwise it stays undecided.
     */
    fun intent(dx: Float, dy: Float, touchSlopPx: Float, listScrolling: Boolean, open: Boolean): Intent {
        // A list that is already scrolling wins before any delta is looked at.
        if (listScrolling) return Intent.VERTICAL
        val ax = abs(dx)
        val ay = abs(dy)
        // Example: with slop 8, dy 10 and dx 15, 10 > 8 and 20 > 15, so the result is VERTICAL.
        // With dx 25, 20 < 25, so the check falls through.
        if (ay > touchSlopPx && ay * DOMINANCE > ax) return Intent.VERTICAL
        val towardsAction = dx < 0f || open
        // Example: with slop 8, ax must be over 16 and at least twice ay. A drag of 9 to 16 pixels
        // stays UNDECIDED. A rightward drag on a closed row never becomes HORIZONTAL.
        return if (towardsAction && ax > touchSlopPx * HORIZONTAL_SLOP_FACTOR && ax >= DOMINANCE * ay) {
            Intent.HORIZONTAL
        } else {
            Intent.UNDECIDED
        }
    }

    /**
     * Clamps an accumulated horizontal drag to `[-revealPx, 0]`.
     */
    fun clamp(offsetPx: Float, revealPx: Float): Float = offsetPx.coerceIn(-revealPx, 0f)

    /**
     * Whether a row at [offsetPx] should settle open: the offset is negative, so it settles open once
     * `-offsetPx` reaches [OPEN_SHARE] of [revealPx]. A zero [revealPx] never settles open.
     */
    fun settleOpen(offsetPx: Float, revealPx: Float): Boolean = revealPx > 0f && -offsetPx >= OPEN_SHARE * revealPx
}
