package com.brinolix.client.feature.auth.gate

/**
 * Where startup stands before the gate renders.
 */
sealed interface Startup {
    /** Signals pending: the splash is shown. */
    data object Checking : Startup

    /** Startup settled: the session inputs shape the gate. */
    data object Ready : Startup

    /**
     * A mandatory update is required (offer [com.brinolix.client.core.update.UpdateOffer.Required]).
     */
    data object UpdateRequired : Startup
}
