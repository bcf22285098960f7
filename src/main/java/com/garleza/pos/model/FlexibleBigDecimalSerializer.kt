package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Money may arrive as a JSON number (12.50) or a string ("12.50"). The number's literal text is
 * parsed, never a double, so the scale and every digit are kept. Encodes as a plain-notation string,
 * e.g. "12.50".
 */
object FlexibleBigDecimalSerializer : KSerializer<BigDecimal> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("com.garleza.pos.model.FlexibleBigDecimal", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): BigDecimal = parseAmount(decoder.decodeFlexibleText())

    override fun serialize(encoder: Encoder, value: BigDecimal) {
        encoder.encodeString(value.toPlainString())
    }

    internal fun parseAmount(text: String): BigDecimal =
        text.trim().toBigDecimalOrNull() ?: throw SerializationException("Expected an amount but found '$text'")
}
