/*
 * Writes PosTenderType as a plain string and reads it through fromStoredValue. Encoding writes the
 * constant name, so an input of "mpesa" decodes to MOBILE_MONEY and re-encodes as "MOBILE_MONEY".
 */
package com.garleza.pos.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object PosTenderTypeSerializer : KSerializer<PosTenderType> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("PosTenderType", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): PosTenderType =
        try {
            PosTenderType.fromStoredValue(decoder.decodeString())
        } catch (error: IllegalArgumentException) {
            throw SerializationException("Unsupported POS tender category")
        }

    override fun serialize(encoder: Encoder, value: PosTenderType) {
        encoder.encodeString(value.name)
    }
}
