/*
 * Turns a Place Order expiry choice into the instant sent as the order's expiration, or null for
 * good-till-cancelled, always computed in UTC from a caller-supplied now. The end-of-day case goes
 * through todayRollover, which picks the next 22:00 UTC and then applies the minimum-lifetime
 * floor. Custom instants are checked by isValidCustom against a window built from earliestCustom
 * and latestCustom, and choiceOf maps a stored expiry back to a choice.
 */
package com.brinolix.client.feature.trade.domain

import java.time.Duration
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneOffset

/**
 * Resolves the expiry options offered by the Place Order form into a concrete instant:
 *
 *  - **GTC** — no `expirationDate`; the order stays open until filled or cancelled.
 *  - **Today** — today's 22:00 UTC rollover if it is still ahead of `now`, otherwise
 *    the following day's 22:00 UTC.
 *  - **One week** — 7 calendar days from `now`.
 *  - **Custom** — an instant the caller supplies, constrained to a window.
 *
 * All computation is in UTC against an injected [now].
 *
 * ## Minimum order lifetime
 *
 * A rollover must leave **at least [MIN_LIFETIME] (5 minutes)** of life from the
 * queried [now]. When a rollover would land inside that floor it is pushed to the
 * next daily rollover, so an "End of day" order placed at 21:57 UTC expires the
 * *following* 22:00 UTC (24 h 3 min later), not the 22:00 UTC one minutes away.
 * Custom expiries are held to the same floor by [isValidCustom].
 */
object ExpiryRules {

    /** The daily rollover instant: 22:00 UTC ("good til end of day"). */
    val ROLLOVER_UTC: LocalTime = LocalTime.of(22, 0)

    /** Minimum 'good til' horizon from the queried `now`. */
    val MIN_LIFETIME: Duration = Duration.ofMinutes(5)

    /** Custom expiries are capped at one year out. */
    val MAX_LIFETIME: Duration = Duration.ofDays(365)

    /**
     * Seven fixed 24-hour days, so a one-week expiry keeps the same UTC clock time as now.
     */
    private val WEEK: Duration = Duration.ofDays(7)

    /** Resolve [choice] to the `expirationDate` to send, evaluated at [now]. */
    fun expiresAt(choice: ExpiryChoice, now: Instant): Instant? = when (choice) {
        // Null means no expiration date is sent at all.
        ExpiryChoice.GoodTillCancelled -> null
        ExpiryChoice.Today -> todayRollover(now)
        // Example: now 2024-03-04T10:15Z gives 2024-03-11T10:15Z.
        ExpiryChoice.OneWeek -> now.plus(WEEK)
        is ExpiryChoice.Custom -> choice.at
    }

    /**
     * The next end-of-day rollover instant strictly after [now], then pushed forward
     * until it leaves at least [MIN_LIFETIME] from [now] — so placing "End of day" at
     * 21:57 UTC expires the following 22:00 UTC rather than one already due.
     */
    fun todayRollover(now: Instant): Instant {
        // The date has to be taken in UTC, because a local zone could put now on a different
        // calendar day and shift the rollover by a day.
        val zdt = now.atOffset(ZoneOffset.UTC)
        val todayAtRollover = zdt.toLocalDate().atTime(ROLLOVER_UTC).toInstant(ZoneOffset.UTC)
        // Strictly after, so a now of exactly 22:00:00 counts as already passed.
        var rollover = if (todayAtRollover.isAfter(now)) {
            todayAtRollover // rolls over later today
        } else {
            todayAtRollover.plus(Duration.ofDays(1)) // already passed (or now) — next day
        }
        // Enforce the minimum-lifetime floor by pushing to the next daily rollover.
        if (Duration.between(now, rollover) < MIN_LIFETIME) {
            // Boundary: at 21:55 the gap is exactly 5 minutes, which is not less than
            // MIN_LIFETIME, so today's 22:00 stands. At 23:30 the first branch already gave
            // tomorrow's 22:00, 22.5 hours away, so this line does not run.
            rollover = rollover.plus(Duration.ofDays(1))
        }
        // The result is always strictly later than now and at most 24 hours plus MIN_LIFETIME
        // after it.
        return rollover
    }

    /** Earliest acceptable custom expiry: [MIN_LIFETIME] from [now]. */
    fun earliestCustom(now: Instant): Instant = now.plus(MIN_LIFETIME)

    /** Latest acceptable custom expiry: [MAX_LIFETIME] from [now]. */
    fun latestCustom(now: Instant): Instant = now.plus(MAX_LIFETIME)

    /** Whether [at] is a usable custom expiry relative to [now] (inside the window). */
    fun isValidCustom(at: Instant, now: Instant): Boolean =
        !at.isBefore(earliestCustom(now)) && !at.isAfter(latestCustom(now))

    /** Map an absolute date back to an expiry choice: none is GTC, any date is custom. */
    fun choiceOf(expiresAt: Instant?): ExpiryChoice =
        if (expiresAt == null) ExpiryChoice.GoodTillCancelled else ExpiryChoice.Custom(expiresAt)
}
