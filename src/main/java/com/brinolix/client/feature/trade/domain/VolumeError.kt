/*
 * Enumerates volume validation failures as plain constants without fields or behavior.
 */
package com.brinolix.client.feature.trade.domain

enum class VolumeError {
    INVALID,
    BELOW_MIN,
    ABOVE_MAX,
    NOT_A_STEP,
    REMAINDER_BELOW_MIN,
}
