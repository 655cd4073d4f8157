/*
 * Compile-time default volume limits: maximum as a decimal string, two fraction digits.
 */
package com.brinolix.client.core.model

object DefaultTradeVolumeLimits {
    const val MAX = "1000"
    const val DECIMALS = 2
}
