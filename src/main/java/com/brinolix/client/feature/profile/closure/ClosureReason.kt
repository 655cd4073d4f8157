/*
 * Fixed set of closure reasons the user picks from on the form.
 */
package com.brinolix.client.feature.profile.closure

/**
 * Причины закрытия счёта ([name] уходит в API как есть).
 */
enum class ClosureReason {
    FEES,
    MISSING_FEATURES,
    APP_PROBLEMS,
    OTHER_BROKER,
    STOP_TRADING,
    OTHER
}
