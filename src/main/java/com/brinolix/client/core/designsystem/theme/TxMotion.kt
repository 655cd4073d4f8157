/*
 * Integer motion timing constants, increasing from INSTANT at 80 to FLASH at 600.
 */
package com.brinolix.client.core.designsystem.theme

object TxMotion {
    const val INSTANT = 80
    const val FAST = 150
    const val BASE = 220
    const val SLOW = 320
    const val FLASH = 600
}
