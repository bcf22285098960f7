/*
 * Decodes optional money amounts by reading the whole JSON element, so null, blank strings,
 * numbers and numeric strings can be told apart before any parsing. Every non-blank value is
 * handed on to FlexibleBigDecimalSerializer, so both serializers share one parse and encode path.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * FlexibleBigDecimalSerializer for optional amounts: JSON null and a blank string decode to null
 * (no value, not zero); a number or a numeric string decodes as in FlexibleBigDecimalSerializer.
 */
@OptIn(ExperimentalSerializationApi::class)
object FlexibleNullableBigDecimalSerializer : KSerializer<BigDecimal?> {
    override val descriptor: SerialDescriptor = FlexibleBigDecimalSerializer.descriptor.nullable

    override fun deserialize(decoder: Decoder): BigDecimal? {
        if (decoder !is JsonDecoder) {
            // For formats other than JSON, the not-null mark decides between the plain amount
            // serializer and an explicit null read.
            return if (decoder.decodeNotNullMark()) FlexibleBigDecimalSerializer.deserialize(decoder) else decoder.decodeNull()
        }
        val element = decoder.decodeJsonElement()
        if (element is JsonNull) return null
        // Objects and arrays are refused rather than being turned into text.
        if (element !is JsonPrimitive) throw SerializationException("Expected an amount but found $element")
        // content is the literal text of either a string or a number, so "12.50" and 12.50 both
        // reach parseAmount, while "" or "   " become null and are never parsed.
        return element.content.takeIf(String::isNotBlank)?.let(FlexibleBigDecimalSerializer::parseAmount)
    }

    override fun serialize(encoder: Encoder, value: BigDecimal?) {
        if (value == null) encoder.encodeNull() else FlexibleBigDecimalSerializer.serialize(encoder, value)
    }
}
