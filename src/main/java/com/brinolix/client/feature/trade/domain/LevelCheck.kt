/*
 * Results a level's text check can produce: Valid, or one failure reason; OutOfBounds and
 * TooPrecise carry their limit so a message can show it.
 */
package com.brinolix.client.feature.trade.domain

/** The outcome of validating one protection level's raw text. */
sealed interface LevelCheck {
    /** The level is valid. */
    data object Valid : LevelCheck

    data object NoReference : LevelCheck

    data object NotANumber : LevelCheck

    /** Outside the allowed bounds, which it carries. */
    data class OutOfBounds(
        val bounds: PriceBounds,
    ) : LevelCheck

    /** More decimal places than allowed; carries the allowed digits. */
    data class TooPrecise(
        val digits: Int,
    ) : LevelCheck
}
