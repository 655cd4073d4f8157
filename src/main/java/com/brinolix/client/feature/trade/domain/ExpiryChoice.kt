package com.brinolix.client.feature.trade.domain

import java.time.Instant

/** The expiry chosen for an order. */
sealed interface ExpiryChoice {
    /** Good till cancelled. */
    data object GoodTillCancelled : ExpiryChoice

    /** Expires today. */
    data object Today : ExpiryChoice

    /** Expires in one week. */
    data object OneWeek : ExpiryChoice

    /** A custom expiry instant [at]. */
    data class Custom(val at: Instant) : ExpiryChoice
}
