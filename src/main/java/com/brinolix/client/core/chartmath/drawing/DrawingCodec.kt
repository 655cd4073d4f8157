/*
 * Converts a symbol's drawing document to and from JSON and tolerates bad input when reading it.
 * Encoding runs through toJson; encode and byteSize build on it, and fits checks the record count
 * and the encoded size against fixed limits. Decoding parses text in decode, then fromJson reads
 * the drawings array one record at a time through decodeOrNull and keeps one drawing per id. It
 * collects tombstones with the same per-record leniency. Every path uses the one configured Json
 * instance, so writing and reading agree on unknown keys and omitted defaults.
 */
package com.brinolix.client.core.chartmath.drawing

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull

/**
 * JSON round-trip for [DrawingDocument].
 *
 * The codec is deliberately **lenient**: `ignoreUnknownKeys = true` means
 * extra fields never break the reader, and a single drawing that fails to
 * decode is skipped rather than sinking the whole document. A
 * wholesale-malformed document decodes to [EMPTY] instead of throwing.
 */
object DrawingCodec {

    private val json = Json {
        // Forward compatibility: unknown fields are ignored, not errors.
        ignoreUnknownKeys = true
        // The schema is emitted by [toJson] (defaulted), but dropping other
        // defaulted fields here keeps the blob minimal.
        encodeDefaults = false
    }

    /** The safe value for a never-saved or wholesale-unreadable document. */
    val EMPTY: DrawingDocument = DrawingDocument(drawings = emptyList())

    /**
     * Encodes [document] to a JSON object. The top-level `schema` tag is
     * always present, so the wire form is self-describing.
     */
    fun toJson(document: DrawingDocument): JsonObject =
        (json.encodeToJsonElement(DrawingDocument.serializer(), document) as JsonObject)
            .let { obj ->
                // A defaulted schema is dropped by `encodeDefaults = false`;
                // put it back, leading the other fields.
                if (obj.containsKey(SCHEMA)) {
                    // With encodeDefaults off, schema is emitted only when it differs from the
                    // default, so a schema of 2 already appears and the object is returned
                    // unchanged.
                    obj
                } else {
                    // buildJsonObject keeps insertion order, so schema 1 gives
                    // {"schema":1,"drawings":[...]} with schema first; an empty deleted list stays
                    // omitted.
                    buildJsonObject {
                        put(SCHEMA, JsonPrimitive(document.schema))
                        obj.forEach { (k, v) -> put(k, v) }
                    }
                }
            }

    /** [toJson] as a compact string. */
    fun encode(document: DrawingDocument): String = toJson(document).toString()

    /** The UTF-8 byte length of [encode]`(document)`. */
    fun byteSize(document: DrawingDocument): Int =
        encode(document).encodeToByteArray().size

    /**
     * Whether [document] is inside the budget: at most 200 records and
     * [byteSize] ≤ 65536 bytes.
     */
    fun fits(document: DrawingDocument): Boolean =
        document.drawings.size <= 200 &&
            byteSize(document) <= 65536

    /**
     * Decodes a JSON string. Never throws on malformed JSON: an unparseable
     * string yields [EMPTY]; individual malformed drawings within a
     * well-formed document are skipped.
     */
    fun decode(text: String): DrawingDocument = try {
        // fromJson returns EMPTY for a non-object and catches record-level failures itself, so
        // only a parse failure reaches this catch.
        fromJson(json.parseToJsonElement(text))
    } catch (_: SerializationException) {
        EMPTY
    }

    /** Decodes an already-parsed JSON element (see [decode]). */
    fun fromJson(element: JsonElement): DrawingDocument {
        // A well-formed but non-object top level, such as "[]" or "3", also yields EMPTY.
        val obj = element as? JsonObject ?: return EMPTY
        // A missing or non-integer schema reads as 1, and a value such as 0 or -3 is raised to 1
        // when the result is built.
        val schema = (obj[SCHEMA] as? JsonPrimitive)?.intOrNull ?: 1

        // Decode drawings leniently, one at a time, then apply the two
        // rules: drop malformed records, and resolve duplicate ids by
        // last-write-wins on updated_at.
        val decoded = mutableListOf<Drawing>()   // insertion-ordered
        // Maps each id to its slot in decoded, so a later duplicate replaces the drawing in place
        // and the list keeps first-seen order.
        val indexById = HashMap<String, Int>()
        (obj[DRAWINGS] as? JsonArray)?.forEach { el ->
            val drawing = decodeOrNull(el, Drawing.serializer()) ?: return@forEach
            if (!DrawingSpec.isWellFormed(drawing)) return@forEach
            // Normalize any stored label before it is used.
            val d = drawing.text
                ?.let { drawing.copy(text = DrawingSpec.normalizeText(it)) }
                ?: drawing
            val existing = indexById[d.id]
            if (existing == null) {
                indexById[d.id] = decoded.size
                decoded.add(d)
            } else if (d.updatedAt > decoded[existing].updatedAt) {
                // For ids a (updatedAt 5), b, a (updatedAt 9), the result is [a@9, b]. With equal
                // updatedAt the earlier record stays, because the comparison is strict.
                decoded[existing] = d
            }
        }

        // Tombstones get the same per-record skipping, but no well-formedness check and no merging
        // by id.
        val tombstones = (obj[DELETED] as? JsonArray)
            ?.mapNotNull { decodeOrNull(it, Tombstone.serializer()) }
            ?: emptyList()

        return DrawingDocument(
            schema = schema.coerceAtLeast(1),
            drawings = decoded,
            deleted = tombstones,
        )
    }

    /**
     * Returns null instead of throwing, so a bad record drops only itself and the rest of the
     * array is still read.
     */
    private fun <T> decodeOrNull(
        element: JsonElement,
        deserializer: KSerializer<T>,
    ): T? = try {
        json.decodeFromJsonElement(deserializer, element)
    } catch (_: SerializationException) {
        null
    } catch (_: IllegalArgumentException) {
        // Treated like a decoding failure: this record is invalid.
        null
    }

    private const val SCHEMA = "schema"
    private const val DRAWINGS = "drawings"
    private const val DELETED = "deleted"
}
