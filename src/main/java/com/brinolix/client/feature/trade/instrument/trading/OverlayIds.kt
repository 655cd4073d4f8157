/*
 * Builds string ids for chart overlays from item ids with fixed prefixes and suffixes, and parses
 * them back to typed references by checking them against the known position and order ids.
 */
package com.brinolix.client.feature.trade.instrument.trading

/**
 * Kumpulan ID overlay pada chart. ID menyertakan id itemnya (posisi/order/alert/deal)
 * agar bisa ditelusuri balik.
 */
object OverlayIds {
    private const val SL = "#sl"
    private const val TP = "#tp"

    /**
     * Any kind other than STOP_LOSS gets the take-profit suffix.
     */
    fun level(objectId: String, kind: LevelKind): String =
        objectId + if (kind == LevelKind.STOP_LOSS) SL else TP

    fun alert(alertId: String): String = "alert:$alertId"

    fun marker(dealId: String): String = "deal:$dealId"

    /** Grup posisi — id memuat daftar id posisinya, dipisah koma. */
    fun group(positionIds: List<String>): String = "group:" + positionIds.joinToString(",")

    /**
     * Returns null for non-group ids; empty segments are dropped, so "group:a,,b" gives [a, b] and
     * "group:" gives an empty list.
     */
    fun groupMembers(id: String): List<String>? =
        if (id.startsWith("group:")) id.removePrefix("group:").split(',').filter { it.isNotEmpty() } else null

    /** Id garis individual sebuah posisi dalam grup. */
    fun groupMember(positionId: String): String = "$positionId#line"

    /** Telusuri id overlay kembali ke itemnya. [positionIds]/[orderIds] = id posisi/order yang dikenal. */
    fun parse(id: String, positionIds: Set<String>, orderIds: Set<String>): OverlayRef? {
        // Prefixes are checked before level suffixes, so "alert:x#sl" parses as an Alert with id
        // "x#sl".
        if (id.startsWith("alert:")) return OverlayRef.Alert(id.removePrefix("alert:"))
        if (id.startsWith("deal:")) return OverlayRef.Marker(id.removePrefix("deal:"))
        val kind = when {
            id.endsWith(SL) -> LevelKind.STOP_LOSS
            id.endsWith(TP) -> LevelKind.TAKE_PROFIT
            else -> null
        }
        // Both suffixes are three characters long, so "p1#sl" yields base "p1".
        val base = if (kind == null) id else id.dropLast(3)
        // Positions are matched first, so a base found in both sets resolves as a position.
        return when {
            base in positionIds -> if (kind == null) OverlayRef.Position(base)
                                   else OverlayRef.PositionLevel(base, kind)
            base in orderIds -> if (kind == null) OverlayRef.Order(base)
                                else OverlayRef.OrderLevel(base, kind)
            else -> null
        }
    }
}
