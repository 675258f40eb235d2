/*
 * Converts AdUnitInfo to and from any kotlinx.serialization format through a hand-built descriptor
 * of 69 elements keyed by short names. Serialization opens a structure and hands the element
 * writes to AdUnitInfo.`write$Self`. Deserialization either reads every element in index order or
 * loops over whatever indices the decoder reports. Either way it fills one local per element,
 * records each element seen as a bit in three Int masks, and passes masks and values together to
 * an AdUnitInfo constructor. The descriptor, childSerializers and deserialize all address elements
 * by the same index, so adding, removing or reordering an element means changing all three and the
 * mask layout in step.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * As a GeneratedSerializer this object exposes childSerializers alongside the descriptor, and the
 * descriptor below relies on that for its element descriptors; its only field is the descriptor,
 * so one instance serves every encode and decode.
 */
object PayloadSerializer : GeneratedSerializer<AdUnitInfo> {
    /**
     * Built once when the object is first used; the same descriptor instance is passed to every
     * beginStructure, decode*Element and endStructure call, and those calls identify elements by
     * their position in it.
     */
    override val descriptor: SerialDescriptor = run {
            // The third argument is the element count and must equal the number of addElement
            // calls below (69) and the size of the childSerializers array; passing this lets the
            // descriptor look up each element's descriptor through childSerializers. The serial
            // name given here is the type name formats see, which is not the Kotlin class name.
            val serialDescriptorImpl = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.g2", this, 69)
            // Each addElement appends the next index, starting at 0 for "a"; the string is the key
            // a format such as JSON reads and writes, and true flags the element as optional so
            // input may leave it out.
            serialDescriptorImpl.addElement("a", true)
            serialDescriptorImpl.addElement("b", true)
            serialDescriptorImpl.addElement("c", true)
            serialDescriptorImpl.addElement("d", true)
            serialDescriptorImpl.addElement("e", true)
            serialDescriptorImpl.addElement("f", true)
            serialDescriptorImpl.addElement("g", true)
            serialDescriptorImpl.addElement("h", true)
            serialDescriptorImpl.addElement("i", true)
            serialDescriptorImpl.addElement("j", true)
            serialDescriptorImpl.addElement("k", true)
            serialDescriptorImpl.addElement("l", true)
            serialDescriptorImpl.addElement("m", true)
            serialDescriptorImpl.addElement("n", true)
            serialDescriptorImpl.addElement("o", true)
            serialDescriptorImpl.addElement("p", true)
            serialDescriptorImpl.addElement("q", true)
            serialDescriptorImpl.addElement("r", true)
            serialDescriptorImpl.addElement("s", true)
            serialDescriptorImpl.addElement("t", true)
            serialDescriptorImpl.addElement("u", true)
            serialDescriptorImpl.addElement("v", true)
            serialDescriptorImpl.addElement("w", true)
            serialDescriptorImpl.addElement("x", true)
            // Indices follow call order, not the letters: "z" is registered straight after "x", so
            // it is element 24 and its presence is bit 24 of the first mask.
            serialDescriptorImpl.addElement("z", true)
            serialDescriptorImpl.addElement("aa", true)
            serialDescriptorImpl.addElement("ab", true)
            serialDescriptorImpl.addElement("ac", true)
            serialDescriptorImpl.addElement("ad", true)
            serialDescriptorImpl.addElement("ae", true)
            serialDescriptorImpl.addElement("af", true)
            serialDescriptorImpl.addElement("ag", true)
            // Index 32 is the first element past the first 32-bit mask; from here to "bn" (index
            // 63) presence is tracked in the second mask at bit index minus 32.
            serialDescriptorImpl.addElement("ah", true)
            serialDescriptorImpl.addElement("ai", true)
            serialDescriptorImpl.addElement("aj", true)
            serialDescriptorImpl.addElement("ak", true)
            serialDescriptorImpl.addElement("al", true)
            serialDescriptorImpl.addElement("am", true)
            serialDescriptorImpl.addElement("an", true)
            serialDescriptorImpl.addElement("ao", true)
            serialDescriptorImpl.addElement("ap", true)
            serialDescriptorImpl.addElement("aq", true)
            serialDescriptorImpl.addElement("ar", true)
            // Position again decides the index: "at" follows "ar", making it element 43, which
            // maps to bit 43 - 32 = 11 of the second mask.
            serialDescriptorImpl.addElement("at", true)
            serialDescriptorImpl.addElement("au", true)
            serialDescriptorImpl.addElement("av", true)
            serialDescriptorImpl.addElement("aw", true)
            serialDescriptorImpl.addElement("ax", true)
            serialDescriptorImpl.addElement("ay", true)
            serialDescriptorImpl.addElement("az", true)
            serialDescriptorImpl.addElement("ba", true)
            serialDescriptorImpl.addElement("bb", true)
            serialDescriptorImpl.addElement("bc", true)
            serialDescriptorImpl.addElement("bd", true)
            serialDescriptorImpl.addElement("be", true)
            serialDescriptorImpl.addElement("bf", true)
            serialDescriptorImpl.addElement("bg", true)
            serialDescriptorImpl.addElement("bh", true)
            serialDescriptorImpl.addElement("bi", true)
            serialDescriptorImpl.addElement("bj", true)
            serialDescriptorImpl.addElement("bk", true)
            serialDescriptorImpl.addElement("bl", true)
            serialDescriptorImpl.addElement("bm", true)
            serialDescriptorImpl.addElement("bn", true)
            // Elements 64 to 68, "bo" through "bs", fall into the third mask as bits 0 to 4.
            serialDescriptorImpl.addElement("bo", true)
            serialDescriptorImpl.addElement("bp", true)
            serialDescriptorImpl.addElement("bq", true)
            serialDescriptorImpl.addElement("br", true)
            serialDescriptorImpl.addElement("bs", true)
            // Returned from run and stored as descriptor once all 69 elements are registered.
            serialDescriptorImpl
        }

    /**
     * Writes value as one structure, in a fixed order: open the structure for this descriptor, let
     * AdUnitInfo.`write$Self` emit the elements into it, then close it. Formats emit the
     * structure's opening and closing in beginStructure and endStructure, so element writes
     * outside that pair would land outside the structure.
     */
    override fun serialize(encoder: Encoder, value: AdUnitInfo) {
        // beginStructure returns the CompositeEncoder that all element writes go through; the
        // plain encoder is not used again in this method.
        val beginStructure = encoder.beginStructure(descriptor)
        // Which elements are written is decided inside `write$Self`; it receives the same
        // descriptor, so any element index it writes refers to the names registered above.
        AdUnitInfo.`write$Self`(value, beginStructure, descriptor)
        beginStructure.endStructure(descriptor)
    }

    /**
     * Lists one serializer per element in descriptor index order, so entry n serves element n. The
     * descriptor reads element descriptors from here, and each type must agree with the decode
     * call deserialize makes for the same index: entry 41 is LongSerializer and deserialize reads
     * index 41 with decodeLongElement.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        // The primitive serializers are shared objects bound to locals only to keep the array
        // readable; list elements wrap them in ArrayListSerializer, and q wraps ItemSerializer
        // instead of a primitive.
        val strSer: KSerializer<String> = StringSerializer
        val dblSer: KSerializer<Double> = DoubleSerializer
        val intSer: KSerializer<Int> = IntSerializer
        val boolSer: KSerializer<Boolean> = BooleanSerializer
        // The array must hold exactly 69 entries; one more or fewer would shift every later entry
        // away from its descriptor index.
        return arrayOf(
            strSer,                        // a
            strSer,                        // b
            strSer,                        // c
            strSer,                        // d
            strSer,                        // e
            dblSer,                        // f
            dblSer,                        // g
            ArrayListSerializer(strSer),    // h
            ArrayListSerializer(intSer),    // i
            intSer,                        // j
            intSer,                        // k
            intSer,                        // l
            intSer,                        // m
            strSer,                        // n
            intSer,                        // o
            intSer,                        // p
            ArrayListSerializer(ItemSerializer), // q
            intSer,                        // r
            intSer,                        // s
            intSer,                        // t
            boolSer,                       // u
            intSer,                        // v
            boolSer,                       // w
            strSer,                        // x
            intSer,                        // z
            intSer,                        // aa
            intSer,                        // ab
            intSer,                        // ac
            intSer,                        // ad
            intSer,                        // ae
            strSer,                        // af
            intSer,                        // ag
            strSer,                        // ah
            intSer,                        // ai
            strSer,                        // aj
            intSer,                        // ak
            ArrayListSerializer(intSer),    // al
            ArrayListSerializer(dblSer),    // am
            strSer,                        // an
            intSer,                        // ao
            strSer,                        // ap
            LongSerializer,                // aq
            strSer,                        // ar
            intSer,                        // at
            intSer,                        // au
            strSer,                        // av
            intSer,                        // aw
            intSer,                        // ax
            intSer,                        // ay
            intSer,                        // az
            dblSer,                        // ba
            dblSer,                        // bb
            dblSer,                        // bc
            dblSer,                        // bd
            dblSer,                        // be
            dblSer,                        // bf
            boolSer,                       // bg
            dblSer,                        // bh
            strSer,                        // bi
            strSer,                        // bj
            strSer,                        // bk
            strSer,                        // bl
            strSer,                        // bm
            strSer,                        // bn
            strSer,                        // bo
            strSer,                        // bp
            strSer,                        // bq
            strSer,                        // br
            strSer                         // bs
        )
    }

    /**
     * listQ is decoded as List<*> and handed on as List<Nothing>? at the end, an unchecked cast;
     * this annotation keeps that cast from raising a warning.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): AdUnitInfo {
        // Each element gets a local for its value; strings and lists start as null, numbers and
        // booleans at 0, 0.0, 0L or false, and these starting values reach the constructor
        // unchanged for any element the input leaves out, with its mask bit still 0.
        var strA: String? = null
        var strB: String? = null
        var strC: String? = null
        var strD: String? = null
        var strE: String? = null
        // Doubles start at 0.0, so an absent double and an input 0.0 look the same in the local;
        // only the mask bit, bit 5 of bitMask0 for f, tells them apart.
        var dblF = 0.0
        var dblG = 0.0
        var listH: List<String>? = null
        var listI: List<Int>? = null
        var intJ = 0
        var intK = 0
        var intL = 0
        var intM = 0
        var strN: String? = null
        var intO = 0
        var intP = 0
        // Typed List<*> because ItemSerializer's item type is not named here; it is cast only when
        // the constructor is called.
        var listQ: List<*>? = null
        var intR = 0
        var intS = 0
        var intT = 0
        var boolU = false
        var intV = 0
        var boolW = false
        var strX: String? = null
        var intZ = 0
        var intAA = 0
        var intAB = 0
        var intAC = 0
        var intAD = 0
        var intAE = 0
        var strAF: String? = null
        var intAG = 0
        var strAH: String? = null
        var intAI = 0
        var strAJ: String? = null
        var intAK = 0
        var listAL: List<Int>? = null
        var listAM: List<Double>? = null
        var strAN: String? = null
        var intAO = 0
        var strAP: String? = null
        // Element aq is the only Long element and starts at 0L.
        var longAQ = 0L
        var strAR: String? = null
        var intAT = 0
        var intAU = 0
        var strAV: String? = null
        var intAW = 0
        var intAX = 0
        var intAY = 0
        var intAZ = 0
        var dblBA = 0.0
        var dblBB = 0.0
        var dblBC = 0.0
        var dblBD = 0.0
        var dblBE = 0.0
        var dblBF = 0.0
        var boolBG = false
        var dblBH = 0.0
        var strBI: String? = null
        var strBJ: String? = null
        var strBK: String? = null
        var strBL: String? = null
        var strBM: String? = null
        var strBN: String? = null
        var strBO: String? = null
        var strBP: String? = null
        var strBQ: String? = null
        var strBR: String? = null
        var strBS: String? = null
        // Presence masks: element n sets bit n mod 32 of mask n / 32, so 69 elements need three
        // Ints. For example element 45 ("av") sets bit 13 of bitMask1, and element 66 ("bq") sets
        // bit 2 of bitMask2.
        var bitMask0 = 0
        var bitMask1 = 0
        var bitMask2 = 0
        // Opens the structure for reading; both branches below end at the single endStructure call
        // after the if/else.
        val compositeDecoder = decoder.beginStructure(descriptor)

        // decodeSequentially returns true only for formats that promise every element is present
        // and in index order, so no index lookup is needed and each element is read straight from
        // 0 to 68.
        if (compositeDecoder.decodeSequentially()) {
            strA = compositeDecoder.decodeStringElement(descriptor, 0)
            strB = compositeDecoder.decodeStringElement(descriptor, 1)
            strC = compositeDecoder.decodeStringElement(descriptor, 2)
            strD = compositeDecoder.decodeStringElement(descriptor, 3)
            strE = compositeDecoder.decodeStringElement(descriptor, 4)
            dblF = compositeDecoder.decodeDoubleElement(descriptor, 5)
            dblG = compositeDecoder.decodeDoubleElement(descriptor, 6)
            // Null is passed as the previous value because in this mode each element is read
            // exactly once.
            listH = compositeDecoder.decodeSerializableElement(descriptor, 7, ArrayListSerializer(StringSerializer), null)
            listI = compositeDecoder.decodeSerializableElement(descriptor, 8, ArrayListSerializer(IntSerializer), null)
            intJ = compositeDecoder.decodeIntElement(descriptor, 9)
            intK = compositeDecoder.decodeIntElement(descriptor, 10)
            intL = compositeDecoder.decodeIntElement(descriptor, 11)
            intM = compositeDecoder.decodeIntElement(descriptor, 12)
            strN = compositeDecoder.decodeStringElement(descriptor, 13)
            intO = compositeDecoder.decodeIntElement(descriptor, 14)
            intP = compositeDecoder.decodeIntElement(descriptor, 15)
            // Element 16 is read as a list whose items go through ItemSerializer, and the result
            // is kept untyped in listQ.
            listQ = compositeDecoder.decodeSerializableElement(descriptor, 16, ArrayListSerializer(ItemSerializer), null)
            intR = compositeDecoder.decodeIntElement(descriptor, 17)
            intS = compositeDecoder.decodeIntElement(descriptor, 18)
            intT = compositeDecoder.decodeIntElement(descriptor, 19)
            boolU = compositeDecoder.decodeBooleanElement(descriptor, 20)
            intV = compositeDecoder.decodeIntElement(descriptor, 21)
            boolW = compositeDecoder.decodeBooleanElement(descriptor, 22)
            strX = compositeDecoder.decodeStringElement(descriptor, 23)
            intZ = compositeDecoder.decodeIntElement(descriptor, 24)
            intAA = compositeDecoder.decodeIntElement(descriptor, 25)
            intAB = compositeDecoder.decodeIntElement(descriptor, 26)
            intAC = compositeDecoder.decodeIntElement(descriptor, 27)
            intAD = compositeDecoder.decodeIntElement(descriptor, 28)
            intAE = compositeDecoder.decodeIntElement(descriptor, 29)
            strAF = compositeDecoder.decodeStringElement(descriptor, 30)
            intAG = compositeDecoder.decodeIntElement(descriptor, 31)
            strAH = compositeDecoder.decodeStringElement(descriptor, 32)
            intAI = compositeDecoder.decodeIntElement(descriptor, 33)
            strAJ = compositeDecoder.decodeStringElement(descriptor, 34)
            intAK = compositeDecoder.decodeIntElement(descriptor, 35)
            listAL = compositeDecoder.decodeSerializableElement(descriptor, 36, ArrayListSerializer(IntSerializer), null)
            listAM = compositeDecoder.decodeSerializableElement(descriptor, 37, ArrayListSerializer(DoubleSerializer), null)
            strAN = compositeDecoder.decodeStringElement(descriptor, 38)
            intAO = compositeDecoder.decodeIntElement(descriptor, 39)
            strAP = compositeDecoder.decodeStringElement(descriptor, 40)
            // The one Long element is read with decodeLongElement, matching LongSerializer at
            // position 41 in childSerializers.
            longAQ = compositeDecoder.decodeLongElement(descriptor, 41)
            strAR = compositeDecoder.decodeStringElement(descriptor, 42)
            intAT = compositeDecoder.decodeIntElement(descriptor, 43)
            intAU = compositeDecoder.decodeIntElement(descriptor, 44)
            strAV = compositeDecoder.decodeStringElement(descriptor, 45)
            intAW = compositeDecoder.decodeIntElement(descriptor, 46)
            intAX = compositeDecoder.decodeIntElement(descriptor, 47)
            intAY = compositeDecoder.decodeIntElement(descriptor, 48)
            intAZ = compositeDecoder.decodeIntElement(descriptor, 49)
            dblBA = compositeDecoder.decodeDoubleElement(descriptor, 50)
            dblBB = compositeDecoder.decodeDoubleElement(descriptor, 51)
            dblBC = compositeDecoder.decodeDoubleElement(descriptor, 52)
            dblBD = compositeDecoder.decodeDoubleElement(descriptor, 53)
            dblBE = compositeDecoder.decodeDoubleElement(descriptor, 54)
            dblBF = compositeDecoder.decodeDoubleElement(descriptor, 55)
            boolBG = compositeDecoder.decodeBooleanElement(descriptor, 56)
            dblBH = compositeDecoder.decodeDoubleElement(descriptor, 57)
            strBI = compositeDecoder.decodeStringElement(descriptor, 58)
            strBJ = compositeDecoder.decodeStringElement(descriptor, 59)
            strBK = compositeDecoder.decodeStringElement(descriptor, 60)
            strBL = compositeDecoder.decodeStringElement(descriptor, 61)
            strBM = compositeDecoder.decodeStringElement(descriptor, 62)
            strBN = compositeDecoder.decodeStringElement(descriptor, 63)
            strBO = compositeDecoder.decodeStringElement(descriptor, 64)
            strBP = compositeDecoder.decodeStringElement(descriptor, 65)
            strBQ = compositeDecoder.decodeStringElement(descriptor, 66)
            strBR = compositeDecoder.decodeStringElement(descriptor, 67)
            strBS = compositeDecoder.decodeStringElement(descriptor, 68)
            // Every element was read, so all presence bits are set: -1 is all 32 bits of an Int,
            // covering elements 0 to 63 across the first two masks.
            bitMask0 = -1
            bitMask1 = -1
            // 31 is binary 11111, bits 0 to 4, covering the five elements 64 to 68 held by the
            // third mask; higher bits stay 0 because no element maps to them.
            bitMask2 = 31
        } else {
            // Otherwise the decoder names which element comes next, in any order and possibly
            // skipping some, until it reports DECODE_DONE (-1).
            var decodeElementIndex: Int
            while (true) {
                // Any index outside 0 to 68, including the library's code for an unrecognised key,
                // falls to the else branch and throws UnknownFieldException; whether unknown keys
                // are reported here at all depends on the format's own settings.
                decodeElementIndex = compositeDecoder.decodeElementIndex(descriptor)
                when (decodeElementIndex) {
                    -1 -> break

                    // Each branch reads the element with the decode call for its type and ORs its
                    // bit into the mask; for index 0 the mask becomes 0 or 1 = 1. If a key
                    // repeats, the later value overwrites the earlier one and the bit simply stays
                    // set.
                    0 -> {
                        strA = compositeDecoder.decodeStringElement(descriptor, 0)
                        bitMask0 = bitMask0 or (0x1 shl 0)
                    }

                    1 -> {
                        strB = compositeDecoder.decodeStringElement(descriptor, 1)
                        bitMask0 = bitMask0 or (0x1 shl 1)
                    }

                    2 -> {
                        strC = compositeDecoder.decodeStringElement(descriptor, 2)
                        bitMask0 = bitMask0 or (0x1 shl 2)
                    }

                    3 -> {
                        strD = compositeDecoder.decodeStringElement(descriptor, 3)
                        bitMask0 = bitMask0 or (0x1 shl 3)
                    }

                    4 -> {
                        strE = compositeDecoder.decodeStringElement(descriptor, 4)
                        bitMask0 = bitMask0 or (0x1 shl 4)
                    }

                    5 -> {
                        dblF = compositeDecoder.decodeDoubleElement(descriptor, 5)
                        bitMask0 = bitMask0 or (0x1 shl 5)
                    }

                    6 -> {
                        dblG = compositeDecoder.decodeDoubleElement(descriptor, 6)
                        bitMask0 = bitMask0 or (0x1 shl 6)
                    }

                    7 -> {
                        // The list read so far is passed as the previous value, so when the same
                        // key appears twice the format receives the earlier list, and what it does
                        // with it is up to the format; on the first occurrence listH is still
                        // null.
                        listH = compositeDecoder.decodeSerializableElement(descriptor, 7, ArrayListSerializer(StringSerializer), listH)
                        bitMask0 = bitMask0 or (0x1 shl 7)
                    }

                    8 -> {
                        listI = compositeDecoder.decodeSerializableElement(descriptor, 8, ArrayListSerializer(IntSerializer), listI)
                        bitMask0 = bitMask0 or (0x1 shl 8)
                    }

                    9 -> {
                        intJ = compositeDecoder.decodeIntElement(descriptor, 9)
                        bitMask0 = bitMask0 or (0x1 shl 9)
                    }

                    10 -> {
                        intK = compositeDecoder.decodeIntElement(descriptor, 10)
                        bitMask0 = bitMask0 or (0x1 shl 10)
                    }

                    11 -> {
                        intL = compositeDecoder.decodeIntElement(descriptor, 11)
                        bitMask0 = bitMask0 or (0x1 shl 11)
                    }

                    12 -> {
                        intM = compositeDecoder.decodeIntElement(descriptor, 12)
                        bitMask0 = bitMask0 or (0x1 shl 12)
                    }

                    13 -> {
                        strN = compositeDecoder.decodeStringElement(descriptor, 13)
                        bitMask0 = bitMask0 or (0x1 shl 13)
                    }

                    14 -> {
                        intO = compositeDecoder.decodeIntElement(descriptor, 14)
                        bitMask0 = bitMask0 or (0x1 shl 14)
                    }

                    15 -> {
                        intP = compositeDecoder.decodeIntElement(descriptor, 15)
                        bitMask0 = bitMask0 or (0x1 shl 15)
                    }

                    16 -> {
                        // Same as the other lists, but each item goes through ItemSerializer and
                        // the result stays untyped in listQ.
                        listQ = compositeDecoder.decodeSerializableElement(descriptor, 16, ArrayListSerializer(ItemSerializer), listQ)
                        bitMask0 = bitMask0 or (0x1 shl 16)
                    }

                    17 -> {
                        intR = compositeDecoder.decodeIntElement(descriptor, 17)
                        bitMask0 = bitMask0 or (0x1 shl 17)
                    }

                    18 -> {
                        intS = compositeDecoder.decodeIntElement(descriptor, 18)
                        bitMask0 = bitMask0 or (0x1 shl 18)
                    }

                    19 -> {
                        intT = compositeDecoder.decodeIntElement(descriptor, 19)
                        bitMask0 = bitMask0 or (0x1 shl 19)
                    }

                    20 -> {
                        boolU = compositeDecoder.decodeBooleanElement(descriptor, 20)
                        bitMask0 = bitMask0 or (0x1 shl 20)
                    }

                    21 -> {
                        intV = compositeDecoder.decodeIntElement(descriptor, 21)
                        bitMask0 = bitMask0 or (0x1 shl 21)
                    }

                    22 -> {
                        boolW = compositeDecoder.decodeBooleanElement(descriptor, 22)
                        bitMask0 = bitMask0 or (0x1 shl 22)
                    }

                    23 -> {
                        strX = compositeDecoder.decodeStringElement(descriptor, 23)
                        bitMask0 = bitMask0 or (0x1 shl 23)
                    }

                    24 -> {
                        intZ = compositeDecoder.decodeIntElement(descriptor, 24)
                        bitMask0 = bitMask0 or (0x1 shl 24)
                    }

                    25 -> {
                        intAA = compositeDecoder.decodeIntElement(descriptor, 25)
                        bitMask0 = bitMask0 or (0x1 shl 25)
                    }

                    26 -> {
                        intAB = compositeDecoder.decodeIntElement(descriptor, 26)
                        bitMask0 = bitMask0 or (0x1 shl 26)
                    }

                    27 -> {
                        intAC = compositeDecoder.decodeIntElement(descriptor, 27)
                        bitMask0 = bitMask0 or (0x1 shl 27)
                    }

                    28 -> {
                        intAD = compositeDecoder.decodeIntElement(descriptor, 28)
                        bitMask0 = bitMask0 or (0x1 shl 28)
                    }

                    29 -> {
                        intAE = compositeDecoder.decodeIntElement(descriptor, 29)
                        bitMask0 = bitMask0 or (0x1 shl 29)
                    }

                    30 -> {
                        strAF = compositeDecoder.decodeStringElement(descriptor, 30)
                        bitMask0 = bitMask0 or (0x1 shl 30)
                    }

                    31 -> {
                        intAG = compositeDecoder.decodeIntElement(descriptor, 31)
                        // 0x1 shl 31 is Int.MIN_VALUE, the sign bit, so once element 31 ("ag") is
                        // seen bitMask0 turns negative; the masks are used only as bit sets, so
                        // their sign has no other effect here.
                        bitMask0 = bitMask0 or (0x1 shl 31)
                    }

                    32 -> {
                        strAH = compositeDecoder.decodeStringElement(descriptor, 32)
                        // From index 32 on, bits go into bitMask1 starting again at bit 0: index
                        // 32 ("ah") uses bit 0 and index 63 ("bn") uses bit 31.
                        bitMask1 = bitMask1 or (0x1 shl 0)
                    }

                    33 -> {
                        intAI = compositeDecoder.decodeIntElement(descriptor, 33)
                        bitMask1 = bitMask1 or (0x1 shl 1)
                    }

                    34 -> {
                        strAJ = compositeDecoder.decodeStringElement(descriptor, 34)
                        bitMask1 = bitMask1 or (0x1 shl 2)
                    }

                    35 -> {
                        intAK = compositeDecoder.decodeIntElement(descriptor, 35)
                        bitMask1 = bitMask1 or (0x1 shl 3)
                    }

                    36 -> {
                        listAL = compositeDecoder.decodeSerializableElement(descriptor, 36, ArrayListSerializer(IntSerializer), listAL)
                        bitMask1 = bitMask1 or (0x1 shl 4)
                    }

                    37 -> {
                        listAM = compositeDecoder.decodeSerializableElement(descriptor, 37, ArrayListSerializer(DoubleSerializer), listAM)
                        bitMask1 = bitMask1 or (0x1 shl 5)
                    }

                    38 -> {
                        strAN = compositeDecoder.decodeStringElement(descriptor, 38)
                        bitMask1 = bitMask1 or (0x1 shl 6)
                    }

                    39 -> {
                        intAO = compositeDecoder.decodeIntElement(descriptor, 39)
                        bitMask1 = bitMask1 or (0x1 shl 7)
                    }

                    40 -> {
                        strAP = compositeDecoder.decodeStringElement(descriptor, 40)
                        bitMask1 = bitMask1 or (0x1 shl 8)
                    }

                    41 -> {
                        // Element 41 is the only Long element, read with decodeLongElement to
                        // match LongSerializer at the same position in childSerializers.
                        longAQ = compositeDecoder.decodeLongElement(descriptor, 41)
                        bitMask1 = bitMask1 or (0x1 shl 9)
                    }

                    42 -> {
                        strAR = compositeDecoder.decodeStringElement(descriptor, 42)
                        bitMask1 = bitMask1 or (0x1 shl 10)
                    }

                    43 -> {
                        intAT = compositeDecoder.decodeIntElement(descriptor, 43)
                        bitMask1 = bitMask1 or (0x1 shl 11)
                    }

                    44 -> {
                        intAU = compositeDecoder.decodeIntElement(descriptor, 44)
                        bitMask1 = bitMask1 or (0x1 shl 12)
                    }

                    45 -> {
                        strAV = compositeDecoder.decodeStringElement(descriptor, 45)
                        bitMask1 = bitMask1 or (0x1 shl 13)
                    }

                    46 -> {
                        intAW = compositeDecoder.decodeIntElement(descriptor, 46)
                        bitMask1 = bitMask1 or (0x1 shl 14)
                    }

                    47 -> {
                        intAX = compositeDecoder.decodeIntElement(descriptor, 47)
                        bitMask1 = bitMask1 or (0x1 shl 15)
                    }

                    48 -> {
                        intAY = compositeDecoder.decodeIntElement(descriptor, 48)
                        bitMask1 = bitMask1 or (0x1 shl 16)
                    }

                    49 -> {
                        intAZ = compositeDecoder.decodeIntElement(descriptor, 49)
                        bitMask1 = bitMask1 or (0x1 shl 17)
                    }

                    50 -> {
                        dblBA = compositeDecoder.decodeDoubleElement(descriptor, 50)
                        bitMask1 = bitMask1 or (0x1 shl 18)
                    }

                    51 -> {
                        dblBB = compositeDecoder.decodeDoubleElement(descriptor, 51)
                        bitMask1 = bitMask1 or (0x1 shl 19)
                    }

                    52 -> {
                        dblBC = compositeDecoder.decodeDoubleElement(descriptor, 52)
                        bitMask1 = bitMask1 or (0x1 shl 20)
                    }

                    53 -> {
                        dblBD = compositeDecoder.decodeDoubleElement(descriptor, 53)
                        bitMask1 = bitMask1 or (0x1 shl 21)
                    }

                    54 -> {
                        dblBE = compositeDecoder.decodeDoubleElement(descriptor, 54)
                        bitMask1 = bitMask1 or (0x1 shl 22)
                    }

                    55 -> {
                        dblBF = compositeDecoder.decodeDoubleElement(descriptor, 55)
                        bitMask1 = bitMask1 or (0x1 shl 23)
                    }

                    56 -> {
                        boolBG = compositeDecoder.decodeBooleanElement(descriptor, 56)
                        bitMask1 = bitMask1 or (0x1 shl 24)
                    }

                    57 -> {
                        dblBH = compositeDecoder.decodeDoubleElement(descriptor, 57)
                        bitMask1 = bitMask1 or (0x1 shl 25)
                    }

                    58 -> {
                        strBI = compositeDecoder.decodeStringElement(descriptor, 58)
                        bitMask1 = bitMask1 or (0x1 shl 26)
                    }

                    59 -> {
                        strBJ = compositeDecoder.decodeStringElement(descriptor, 59)
                        bitMask1 = bitMask1 or (0x1 shl 27)
                    }

                    60 -> {
                        strBK = compositeDecoder.decodeStringElement(descriptor, 60)
                        bitMask1 = bitMask1 or (0x1 shl 28)
                    }

                    61 -> {
                        strBL = compositeDecoder.decodeStringElement(descriptor, 61)
                        bitMask1 = bitMask1 or (0x1 shl 29)
                    }

                    62 -> {
                        strBM = compositeDecoder.decodeStringElement(descriptor, 62)
                        bitMask1 = bitMask1 or (0x1 shl 30)
                    }

                    63 -> {
                        strBN = compositeDecoder.decodeStringElement(descriptor, 63)
                        bitMask1 = bitMask1 or (0x1 shl 31)
                    }

                    64 -> {
                        strBO = compositeDecoder.decodeStringElement(descriptor, 64)
                        // Index 64 starts bitMask2 at bit 0; the five branches from here fill bits
                        // 0 to 4, the same value 31 the sequential path sets at once.
                        bitMask2 = bitMask2 or (0x1 shl 0)
                    }

                    65 -> {
                        strBP = compositeDecoder.decodeStringElement(descriptor, 65)
                        bitMask2 = bitMask2 or (0x1 shl 1)
                    }

                    66 -> {
                        strBQ = compositeDecoder.decodeStringElement(descriptor, 66)
                        bitMask2 = bitMask2 or (0x1 shl 2)
                    }

                    67 -> {
                        strBR = compositeDecoder.decodeStringElement(descriptor, 67)
                        bitMask2 = bitMask2 or (0x1 shl 3)
                    }

                    68 -> {
                        strBS = compositeDecoder.decodeStringElement(descriptor, 68)
                        // Index 68 is the last element; any higher index is rejected by the else
                        // branch below.
                        bitMask2 = bitMask2 or (0x1 shl 4)
                    }

                    else -> throw UnknownFieldException(decodeElementIndex)
                }
            }
        }
        // Closing the structure lets the format finish reading it; it runs after both the
        // sequential and the looping path, but not when a decode call or the else branch has
        // already thrown.
        compositeDecoder.endStructure(descriptor)

        // Passes the three masks first, then all 69 values in index order, to an AdUnitInfo
        // constructor. The masks carry which elements were present, since a local alone cannot
        // tell an input 0 or null from its starting value. The unchecked cast gives listQ the
        // parameter's type, and the last argument is passed as null.
        return AdUnitInfo(
            bitMask0,
            bitMask1,
            bitMask2,
            strA,
            strB,
            strC,
            strD,
            strE,
            dblF,
            dblG,
            listH,
            listI,
            intJ,
            intK,
            intL,
            intM,
            strN,
            intO,
            intP,
            listQ as List<Nothing>?,
            intR,
            intS,
            intT,
            boolU,
            intV,
            boolW,
            strX,
            intZ,
            intAA,
            intAB,
            intAC,
            intAD,
            intAE,
            strAF,
            intAG,
            strAH,
            intAI,
            strAJ,
            intAK,
            listAL,
            listAM,
            strAN,
            intAO,
            strAP,
            longAQ,
            strAR,
            intAT,
            intAU,
            strAV,
            intAW,
            intAX,
            intAY,
            intAZ,
            dblBA,
            dblBB,
            dblBC,
            dblBD,
            dblBE,
            dblBF,
            boolBG,
            dblBH,
            strBI,
            strBJ,
            strBK,
            strBL,
            strBM,
            strBN,
            strBO,
            strBP,
            strBQ,
            strBR,
            strBS,
            null
        )
    }
}
