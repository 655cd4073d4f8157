/*
 * Merges two drawing documents by collapsing tombstones per id, keeping one version per drawing,
 * dropping deleted ones, then pruning old tombstones.
 */
package com.brinolix.client.core.chartmath.drawing

/**
 * Merge: union of both sides' drawings by id (newer `updatedAt`
 * wins), backed by tombstones — a delete only propagates while the drawing
 * hasn't changed *after* the delete. Tombstones expire after 30 days.
 */
fun DrawingDocument.merge(other: DrawingDocument, nowMs: Long): DrawingDocument {
    // Several deletes of one id collapse to the latest delete time.
    val tombstones = LinkedHashMap<String, Long>()
    (deleted + other.deleted).forEach { t ->
        tombstones[t.id] = maxOf(tombstones[t.id] ?: Long.MIN_VALUE, t.at)
    }

    val byId = LinkedHashMap<String, Drawing>()
    for (d in drawings + other.drawings) {
        val current = byId[d.id]
        // Strict > means ties keep the receiver's copy, since its drawings come first.
        if (current == null || d.updatedAt > current.updatedAt) byId[d.id] = d
    }

    val merged = byId.values.mapNotNull { d ->
        val deletedAt = tombstones[d.id]
        when {
            deletedAt == null -> d
            // Equal times count as deleted: a drawing with updatedAt 500 and a delete at 500 is
            // dropped.
            deletedAt >= d.updatedAt -> null // delete newer than the edits
            else -> { tombstones.remove(d.id); d } // edited after delete → wins
        }
    }

    val thirtyDaysMs = 30L * 24 * 60 * 60 * 1000
    // Tombstones removed above are not kept.
    val kept = tombstones
        .filter { (_, at) -> at >= nowMs - thirtyDaysMs }
        .map { (id, at) -> Tombstone(id, at) }

    return DrawingDocument(maxOf(schema, other.schema), merged, kept)
}
