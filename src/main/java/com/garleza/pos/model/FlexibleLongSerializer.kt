package com.garleza.pos.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Ids and counts may arrive as a JSON number (42) or a string ("42"); both decode to 42. Encodes as
 * a JSON number. Nullable properties get null handling from the serialization plugin.
 */
object FlexibleLongSerializer : KSerializer<Long> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("com.garleza.pos.model.FlexibleLong", PrimitiveKind.LONG)

    override fun deserialize(decoder: Decoder): Long {
        val text = decoder.decodeFlexibleText()
        return text.trim().toLongOrNull() ?: throw SerializationException("Expected a whole number but found '$text'")
    }

    override fun serialize(encoder: Encoder, value: Long) {
        encoder.encodeLong(value)
    }
}
