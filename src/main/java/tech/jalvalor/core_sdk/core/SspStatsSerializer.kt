/*
 * Converts SspStats to and from a structure whose elements are all optional, using internal
 * kotlinx.serialization classes that the file-level opt-in and suppressions allow. Decoding fills
 * seven locals in element order and sets one mask bit for each element read. It then passes the
 * mask and the values to an SspStats constructor, and encoding forwards to SspStats.write$Self.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tech.jalvalor.core_sdk.core

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Serializer for SspStats with seven elements named "a" to "g".
 */
object SspStatsSerializer : GeneratedSerializer<SspStats> {
    /**
     * true marks every element optional, so input may leave any of them out.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.d6", this, 7).apply {
        addElement("a", true);  addElement("b", true);  addElement("c", true);  addElement("d", true);  addElement("e", true);  addElement("f", true);  addElement("g", true)
    }
    /**
     * Order must match the element indexes. Elements "d" and "e" are read with
     * LongTripleSerializer into EventCounters values.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer, LoadTimeStatsSerializer, LoadTimeStatsSerializer, LongTripleSerializer, LongTripleSerializer, DoubleSerializer, LongSerializer)
    // Bit i of seen is set when element i was decoded.
    override fun deserialize(decoder: Decoder): SspStats {
        // The object locals start as null and the number locals as 0.0 and 0L. Those are the
        // values passed for elements that were left out.
        val composite = decoder.beginStructure(descriptor); var seen = 0; var stop = false; var v0: String? = null; var v1: LoadTimeStats? = null; var v2: LoadTimeStats? = null; var v3: EventCounters? = null; var v4: EventCounters? = null; var v5 = 0.0; var v6 = 0L
        // Sequential mode reads all seven elements in order, so seen becomes 127, bits 0x01
        // through 0x40.
        if (composite.decodeSequentially()) { v0 = composite.decodeStringElement(descriptor, 0); v1 = composite.decodeSerializableElement(descriptor, 1, LoadTimeStatsSerializer, null); v2 = composite.decodeSerializableElement(descriptor, 2, LoadTimeStatsSerializer, null); v3 = composite.decodeSerializableElement(descriptor, 3, LongTripleSerializer, null); v4 = composite.decodeSerializableElement(descriptor, 4, LongTripleSerializer, null); v5 = composite.decodeDoubleElement(descriptor, 5); v6 = composite.decodeLongElement(descriptor, 6); seen = 127 }
        else { while (!stop) { when (val index = composite.decodeElementIndex(descriptor)) { -1 -> stop = true; 0 -> { v0 = composite.decodeStringElement(descriptor, 0); seen = seen or 1 }; 1 -> { v1 = composite.decodeSerializableElement(descriptor, 1, LoadTimeStatsSerializer, v1); seen = seen or 2 }; 2 -> { v2 = composite.decodeSerializableElement(descriptor, 2, LoadTimeStatsSerializer, v2); seen = seen or 4 }; 3 -> { v3 = composite.decodeSerializableElement(descriptor, 3, LongTripleSerializer, v3); seen = seen or 8 }; 4 -> { v4 = composite.decodeSerializableElement(descriptor, 4, LongTripleSerializer, v4); seen = seen or 0x10 }; 5 -> { v5 = composite.decodeDoubleElement(descriptor, 5); seen = seen or 0x20 }; 6 -> { v6 = composite.decodeLongElement(descriptor, 6); seen = seen or 0x40 }; else -> throw UnknownFieldException(index) } } }
        // A clear bit in seen tells SspStats which elements were left out.
        composite.endStructure(descriptor); return SspStats(seen, v0, v1, v2, v3, v4, v5, v6, null)
    }
    override fun serialize(encoder: Encoder, value: SspStats) { val composite = encoder.beginStructure(descriptor); SspStats.`write$Self`(value, composite, descriptor); composite.endStructure(descriptor) }
    override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()
}
