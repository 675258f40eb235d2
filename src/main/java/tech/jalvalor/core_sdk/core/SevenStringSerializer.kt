/*
 * Serializes ResponseRecord as a structure of seven required String elements, a through g, using
 * kotlinx.serialization internals made reachable by the file-level suppressions. Encoding hands
 * the field writes to ResponseRecord.write$Self between beginStructure and endStructure. Decoding
 * gathers the strings into nullable locals, records each arrival in a seven-bit mask, and passes
 * the mask and the values to the ResponseRecord constructor. A field the input lacked reaches the
 * constructor as null with its mask bit cleared.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object SevenStringSerializer : GeneratedSerializer<ResponseRecord> {
    /**
     * Every element is marked non-optional, so the descriptor tells formats to expect all seven.
     * Indices 0 to 6 must match the decode branches and childSerializers.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.o3", this, 7).apply {
            addElement("a", isOptional = false)
            addElement("b", isOptional = false)
            addElement("c", isOptional = false)
            addElement("d", isOptional = false)
            addElement("e", isOptional = false)
            addElement("f", isOptional = false)
            addElement("g", isOptional = false)
        }

    override fun serialize(encoder: Encoder, value: ResponseRecord) {
        val composite = encoder.beginStructure(descriptor)
        ResponseRecord.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): ResponseRecord {
        val composite = decoder.beginStructure(descriptor)
        var seen0 = 0
        // The locals start as null so that an absent element can be told apart through its mask
        // bit, not through a placeholder string.
        var local1: String? = null
        var local2: String? = null
        var local3: String? = null
        var local4: String? = null
        var local5: String? = null
        var local6: String? = null
        var local7: String? = null
        // In sequential mode all seven strings are read in order, and the mask is 127, with each
        // of the low seven bits set.
        if (composite.decodeSequentially()) {
            local1 = composite.decodeStringElement(descriptor, 0)
            local2 = composite.decodeStringElement(descriptor, 1)
            local3 = composite.decodeStringElement(descriptor, 2)
            local4 = composite.decodeStringElement(descriptor, 3)
            local5 = composite.decodeStringElement(descriptor, 4)
            local6 = composite.decodeStringElement(descriptor, 5)
            local7 = composite.decodeStringElement(descriptor, 6)
            seen0 = 127
        } else {
            var input = true
            while (input) {
                // Elements may arrive in any order, and a repeated index overwrites its local. Any
                // index above 6 throws UnknownFieldException. If only c is missing, the mask ends
                // as 127 - 4 = 123.
                when (val idx = composite.decodeElementIndex(descriptor)) {
                    -1 -> {
                        input = false
                    }
                    0 -> {
                        local1 = composite.decodeStringElement(descriptor, 0)
                        seen0 = seen0 or 1
                    }
                    1 -> {
                        local2 = composite.decodeStringElement(descriptor, 1)
                        seen0 = seen0 or 2
                    }
                    2 -> {
                        local3 = composite.decodeStringElement(descriptor, 2)
                        seen0 = seen0 or 4
                    }
                    3 -> {
                        local4 = composite.decodeStringElement(descriptor, 3)
                        seen0 = seen0 or 8
                    }
                    4 -> {
                        local5 = composite.decodeStringElement(descriptor, 4)
                        seen0 = seen0 or 16
                    }
                    5 -> {
                        local6 = composite.decodeStringElement(descriptor, 5)
                        seen0 = seen0 or 32
                    }
                    6 -> {
                        local7 = composite.decodeStringElement(descriptor, 6)
                        seen0 = seen0 or 64
                    }
                    else -> throw UnknownFieldException(idx)
                }
            }
        }
        composite.endStructure(descriptor)
        // The seen mask lets the class report fields that were missing
        return ResponseRecord(seen0, local1, local2, local3, local4, local5, local6, local7, null)
    }

    /**
     * There is one StringSerializer per element, in the same index order as the descriptor.
     */
    override fun childSerializers() =
        arrayOf<KSerializer<*>>(StringSerializer, StringSerializer, StringSerializer,
            StringSerializer, StringSerializer, StringSerializer, StringSerializer)
}
