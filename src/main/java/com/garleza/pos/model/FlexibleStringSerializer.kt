package com.garleza.pos.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * Codes and fiscal numbers may arrive as a JSON string or a bare number; a number keeps its literal
 * text, so 1234 decodes to "1234". Encodes as a JSON string.
 */
object FlexibleStringSerializer : KSerializer<String> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("com.garleza.pos.model.FlexibleString", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): String = decoder.decodeFlexibleText()

    override fun serialize(encoder: Encoder, value: String) {
        encoder.encodeString(value)
    }
}

/**
 * The literal text of a JSON string or number. Objects, arrays and null are refused. Other formats
 * fall back to a plain string.
 */
internal fun Decoder.decodeFlexibleText(): String {
    if (this !is JsonDecoder) return decodeString()
    val element = decodeJsonElement()
    if (element !is JsonPrimitive || element is JsonNull) {
        throw SerializationException("Expected a number or a string but found $element")
    }
    return element.content
}
