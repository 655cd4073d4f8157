/*
 * Validates raw instrument-detail fields into a rules snapshot and returns null when the volume
 * rules or the point size are unusable. minDistance is derived at construction through StopsRules,
 * so it always matches pointSize and stopsLevelPoints.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.InstrumentDetailDto
import java.math.BigDecimal

/**
 * Snapshot of an instrument's execution rules.
 *
 * - [digits]/[pointSize] — price precision and point size (from [InstrumentDetailDto]).
 * - [pipSize] falls back to [pointSize] when unset or not positive. [stopsLevelPoints] is the broker's
 *   stop level in points.
 * - [volume] — the tradeable-volume rules (see [VolumeRules]).
 */
data class InstrumentRules(
    val digits: Int,
    val pointSize: BigDecimal,
    /** Pip size. */
    val pipSize: BigDecimal,
    /** Broker stop level, in points. See [StopsRules]. */
    val stopsLevelPoints: Int,
    val volume: VolumeRules,
) {
    /** Minimum price distance derived from [pointSize] and [stopsLevelPoints]. */
    val minDistance: BigDecimal = StopsRules.distance(pointSize, stopsLevelPoints)

    companion object {
        /** Builds the rules from the instrument-detail fields, or null when they are absent or not positive. */
        fun of(detail: InstrumentDetailDto): InstrumentRules? {
            // Volume rules are built first; any failure there makes the whole result null.
            val volume = VolumeRules.of(detail.minVolume, detail.maxVolume, detail.volumeStep) ?: return null
            // Point size must parse and be positive, otherwise there are no rules.
            val point = detail.pointSize.toDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return null
            // A missing or non-positive pip size falls back to point instead of rejecting the
            // instrument.
            val pip = detail.pipSize.toDecimalOrNull()?.takeIf { it.signum() > 0 } ?: point
            // Digits and stop level are taken from the detail as given.
            return InstrumentRules(detail.digits, point, pip, detail.stopsLevelPoints, volume)
        }
    }
}
