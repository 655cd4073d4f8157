/*
 * A time window test: an instant equal to from is inside, one equal to to is not.
 */
package com.brinolix.client.feature.discover.domain

import java.time.Instant

/** Half-open `[from, to)` window. */
data class TimeRange(val from: Instant, val to: Instant) {
    fun contains(instant: Instant): Boolean =
        !instant.isBefore(from) && instant.isBefore(to)
}
