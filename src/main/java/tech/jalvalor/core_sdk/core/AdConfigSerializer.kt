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
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Serializer for AdConfig built on the library's generated-serializer contract. Element index i
 * ties together the i-th addElement call, childSerializers()[i], local i, bit i of the seen mask
 * and the constructor argument it feeds. Change them together, or decoded values land in the wrong
 * fields.
 */
object AdConfigSerializer : GeneratedSerializer<AdConfig> {
    /**
     * Passing this lets the descriptor take element descriptors from childSerializers(), so the
     * kind reported for index i is whatever sits at position i of that array. elementsCount must
     * equal the number of addElement calls below.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(serialName = "tech.jalvalor.core_sdk.core.g3", this, elementsCount = 26).apply {
            // Call order assigns indices: this first call is element 0, and its string is the key
            // used in the encoded form. isOptional = true marks every key as allowed to be absent;
            // deserialize never checks for missing keys itself and only records which ones arrived
            // in its seen mask.
            addElement("a", isOptional = true)
            addElement("b", isOptional = true)
            addElement("c", isOptional = true)
            addElement("d", isOptional = true)
            addElement("e", isOptional = true)
            addElement("f", isOptional = true)
            addElement("g", isOptional = true)
            addElement("h", isOptional = true)
            addElement("i", isOptional = true)
            addElement("j", isOptional = true)
            addElement("k", isOptional = true)
            addElement("l", isOptional = true)
            addElement("m", isOptional = true)
            addElement("n", isOptional = true)
            addElement("o", isOptional = true)
            addElement("p", isOptional = true)
            // Index 16 takes key "r" and no element is named "q", so from here on a key is not the
            // letter at its index's position in the alphabet.
            addElement("r", isOptional = true)
            addElement("s", isOptional = true)
            addElement("t", isOptional = true)
            addElement("u", isOptional = true)
            // Index 20 takes key "w"; "v" is skipped as well.
            addElement("w", isOptional = true)
            addElement("x", isOptional = true)
            addElement("y", isOptional = true)
            addElement("z", isOptional = true)
            // After "z" at index 23 the keys go on as two letters, feeding constructor arguments
            // aa and ab.
            addElement("aa", isOptional = true)
            addElement("ab", isOptional = true)
        }

    /**
     * Position i must hold the serializer for element i. It must match the decode call used for
     * that index in deserialize and the type of the constructor argument it fills: for example,
     * [9] is StringSerializer, and index 9 is read with decodeStringElement into local9, which
     * becomes argument j. A new array is built on every call.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            /* [0] */ BooleanSerializer,
            /* [1] */ ArrayListSerializer(PayloadSerializer),
            /* [2] */ LongSerializer,
            /* [3] */ ArrayListSerializer(StringSerializer),
            /* [4] */ LongSerializer,
            /* [5] */ BooleanSerializer,
            /* [6] */ BooleanSerializer,
            /* [7] */ DoubleSerializer,
            /* [8] */ IntSerializer,
            /* [9] */ StringSerializer,
            /* [10] */ IntSerializer,
            /* [11] */ IntSerializer,
            /* [12] */ BooleanSerializer,
            /* [13] */ IntSerializer,
            /* [14] */ BooleanSerializer,
            /* [15] */ StringSerializer,
            /* [16] */ StringSerializer,
            /* [17] */ StringSerializer,
            /* [18] */ IntSerializer,
            /* [19] */ DoubleSerializer,
            /* [20] */ BooleanSerializer,
            /* [21] */ StringSerializer,
            /* [22] */ IntSerializer,
            /* [23] */ BooleanSerializer,
            /* [24] */ BooleanSerializer,
            /* [25] */ BooleanSerializer
        )
    }

    /**
     * Reads each element into its own local, records in bitMask0 which indices were actually read,
     * then builds AdConfig from the 26 locals plus the mask. An element that is never read reaches
     * the constructor as the initial 0, 0L, 0.0, false or null below, and only bitMask0 tells it
     * apart from a decoded value.
     */
    override fun deserialize(decoder: Decoder): AdConfig {
        // Bit i, that is 1 shl i, is set once element i has been read; all 26 elements fit in the
        // low bits of one Int.
        var bitMask0 = 0
        var local0 = false
        // List and String locals start as null although their decode calls return non-null values,
        // so they are null only when their element never arrives.
        var local1: List<Payload>? = null
        var local2 = 0L
        var local3: List<String>? = null
        var local4 = 0L
        var local5 = false
        var local6 = false
        var local7 = 0.0
        var local8 = 0
        var local9: String? = null
        var local10 = 0
        var local11 = 0
        var local12 = false
        var local13 = 0
        var local14 = false
        var local15: String? = null
        var local16: String? = null
        var local17: String? = null
        var local18 = 0
        var local19 = 0.0
        var local20 = false
        var local21: String? = null
        var local22 = 0
        var local23 = false
        var local24 = false
        var local25 = false
        // decodeStructure opens the structure, runs the block with the composite decoder as
        // receiver and then closes it. An exception inside the block propagates out of
        // deserialize, so no AdConfig is built from half-read input.
        decoder.decodeStructure(descriptor) {
            // A format answering true guarantees all elements in declaration order without
            // decodeElementIndex calls, so this branch reads indices 0 to 25 straight through.
            // Otherwise the loop below asks the format for each index.
            if (decodeSequentially()) {
                local0 = decodeBooleanElement(descriptor, 0)
                // No previous value is passed on this path because each element is read exactly
                // once.
                local1 = decodeSerializableElement(descriptor, 1, ArrayListSerializer(PayloadSerializer));
                local2 = decodeLongElement(descriptor, 2)
                local3 = decodeSerializableElement(descriptor, 3, ArrayListSerializer(StringSerializer));
                local4 = decodeLongElement(descriptor, 4)
                local5 = decodeBooleanElement(descriptor, 5)
                local6 = decodeBooleanElement(descriptor, 6)
                local7 = decodeDoubleElement(descriptor, 7)
                local8 = decodeIntElement(descriptor, 8)
                local9 = decodeStringElement(descriptor, 9);
                local10 = decodeIntElement(descriptor, 10)
                local11 = decodeIntElement(descriptor, 11)
                local12 = decodeBooleanElement(descriptor, 12)
                local13 = decodeIntElement(descriptor, 13)
                local14 = decodeBooleanElement(descriptor, 14)
                local15 = decodeStringElement(descriptor, 15)
                local16 = decodeStringElement(descriptor, 16)
                local17 = decodeStringElement(descriptor, 17);
                local18 = decodeIntElement(descriptor, 18)
                local19 = decodeDoubleElement(descriptor, 19)
                local20 = decodeBooleanElement(descriptor, 20)
                local21 = decodeStringElement(descriptor, 21);
                local22 = decodeIntElement(descriptor, 22)
                local23 = decodeBooleanElement(descriptor, 23)
                local24 = decodeBooleanElement(descriptor, 24)
                local25 = decodeBooleanElement(descriptor, 25)
                // All 26 elements were read, so all 26 low bits are set: 2^26 - 1 = 67108863.
                bitMask0 = 0b11_1111_1111_1111_1111_1111_1111
            } else {
                // Keys may arrive in any order and some may be missing. A key seen twice
                // overwrites its local, and OR-ing its bit again changes nothing.
                while (true) {
                    // For name-based formats the index is the key's position among the addElement
                    // names, so key "c" arrives as 2. Any index outside 0..25 other than
                    // DECODE_DONE reaches the else arm and aborts decoding with
                    // UnknownFieldException carrying that index.
                    when (val index = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break
                        0 -> {
                            local0 = decodeBooleanElement(descriptor, 0)
                            // Each arm sets only its own bit. Example: input holding just keys "c"
                            // and "j" runs arms 2 and 9, leaving bitMask0 = 0b100 or
                            // 0b10_0000_0000 = 4 + 512 = 516 and every other local at its initial
                            // value.
                            bitMask0 = bitMask0 or 0b1
                        }

                        1 -> {
                            // The list read so far, null on first sight, goes in as previousValue;
                            // how a repeated key combines with it is left to the format.
                            local1 =
                                decodeSerializableElement(
                                    descriptor,
                                    1,
                                    ArrayListSerializer(PayloadSerializer),
                                    local1
                                )
                            bitMask0 = bitMask0 or 0b10
                        }

                        2 -> {
                            local2 = decodeLongElement(descriptor, 2)
                            bitMask0 = bitMask0 or 0b100
                        }

                        3 -> {
                            // Same previousValue handling as element 1, here for the string list.
                            local3 =
                                decodeSerializableElement(
                                    descriptor,
                                    3,
                                    ArrayListSerializer(StringSerializer),
                                    local3
                                )
                            bitMask0 = bitMask0 or 0b1000
                        }

                        4 -> {
                            local4 = decodeLongElement(descriptor, 4)
                            bitMask0 = bitMask0 or 0b1_0000
                        }

                        5 -> {
                            local5 = decodeBooleanElement(descriptor, 5)
                            bitMask0 = bitMask0 or 0b10_0000
                        }

                        6 -> {
                            local6 = decodeBooleanElement(descriptor, 6)
                            bitMask0 = bitMask0 or 0b100_0000
                        }

                        7 -> {
                            local7 = decodeDoubleElement(descriptor, 7)
                            bitMask0 = bitMask0 or 0b1000_0000
                        }

                        8 -> {
                            local8 = decodeIntElement(descriptor, 8)
                            bitMask0 = bitMask0 or 0b1_0000_0000
                        }

                        9 -> {
                            local9 = decodeStringElement(descriptor, 9)
                            bitMask0 = bitMask0 or 0b10_0000_0000
                        }

                        10 -> {
                            local10 = decodeIntElement(descriptor, 10)
                            bitMask0 = bitMask0 or 0b100_0000_0000
                        }

                        11 -> {
                            local11 = decodeIntElement(descriptor, 11)
                            bitMask0 = bitMask0 or 0b1000_0000_0000
                        }

                        12 -> {
                            local12 = decodeBooleanElement(descriptor, 12)
                            bitMask0 = bitMask0 or 0b1_0000_0000_0000
                        }

                        13 -> {
                            local13 = decodeIntElement(descriptor, 13)
                            bitMask0 = bitMask0 or 0b10_0000_0000_0000
                        }

                        14 -> {
                            local14 = decodeBooleanElement(descriptor, 14)
                            bitMask0 = bitMask0 or 0b100_0000_0000_0000
                        }

                        15 -> {
                            local15 = decodeStringElement(descriptor, 15)
                            bitMask0 = bitMask0 or 0b1000_0000_0000_0000
                        }

                        16 -> {
                            local16 = decodeStringElement(descriptor, 16)
                            bitMask0 = bitMask0 or 0b1_0000_0000_0000_0000
                        }

                        17 -> {
                            local17 = decodeStringElement(descriptor, 17)
                            bitMask0 = bitMask0 or 0b10_0000_0000_0000_0000
                        }

                        18 -> {
                            local18 = decodeIntElement(descriptor, 18)
                            bitMask0 = bitMask0 or 0b100_0000_0000_0000_0000
                        }

                        19 -> {
                            local19 = decodeDoubleElement(descriptor, 19)
                            bitMask0 = bitMask0 or 0b1000_0000_0000_0000_0000
                        }

                        20 -> {
                            local20 = decodeBooleanElement(descriptor, 20)
                            bitMask0 = bitMask0 or 0b1_0000_0000_0000_0000_0000
                        }

                        21 -> {
                            local21 = decodeStringElement(descriptor, 21)
                            bitMask0 = bitMask0 or 0b10_0000_0000_0000_0000_0000
                        }

                        22 -> {
                            local22 = decodeIntElement(descriptor, 22)
                            bitMask0 = bitMask0 or 0b100_0000_0000_0000_0000_0000
                        }

                        23 -> {
                            local23 = decodeBooleanElement(descriptor, 23)
                            bitMask0 = bitMask0 or 0b1000_0000_0000_0000_0000_0000
                        }

                        24 -> {
                            local24 = decodeBooleanElement(descriptor, 24)
                            bitMask0 = bitMask0 or 0b1_0000_0000_0000_0000_0000_0000
                        }

                        25 -> {
                            local25 = decodeBooleanElement(descriptor, 25)
                            // Bit 25 is 1 shl 25 = 33554432, the highest bit in use. When every
                            // arm has run, the mask equals the 67108863 set by the sequential
                            // path.
                            bitMask0 = bitMask0 or 0b10_0000_0000_0000_0000_0000_0000
                        }

                        else -> throw UnknownFieldException(index)
                    }
                }
            }
        }
        // Arguments are matched by name, so their order here does not matter, but each must get
        // the local of the index that feeds it: r takes local16 and w takes local20 because of the
        // skipped letters. The mask goes in unchanged as seen1.
        return AdConfig(
            seen1 = bitMask0,
            a = local0,
            b = local1,
            c = local2,
            d = local3,
            e = local4,
            f = local5,
            g = local6,
            h = local7,
            i = local8,
            j = local9,
            k = local10,
            l = local11,
            m = local12,
            n = local13,
            o = local14,
            p = local15,
            r = local16,
            s = local17,
            t = local18,
            u = local19,
            w = local20,
            x = local21,
            y = local22,
            z = local23,
            aa = local24,
            ab = local25
        )
    }

    /**
     * Field writing is delegated to AdConfig.writeSelf. It must run between beginStructure and
     * endStructure on the same descriptor, or the format is left with an unclosed or mismatched
     * structure.
     */
    override fun serialize(encoder: Encoder, value: AdConfig) {
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        // The descriptor handed to writeSelf is this object's own, the same one deserialize reads
        // with.
        AdConfig.writeSelf(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }
}
