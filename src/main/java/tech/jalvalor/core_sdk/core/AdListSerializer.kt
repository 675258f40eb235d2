/*
 * Converts AdCacheStore to and from a structure of two elements: a long and a list whose entries
 * use BidInfoSerializer. It relies on kotlinx.serialization internals, so the file suppresses the
 * visibility warnings. Writing is handed to the class's own write$Self. Reading records in a
 * bitmask which elements arrived and passes that mask to the constructor along with the values.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object AdListSerializer : GeneratedSerializer<AdCacheStore> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.h5", this, 2).apply {
            // Both elements are marked optional, so input may omit either one.
            addElement("a", true)
            addElement("b", true)
        }

    override fun serialize(encoder: Encoder, value: AdCacheStore) {
        val output = encoder.beginStructure(descriptor)
        AdCacheStore.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): AdCacheStore {
        val dec = decoder.beginStructure(descriptor)
        var bitMask1 = 0
        var longValue: Long = 0L
        var entries: List<AdCacheEntry>? = null
        // A sequential decoder supplies both elements in order, so both bits are set at once: 3 is
        // 0x1 plus 0x2.
        if (dec.decodeSequentially()) {
            longValue = dec.decodeLongElement(descriptor, 0)
            entries = dec.decodeSerializableElement(descriptor, 1, ArrayListSerializer(BidInfoSerializer), null)
            bitMask1 = 3
        } else {
            loop@ while (true) {
                when (val index = dec.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        longValue = dec.decodeLongElement(descriptor, 0)
                        bitMask1 = bitMask1 or 0x1
                    }

                    1 -> {
                        // Passing the earlier list as previousValue lets a repeated key build on
                        // what was already decoded.
                        entries = dec.decodeSerializableElement(descriptor, 1, ArrayListSerializer(BidInfoSerializer), entries)
                        bitMask1 = bitMask1 or 0x2
                    }

                    else -> throw UnknownFieldException(index)
                }
            }
        }
        dec.endStructure(descriptor)
        // For example, input holding only "b" gives a mask of 0x2, and longValue stays 0.
        return AdCacheStore(bitMask1, longValue, entries, null)
    }

    /**
     * Serializers are listed in descriptor order: the long at index 0, then the list at index 1.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(LongSerializer, ArrayListSerializer(BidInfoSerializer))
}
