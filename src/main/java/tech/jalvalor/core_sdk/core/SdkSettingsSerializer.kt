/*
 * Converts SdkSettings to and from a kotlinx.serialization structure of 25 string elements named a
 * through y. The descriptor fixes each element's index, and childSerializers, both decoding
 * branches and the bit mask all rely on that same index order. On reading, each value lands in a
 * nullable local and the mask records which indices arrived; both are then passed to the
 * SdkSettings constructor. Writing hands the element writes to SdkSettings.write$Self inside one
 * structure. The file-level suppression and opt-in let this object use library members that are
 * marked internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package tech.jalvalor.core_sdk.core

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Serializer for [SdkSettings] using Kotlin's `GeneratedSerializer`.
 *
 * All 25 fields are strings and none of them is optional.
 */
object SdkSettingsSerializer : GeneratedSerializer<SdkSettings> {

    /**
     * The element count of 25 given here must equal the number of addElement calls below, because
     * the descriptor sizes its tables from it.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "tech.jalvalor.core_sdk.core.i3",
        this,
        25
    ).apply {
        // An element's index is its position in this list, so "a" is 0 and "y" is 24. Reordering
        // or inserting entries moves every later index and breaks both decoding branches and the
        // bit positions in the mask. Each element is marked as not optional.
        addElement("a", isOptional = false)
        addElement("b", isOptional = false)
        addElement("c", isOptional = false)
        addElement("d", isOptional = false)
        addElement("e", isOptional = false)
        addElement("f", isOptional = false)
        addElement("g", isOptional = false)
        addElement("h", isOptional = false)
        addElement("i", isOptional = false)
        addElement("j", isOptional = false)
        addElement("k", isOptional = false)
        addElement("l", isOptional = false)
        addElement("m", isOptional = false)
        addElement("n", isOptional = false)
        addElement("o", isOptional = false)
        addElement("p", isOptional = false)
        addElement("q", isOptional = false)
        addElement("r", isOptional = false)
        addElement("s", isOptional = false)
        addElement("t", isOptional = false)
        addElement("u", isOptional = false)
        addElement("v", isOptional = false)
        addElement("w", isOptional = false)
        addElement("x", isOptional = false)
        addElement("y", isOptional = false)
    }

    /**
     * Returns the list of child serializers for encoding/decoding each field.
     * All fields are expected to be serialized as [String].
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        // This supplies one StringSerializer per index. The array length has to match the
        // descriptor's 25 elements.
        return Array(25) { StringSerializer }
    }

    /**
     * Decodes an [SdkSettings] object from the provided [Decoder] using the generated serialization descriptor.
     * Each field is read based on its index, supporting both sequential and non-sequential decoding.
     * The bit mask of decoded fields is handed to the [SdkSettings] constructor.
     */
    override fun deserialize(decoder: Decoder): SdkSettings {
        // The decoder is opened against the same descriptor that endStructure closes below. Every
        // element read in between goes through this input.
        val input = decoder.beginStructure(descriptor)

        // Each local starts as null, so an element missing from the input reaches the constructor
        // as null.
        var a: String? = null
        var b: String? = null
        var c: String? = null
        var d: String? = null
        var e: String? = null
        var f: String? = null
        var g: String? = null
        var h: String? = null
        var i: String? = null
        var j: String? = null
        var k: String? = null
        var l: String? = null
        var m: String? = null
        var n: String? = null
        var o: String? = null
        var p: String? = null
        var q: String? = null
        var r: String? = null
        var s: String? = null
        var t: String? = null
        var u: String? = null
        var v: String? = null
        var w: String? = null
        var x: String? = null
        var y: String? = null
        // Bit n of the mask is set when element n has been read. All 25 bits fit in an Int.
        var seen = 0

        // The format returns true here only when it can supply every element in index order. In
        // that case each index is read exactly once and the mask is filled without checking.
        if (input.decodeSequentially()) {
            a = input.decodeStringElement(descriptor, 0)
            b = input.decodeStringElement(descriptor, 1)
            c = input.decodeStringElement(descriptor, 2)
            d = input.decodeStringElement(descriptor, 3)
            e = input.decodeStringElement(descriptor, 4)
            f = input.decodeStringElement(descriptor, 5)
            g = input.decodeStringElement(descriptor, 6)
            h = input.decodeStringElement(descriptor, 7)
            i = input.decodeStringElement(descriptor, 8)
            j = input.decodeStringElement(descriptor, 9)
            k = input.decodeStringElement(descriptor, 10)
            l = input.decodeStringElement(descriptor, 11)
            m = input.decodeStringElement(descriptor, 12)
            n = input.decodeStringElement(descriptor, 13)
            o = input.decodeStringElement(descriptor, 14)
            p = input.decodeStringElement(descriptor, 15)
            q = input.decodeStringElement(descriptor, 16)
            r = input.decodeStringElement(descriptor, 17)
            s = input.decodeStringElement(descriptor, 18)
            t = input.decodeStringElement(descriptor, 19)
            u = input.decodeStringElement(descriptor, 20)
            v = input.decodeStringElement(descriptor, 21)
            w = input.decodeStringElement(descriptor, 22)
            x = input.decodeStringElement(descriptor, 23)
            y = input.decodeStringElement(descriptor, 24)
            // all 25 fields are present
            seen = 0x1FFFFFF
        } else {
            // In this branch elements may arrive in any order, may be missing, or may repeat. A
            // repeated index overwrites its local, and setting its bit again changes nothing.
            var done = false
            while (!done) {
                // The format reports the next element's index, or DECODE_DONE once the structure
                // is exhausted.
                val index = input.decodeElementIndex(descriptor)
                when (index) {
                    // DECODE_DONE is negative, and the check after the when skips the shift for
                    // it. For example, if elements 2 and 0 arrive, seen becomes 0b101, which is 5.
                    // Any index above 24 throws UnknownFieldException and stops decoding.
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> a = input.decodeStringElement(descriptor, 0)
                    1 -> b = input.decodeStringElement(descriptor, 1)
                    2 -> c = input.decodeStringElement(descriptor, 2)
                    3 -> d = input.decodeStringElement(descriptor, 3)
                    4 -> e = input.decodeStringElement(descriptor, 4)
                    5 -> f = input.decodeStringElement(descriptor, 5)
                    6 -> g = input.decodeStringElement(descriptor, 6)
                    7 -> h = input.decodeStringElement(descriptor, 7)
                    8 -> i = input.decodeStringElement(descriptor, 8)
                    9 -> j = input.decodeStringElement(descriptor, 9)
                    10 -> k = input.decodeStringElement(descriptor, 10)
                    11 -> l = input.decodeStringElement(descriptor, 11)
                    12 -> m = input.decodeStringElement(descriptor, 12)
                    13 -> n = input.decodeStringElement(descriptor, 13)
                    14 -> o = input.decodeStringElement(descriptor, 14)
                    15 -> p = input.decodeStringElement(descriptor, 15)
                    16 -> q = input.decodeStringElement(descriptor, 16)
                    17 -> r = input.decodeStringElement(descriptor, 17)
                    18 -> s = input.decodeStringElement(descriptor, 18)
                    19 -> t = input.decodeStringElement(descriptor, 19)
                    20 -> u = input.decodeStringElement(descriptor, 20)
                    21 -> v = input.decodeStringElement(descriptor, 21)
                    22 -> w = input.decodeStringElement(descriptor, 22)
                    23 -> x = input.decodeStringElement(descriptor, 23)
                    24 -> y = input.decodeStringElement(descriptor, 24)
                    else -> throw UnknownFieldException(index)
                }
                // remember which field was decoded
                if (!done) seen = seen or (1 shl index)
            }
        }

        // The structure is closed only after the loop or the sequential reads have finished.
        // Closing it earlier would leave the decoder mid-structure.
        input.endStructure(descriptor)

        // The mask goes first, followed by the 25 values in index order a to y, and null is the
        // final argument. In the sequential branch the mask is 0x1FFFFFF, which is 2^25 − 1.
        return SdkSettings(
            seen, a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q,
            r, s, t, u, v, w, x, y, null
        )
    }

    /**
     * Writing mirrors reading. write$Self encodes the fields of value against the same descriptor,
     * between beginStructure and endStructure.
     */
    override fun serialize(encoder: Encoder, value: SdkSettings) {
        val output = encoder.beginStructure(descriptor)

        SdkSettings.`write$Self`(value, output, descriptor)

        output.endStructure(descriptor)
    }
}
