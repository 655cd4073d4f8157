/*
 * Describes one percent-of-volume close option, usable only when a volume was resolved and no
 * disabling reason was set.
 */
package com.brinolix.client.feature.trade.domain

import java.math.BigDecimal

/** One close volume preset: percent, the resolved volume (if any), and the
 *  reason it is disabled (if any). */
data class ClosePreset(
    val percent: Int,
    val volume: BigDecimal?,
    val disabledReason: VolumeError?,
) {
    val enabled: Boolean get() = volume != null && disabledReason == null
}
