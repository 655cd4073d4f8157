/*
 * Converts UTC epoch milliseconds to wall time in a chart display zone, in the same millisecond
 * layout that CivilTime reads. Fixed-offset zones cache their offset, so the per-bar calls made
 * while ranking ticks skip the rule lookup.
 */
package com.brinolix.client.core.chartmath.time

import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.zone.ZoneRules

/**
 * A chart display zone. For fixed-offset zones the offset is computed once at construction;
 * other zones look it up in their [ZoneRules] per query.
 */
class ChartZone(val zoneId: ZoneId) {

    private val rules = zoneId.rules
    /**
     * A fixed-offset zone has the same offset at every instant, so reading it at the epoch is
     * enough.
     */
    private val fixedOffsetMs: Long? =
        if (rules.isFixedOffset) rules.getOffset(Instant.EPOCH).totalSeconds * 1000L else null

    /** Offset (ms) of this zone from UTC at [utcMs]. */
    fun offsetMs(utcMs: Long): Long =
        fixedOffsetMs ?: (rules.getOffset(Instant.ofEpochMilli(utcMs)).totalSeconds * 1000L)

    /** The zone-local time, expressed in UTC ms-layout: `utcMs + offsetMs(utcMs)`. */
    fun local(utcMs: Long): Long = utcMs + offsetMs(utcMs)

    /**
     * Equality goes by zone id, so two separately built instances, such as repeated system()
     * results, compare equal.
     */
    override fun equals(other: Any?): Boolean =
        other is ChartZone && other.zoneId == zoneId

    override fun hashCode(): Int = zoneId.hashCode()

    override fun toString(): String = "ChartZone($zoneId)"

    companion object {
        /** Broker server time, fixed at UTC+2. */
        val BROKER: ChartZone = ChartZone(ZoneOffset.ofHours(2))
        val UTC: ChartZone = ChartZone(ZoneOffset.UTC)
        /** The device's default zone. */
        fun system(): ChartZone = ChartZone(ZoneId.systemDefault())
    }
}
