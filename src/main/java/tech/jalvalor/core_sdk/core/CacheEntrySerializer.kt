// Builds on the library's internal serializer classes, the way plugin-generated serializers do.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package tech.jalvalor.core_sdk.core

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Serializes CacheEntry as a structure of four elements named a, b, c and d with indices 0 to 3,
 * using the same base classes as plugin-generated serializers.
 */
object CacheEntrySerializer : GeneratedSerializer<CacheEntry> {
    /**
     * All four elements are marked optional, so a format may omit any of them and decoding still
     * succeeds.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(serialName = "tech.jalvalor.core_sdk.core.d1", this, elementsCount = 4).apply {
            addElement("a", isOptional = true)
            addElement("b", isOptional = true)
            addElement("c", isOptional = true)
            addElement("d", isOptional = true)
        }

    /**
     * Element 1 is a list of DailyStats; the other three use non-nullable Long and String
     * serializers.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        // The array order must match the element indices declared in the descriptor.
        return arrayOf(
            /* [0] */ LongSerializer,
            /* [1] */ ArrayListSerializer(DailyStatsSerializer),
            /* [2] */ StringSerializer,
            /* [3] */ StringSerializer
        )
    }

    /**
     * Gathers each element into a local and sets bit i of bitMask0 when element i is read. For
     * example, input holding only a and c yields 0b0101, which is 5. The mask is handed to
     * CacheEntry as seen1 together with the values.
     */
    override fun deserialize(decoder: Decoder): CacheEntry {
        var bitMask0 = 0
        var local0 = 0L
        var local1: List<DailyStats>? = null
        var local2: String? = null
        var local3: String? = null
        decoder.decodeStructure(descriptor) {
            // A format returns true here only when it guarantees every element in declaration
            // order, so all four are read directly and every bit is set.
            if (decodeSequentially()) {
                local0 = decodeLongElement(descriptor, 0)
                local1 = decodeSerializableElement(descriptor, 1, ArrayListSerializer(DailyStatsSerializer))
                local2 = decodeStringElement(descriptor, 2)
                local3 = decodeStringElement(descriptor, 3)
                bitMask0 = 0b1111
            } else {
                // Otherwise the format yields indices in any order until DECODE_DONE, and an index
                // outside 0 to 3 throws UnknownFieldException.
                while (true) {
                    when (val index = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break
                        0 -> {
                            local0 = decodeLongElement(descriptor, 0)
                            bitMask0 = bitMask0 or 0b1
                        }

                        1 -> {
                            // The list read so far is passed as the previous value, so the list
                            // serializer can merge a repeated element instead of simply replacing
                            // it.
                            local1 =
                                decodeSerializableElement(
                                    descriptor,
                                    1,
                                    ArrayListSerializer(DailyStatsSerializer),
                                    local1
                                )
                            bitMask0 = bitMask0 or 0b10
                        }

                        2 -> {
                            local2 = decodeStringElement(descriptor, 2)
                            bitMask0 = bitMask0 or 0b100
                        }

                        3 -> {
                            local3 = decodeStringElement(descriptor, 3)
                            bitMask0 = bitMask0 or 0b1000
                        }

                        else -> throw UnknownFieldException(index)
                    }
                }
            }
        }
        // Elements that never appeared stay at 0L or null, and their bits stay clear in the mask.
        return CacheEntry(seen1 = bitMask0, a = local0, b = local1, c = local2, d = local3)
    }

    override fun serialize(encoder: Encoder, value: CacheEntry) {
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        // CacheEntry writes its own elements, and this must happen between beginStructure and
        // endStructure.
        CacheEntry.writeSelf(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }
}
