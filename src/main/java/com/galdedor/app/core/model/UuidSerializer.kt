/*
 * Writes UUIDs as their string form and reads back only strings that round-trip to the same
 * canonical text, ignoring case. Any parse or canonicality failure becomes a
 * SerializationException with a message that omits the input.
 */
package com.galdedor.app.core.model

import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object UuidSerializer : KSerializer<UUID> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        serialName = "java.util.UUID",
        kind = PrimitiveKind.STRING,
    )

    override fun serialize(
        encoder: Encoder,
        value: UUID,
    ) = encoder.encodeString(value.toString())

    override fun deserialize(decoder: Decoder): UUID =
        try {
            val encoded = decoder.decodeString()
            val parsed = UUID.fromString(encoded)
            // UUID.fromString accepts unpadded forms such as "1-2-3-4-5", which prints back as
            // "00000001-0002-0003-0004-000000000005"; this check rejects those but accepts
            // upper-case hex.
            require(parsed.toString().equals(encoded, ignoreCase = true)) {
                "Non-canonical UUID"
            }
            parsed
        } catch (exception: IllegalArgumentException) {
            throw SerializationException("Invalid UUID")
        }
}
