/*
 * Three-way merges layouts by encoding base, local and server with ChartLayoutCodec, combining the
 * JSON objects field by field, and decoding the result. mergeObjects walks the union of keys and
 * hands each one to a decision function. Most fields use pick, paneWeights and display recurse one
 * level, and indicators go through mergeIndicators, which indexes arrays by id through byId. A
 * change means the encoded JsonElement differs from the base's.
 */
package com.brinolix.client.feature.trade.data

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Merges the **local** and **server** copies of a layout against their common ancestor, the **base**.
 *
 * Per field: if local changed it, local wins; else the server's value is adopted (equal to the base when
 * the server did not change it either). This stops a save on one device from silently reverting a change made
 * on another — e.g. indicators edited locally are not erased by a server copy that was fetched earlier but
 * still carries the original indicator list.
 *
 * Indicators are merged per id: *local-changed > server-added > base*. Favorite timeframes and scalar
 * fields use the same compare directly.
 *
 * Operates on the codec's [JsonElement] representation so the merge is type-agnostic.
 */
object ChartLayoutMerge {

    /** Merge [local] and [server] against the [base] they both diverge from. */
    fun merge(base: ChartLayoutData, local: ChartLayoutData, server: ChartLayoutData): ChartLayoutData {
        // For a scalar, take volumeMaLength with base 20: local 20 and server 50 give 50, while
        // local 30 and server 50 give 30, dropping the server's edit.
        val merged = mergeObjects(
            ChartLayoutCodec.encode(base),
            ChartLayoutCodec.encode(local),
            ChartLayoutCodec.encode(server),
        ) { key, b, l, s ->
            when (key) {
                "indicators" -> mergeIndicators(b as? JsonArray, l as? JsonArray, s as? JsonArray)
                // Objects keyed by inner ids — merged entry by entry so a per-entry local change isn't lost
                // whole-object when the server also touched a different entry.
                "paneWeights", "display" -> mergeObjects(
                    b as? JsonObject, l as? JsonObject, s as? JsonObject,
                    elseBranch = { _, bb, ll, ss -> pick(bb, ll, ss) },
                )
                else -> pick(b, l, s)
            }
        }
        return ChartLayoutCodec.decode(merged)
    }

    /** local-changed wins, else take the server's value. */
    private fun pick(base: JsonElement?, local: JsonElement?, server: JsonElement?): JsonElement? =
        if (local != base) local else server

    /** Merge object fields key by key, deciding each through [elseBranch]; a `null` result drops the key. */
    private fun mergeObjects(
        base: JsonObject?,
        local: JsonObject?,
        server: JsonObject?,
        elseBranch: (String, JsonElement?, JsonElement?, JsonElement?) -> JsonElement?,
    ): JsonObject {
        // The key order is server keys, then keys only local has, then keys only base has. The set
        // removes duplicates, so each key is decided once.
        val keys = linkedSetOf<String>().apply {
            server?.keys?.let(::addAll)
            local?.keys?.let(::addAll)
            base?.keys?.let(::addAll)
        }
        val out = LinkedHashMap<String, JsonElement>()
        for (key in keys) {
            val b = base?.get(key); val l = local?.get(key); val s = server?.get(key)
            // A null decision omits the key. pick gives null when local deleted a key the base
            // had, or when local left it unchanged and the server deleted it.
            elseBranch(key, b, l, s)?.let { out[key] = it }
        }
        return JsonObject(out)
    }

    /** Indicators merged per id: local-changed > server-added > base. */
    private fun mergeIndicators(base: JsonArray?, local: JsonArray?, server: JsonArray?): JsonArray {
        val b = byId(base); val l = byId(local); val s = byId(server)
        val out = ArrayList<JsonElement>()
        // The first pass follows the server's order, so surviving server entries keep their
        // positions.
        for ((id, sv) in s) {
            val lv = l[id]; val bv = b[id]
            when {
                // Local differs from the base, either changed or newly added, so the local object
                // replaces the server's.
                lv != null && lv != bv -> out.add(lv)                        // local-changed / local-added
                // Local deleted the indicator, and the deletion stands unless the server changed
                // it since the base. The else branch covers ids new on the server and ones local
                // left unchanged.
                lv == null && bv != null -> if (sv != bv) out.add(sv)        // server-changed an indicator local removed
                else -> out.add(sv)                                          // server-added or unchanged
            }
        }
        // Indicators local added or changed but the server doesn't have → include. (One the local user
        // left unchanged while the server removed it stays removed.)
        for ((id, lv) in l) {
            // The second pass appends, in local order, ids the server lacks. Such an id is kept if
            // it is new locally or changed since the base, and dropped if it is unchanged, since
            // the server deleted it. Ids present only in the base never reach the output.
            if (id !in s && (b[id] == null || lv != b[id])) out.add(lv)
        }
        return JsonArray(out)
    }

    /** Indicator objects keyed by their string `id`; on duplicate ids the first entry is kept. */
    private fun byId(array: JsonArray?): LinkedHashMap<String, JsonElement> {
        val map = LinkedHashMap<String, JsonElement>()
        // Elements that are not objects or lack a string id are skipped, so they never appear in
        // the merged array.
        array?.forEach { el -> (el as? JsonObject)?.get("id")?.let { (it as? JsonPrimitive)?.takeIf { p -> p.isString }?.content }?.let { id -> if (id !in map) map[id] = el } }
        return map
    }
}
