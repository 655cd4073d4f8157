/*
 * Defines a sealed, serializable wrapper that lets update payloads tell an untouched field apart
 * from one set to a value or to null. Keep is a single object that can serve as a Patch of any T,
 * because Patch is covariant and Keep extends Patch<Nothing>. Set carries the value. Encoding goes
 * through PatchSerializer, so a Keep default is left out of the output only when the Json instance
 * omits defaults.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * A three-state model for optional fields in an UPDATE payload.
 *
 * [Patch] gives every optional field a distinct wire representation:
 *   - [Keep] → the field is not written at all (it must be the property default).
 *   - [Set]`(value)` → the field is written with `value`, even when it's `null`.
 *
 * @param T the Kotlin type of the wrapped value. For nullable fields use
 *          `Patch<T?>`: `Set(null)` writes an explicit null.
 */
@Serializable(with = PatchSerializer::class)
sealed interface Patch<out T> {

    /**
     * The field should NOT appear in the encoded output. Intended as the
     * property's default state.
     */
    data object Keep : Patch<Nothing>

    /**
     * The field MUST appear in the encoded output with the given [value].
     *
     * For nullable properties use `Patch<T?>`:
     *   - `Set("New value")` → the property is written as "New value"
     *   - `Set(null)`        → the property is written as null
     */
    data class Set<out T>(val value: T) : Patch<T>

    /**
     * Holds `serializer(typeSerial0)`, which the serialization plugin generates from
     * `@Serializable(with = PatchSerializer::class)`: it builds a new [PatchSerializer] around the
     * given element serializer on every call, delegating the [Set] value to it. For Patch<T?> the
     * element serializer must be nullable so that Set(null) can encode. [Keep] is only omitted
     * when `encodeDefaults = false` is used in the [kotlinx.serialization.json.Json]
     * configuration and `Patch.Keep` is the property's default.
     */
    companion object
}
