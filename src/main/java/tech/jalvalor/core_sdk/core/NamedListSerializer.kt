/*
 * Converts AdBatch to and from a kotlinx.serialization structure with two required elements: "a"
 * is a string, "b" is a list of AdEntry. The file-level opt-in and suppressions allow the internal
 * library classes it uses. Decoding records which elements were read in a bit mask and hands the
 * mask and values to an AdBatch constructor. Encoding delegates to AdBatch.write$Self.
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
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object NamedListSerializer : GeneratedSerializer<AdBatch> {
    /**
     * Element order fixes the indexes 0 and 1 used by deserialize and write$Self. false marks both
     * as required.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.o4", this, 2).apply { addElement("a", false); addElement("b", false) }
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer, ArrayListSerializer(AdEntrySerializer))
    // Bit i of seen is set when element i was decoded.
    override fun deserialize(decoder: Decoder): AdBatch {
        val composite = decoder.beginStructure(descriptor); var seen = 0; var stop = false; var v0: String? = null; var v1: List<AdEntry>? = null
        // In sequential mode the decoder supplies both elements in order, so seen is set straight
        // to 3, both bits.
        if (composite.decodeSequentially()) { v0 = composite.decodeStringElement(descriptor, 0); v1 = composite.decodeSerializableElement(descriptor, 1, ArrayListSerializer(AdEntrySerializer), null); seen = 3 }
        else { while (!stop) { when (val index = composite.decodeElementIndex(descriptor)) { -1 -> stop = true; 0 -> { v0 = composite.decodeStringElement(descriptor, 0); seen = seen or 1 }; 1 -> { v1 = composite.decodeSerializableElement(descriptor, 1, ArrayListSerializer(AdEntrySerializer), v1); seen = seen or 2 }; else -> throw UnknownFieldException(index) } } }
        // An element that never arrived reaches AdBatch as null, with its bit clear in seen.
        composite.endStructure(descriptor); return AdBatch(seen, v0, v1, null)
    }
    override fun serialize(encoder: Encoder, value: AdBatch) { val composite = encoder.beginStructure(descriptor); AdBatch.`write$Self`(value, composite, descriptor); composite.endStructure(descriptor) }
    override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()
}
