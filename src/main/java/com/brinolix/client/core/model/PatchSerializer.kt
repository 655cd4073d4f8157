/*
 * Encodes a Patch as the bare wrapped value with no wrapper object, and decodes any present value
 * back into Set.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * [KSerializer] for [Patch].
 *
 * Delegates [Patch.Set] values to the wrapped [valueSerializer] (which controls
 * how T is serialized, including null). [Patch.Keep] is the property's declared
 * default — it relies on `encodeDefaults = false` in the
 * [kotlinx.serialization.json.Json] config to be omitted; encoding it directly fails.
 *
 * On deserialization a present key always means [Patch.Set].
 */
class PatchSerializer<T>(
    private val valueSerializer: KSerializer<T>,
) : KSerializer<Patch<T>> {

    /**
     * Reusing the inner descriptor makes a Patch field look like a plain T field in the schema, so
     * its nullability and kind come from valueSerializer.
     */
    override val descriptor: SerialDescriptor = valueSerializer.descriptor

    /**
     * Example: Set("abc") with String.serializer() writes "abc"; Set(null) with a nullable String
     * serializer writes null.
     */
    override fun serialize(encoder: Encoder, value: Patch<T>) {
        // The when lists both subtypes of the sealed interface, so any new Patch subtype needs a
        // branch here.
        when (value) {
            // Keep must never reach the encoder; encodeDefaults=false is expected
            // to omit the field entirely.
            Patch.Keep -> throw SerializationException(
                "Patch.Keep must be the property default so that it is omitted (encodeDefaults = false)"
            )
            // Encode the inner value directly with the wrapped serializer.
            is Patch.Set -> encoder.encodeSerializableValue(valueSerializer, value.value)
        }
    }

    /**
     * Deserialization always yields [Patch.Set]: a present key means the field
     * carries a value (including null).
     */
    override fun deserialize(decoder: Decoder): Patch<T> =
        Patch.Set(decoder.decodeSerializableValue(valueSerializer))
}
