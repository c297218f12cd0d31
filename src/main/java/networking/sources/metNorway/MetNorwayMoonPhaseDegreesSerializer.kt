package networking.sources.metNorway

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull

/**
 * The moon phase in degrees (0 new, 180 full). It arrives as a plain number, or as an object whose
 * "value" holds the number; it is written back as a plain number.
 */
object MetNorwayMoonPhaseDegreesSerializer : KSerializer<Double> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("MetNorwayMoonPhaseDegrees", PrimitiveKind.DOUBLE)

    override fun deserialize(decoder: Decoder): Double {
        if (decoder !is JsonDecoder) return decoder.decodeDouble()
        val element = decoder.decodeJsonElement()
        val primitive = when (element) {
            is JsonPrimitive -> element
            is JsonObject -> element["value"] as? JsonPrimitive
            else -> null
        }
        return primitive?.doubleOrNull ?: throw SerializationException("Moon phase is not a number: $element")
    }

    override fun serialize(encoder: Encoder, value: Double) = encoder.encodeDouble(value)
}
