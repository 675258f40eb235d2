/*
 * Serializes GamParameters for kotlinx.serialization, with two optional nullable Boolean elements
 * stored under the short names "a" (nonPersonalizedAds) and "b" (childDirected). Decoding records
 * which elements were present in a bit mask, which goes to the GamParameters constructor together
 * with the values. Encoding leaves out an element whose value is false unless the format asks for
 * defaults to be encoded. The file-level suppressions allow use of the internal
 * generated-serializer classes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object GamParametersSerializer : GeneratedSerializer<GamParameters> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "tech.jalvalor.core_sdk.core.GamParameters",
            this,
            2
        ).apply {
            // Passing true marks the element optional, so input without "a" is accepted and leaves
            // it null.
            addElement("a", true)
            addElement("b", true)
        }

    /**
     * The order must match the descriptor indices: element 0 first, then element 1.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            Boolean.serializer().nullable,
            Boolean.serializer().nullable
        )
    }

    override fun deserialize(decoder: Decoder): GamParameters {
        val dec = decoder.beginStructure(descriptor)
        var a: Boolean? = null
        var b: Boolean? = null
        // Bit mask of the elements that were present in the input
        var seen = 0
        // In sequential mode the format supplies every element in order, so both are read and the
        // mask is set to 3 (bits 1 and 2).
        if (dec.decodeSequentially()) {
            a = dec.decodeNullableSerializableElement(descriptor, 0, Boolean.serializer(), null)
            b = dec.decodeNullableSerializableElement(descriptor, 1, Boolean.serializer(), null)
            seen = 3
        } else {
            var cont = true
            while (cont) {
                // For example, input {"b":true} gives index 1 and then DECODE_DONE, which results
                // in a=null, b=true and seen=2.
                val index = dec.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> cont = false
                    0 -> {
                        // The earlier value is passed in, so a repeated key is decoded with the
                        // previous value available.
                        a = dec.decodeNullableSerializableElement(descriptor, 0, Boolean.serializer(), a)
                        seen = seen or 1
                    }
                    1 -> {
                        b = dec.decodeNullableSerializableElement(descriptor, 1, Boolean.serializer(), b)
                        seen = seen or 2
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        dec.endStructure(descriptor)
        return GamParameters(seen, a, b)
    }

    override fun serialize(encoder: Encoder, value: GamParameters) {
        val output = encoder.beginStructure(descriptor)
        // Only a value of exactly false is skipped; true and null are written. For example,
        // nonPersonalizedAds=false with childDirected=null writes only "b" as null.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.nonPersonalizedAds != false) {
            output.encodeNullableSerializableElement(descriptor, 0, Boolean.serializer(), value.nonPersonalizedAds)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.childDirected != false) {
            output.encodeNullableSerializableElement(descriptor, 1, Boolean.serializer(), value.childDirected)
        }
        output.endStructure(descriptor)
    }
}
