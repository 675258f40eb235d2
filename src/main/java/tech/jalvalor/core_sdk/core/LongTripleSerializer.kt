/*
 * Serializes EventCounters as a structure of three optional Long elements named a, b and c. The
 * file-level suppressions and opt-in give access to kotlinx.serialization internals. Encoding
 * hands the field writes to EventCounters.write$Self between beginStructure and endStructure.
 * Decoding collects the longs into locals, records each arrival as a bit in a mask, and passes the
 * mask and the values to the EventCounters constructor.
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
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object LongTripleSerializer : GeneratedSerializer<EventCounters> {
    /**
     * Element indices 0, 1 and 2 must line up with the decode branches and with childSerializers.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.d5", this, 3).apply {
            addElement("a", isOptional = true)
            addElement("b", isOptional = true)
            addElement("c", isOptional = true)
        }

    override fun serialize(encoder: Encoder, value: EventCounters) {
        val composite = encoder.beginStructure(descriptor)
        EventCounters.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): EventCounters {
        val composite = decoder.beginStructure(descriptor)
        var seen0 = 0
        var local1 = 0L
        var local2 = 0L
        var local3 = 0L
        // Formats that supply every element in order skip the index loop, so all three bits are
        // set: 7 = 1 | 2 | 4.
        if (composite.decodeSequentially()) {
            local1 = composite.decodeLongElement(descriptor, 0)
            local2 = composite.decodeLongElement(descriptor, 1)
            local3 = composite.decodeLongElement(descriptor, 2)
            seen0 = 7
        } else {
            var input = true
            while (input) {
                // -1 signals the end of the structure. Each field sets its own bit, so input
                // carrying only b and c gives a mask of 6, and the unread counter stays 0 here.
                when (val idx = composite.decodeElementIndex(descriptor)) {
                    -1 -> {
                        input = false
                    }
                    0 -> {
                        local1 = composite.decodeLongElement(descriptor, 0)
                        seen0 = seen0 or 1
                    }
                    1 -> {
                        local2 = composite.decodeLongElement(descriptor, 1)
                        seen0 = seen0 or 2
                    }
                    2 -> {
                        local3 = composite.decodeLongElement(descriptor, 2)
                        seen0 = seen0 or 4
                    }
                    else -> throw UnknownFieldException(idx)
                }
            }
        }
        composite.endStructure(descriptor)
        // The seen mask lets the class apply defaults for fields that were absent
        return EventCounters(seen0, local1, local2, local3, null)
    }

    /**
     * There is one LongSerializer per counter, in element-index order.
     */
    override fun childSerializers() =
        arrayOf<KSerializer<*>>(LongSerializer, LongSerializer, LongSerializer)
}
