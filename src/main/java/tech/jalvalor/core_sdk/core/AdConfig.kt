/*
 * Holds the SDK's remote settings as 26 mutable fields with one- or two-letter names. It adds
 * named read-only getters over most of them, plus both directions of kotlinx.serialization
 * support: a constructor that takes a bitmask of present fields, and writeSelf, which writes the
 * fields back out. Field order is shared by three places: declaration order, the bit in seen1 and
 * the element index in writeSelf, with field k using bit 2^k and index k. Each default also
 * appears three times (parameter default, constructor fallback and the skip test in writeSelf), so
 * a change to one must be copied to the other two.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * Every field starts at its default, so AdConfig() is a complete config. s starts at "0" rather
 * than at an empty string.
 */
class AdConfig(
    var a: Boolean = false,
    var b: MutableList<AdUnitInfo> = mutableListOf(),
    var c: Long = 0L,
    var d: MutableList<String> = mutableListOf(),
    var e: Long = 0L,
    var f: Boolean = false,
    var g: Boolean = false,
    var h: Double = 0.0,
    var i: Int = 0,
    var j: String = "",
    var k: Int = 0,
    var l: Int = 0,
    var m: Boolean = false,
    var n: Int = 0,
    var o: Boolean = false,
    var p: String = "",
    var r: String = "",
    var s: String = "0",
    var t: Int = 0,
    var u: Double = 0.0,
    var w: Boolean = false,
    var x: String = "",
    var y: Int = 0,
    var z: Boolean = false,
    var aa: Boolean = false,
    var ab: Boolean = false
) {
    /**
     * Rebuilds a config from decoded values. Bit k of seen1 says whether field k was present, and
     * an absent field gets its default while its argument is ignored. Example: seen1 = 5 sets bits
     * 1 and 4, so a and c come from the arguments and every other field keeps its default. Present
     * lists are copied into new mutable lists, and a present but null list or string falls back to
     * empty (s falls back to "0").
     */
    constructor(seen1: Int, a: Boolean, b: List<AdUnitInfo>?, c: Long, d: List<String>?, e: Long, f: Boolean, g: Boolean, h: Double, i: Int, j: String?, k: Int, l: Int, m: Boolean, n: Int, o: Boolean, p: String?, r: String?, s: String?, t: Int, u: Double, w: Boolean, x: String?, y: Int, z: Boolean, aa: Boolean, ab: Boolean) : this() {
        this.a = if (seen1 and 1 != 0) a else false
        this.b = if (seen1 and 2 != 0) b?.toMutableList() ?: mutableListOf() else mutableListOf()
        this.c = if (seen1 and 4 != 0) c else 0L
        this.d = if (seen1 and 8 != 0) d?.toMutableList() ?: mutableListOf() else mutableListOf()
        this.e = if (seen1 and 16 != 0) e else 0L
        this.f = if (seen1 and 32 != 0) f else false
        this.g = if (seen1 and 64 != 0) g else false
        this.h = if (seen1 and 128 != 0) h else 0.0
        this.i = if (seen1 and 256 != 0) i else 0
        this.j = if (seen1 and 512 != 0) j ?: "" else ""
        this.k = if (seen1 and 1024 != 0) k else 0
        this.l = if (seen1 and 2048 != 0) l else 0
        this.m = if (seen1 and 4096 != 0) m else false
        this.n = if (seen1 and 8192 != 0) n else 0
        this.o = if (seen1 and 16384 != 0) o else false
        this.p = if (seen1 and 32768 != 0) p ?: "" else ""
        this.r = if (seen1 and 65536 != 0) r ?: "" else ""
        this.s = if (seen1 and 131072 != 0) s ?: "0" else "0"
        this.t = if (seen1 and 262144 != 0) t else 0
        this.u = if (seen1 and 524288 != 0) u else 0.0
        this.w = if (seen1 and 1048576 != 0) w else false
        this.x = if (seen1 and 2097152 != 0) x ?: "" else ""
        this.y = if (seen1 and 4194304 != 0) y else 0
        this.z = if (seen1 and 8388608 != 0) z else false
        this.aa = if (seen1 and 16777216 != 0) aa else false
        this.ab = if (seen1 and 33554432 != 0) ab else false
    }
    /**
     * Named views over the short fields. Several names read the same field. sspNames,
     * enabledSspNames and keys all return d. priceFloorEnabled, bidFloorEnabled and
     * storedPriceEnabled all return g. So writing d or g changes every alias at once. The list
     * getters return the live lists, not copies. n, t, x, y and ab have no named getter.
     */
    val disabled: Boolean get() = a
    val adUnits: MutableList<AdUnitInfo> get() = b
    val cacheInterval: Long get() = c
    val sspNames: MutableList<String> get() = d
    val enabledSspNames: MutableList<String> get() = d
    val keys: MutableList<String> get() = d
    val expiryTime: Long get() = e
    val usePackageVersion: Boolean get() = f
    val priceFloorEnabled: Boolean get() = g
    val bidFloorEnabled: Boolean get() = g
    val storedPriceEnabled: Boolean get() = g
    val ratio: Double get() = h
    val retries: Int get() = i
    val appKey: String get() = j
    val cacheHours: Int get() = k
    val cohort: Int get() = l
    val reportingEnabled: Boolean get() = m
    val enableBidAdjust: Boolean get() = o
    val classPathData: String get() = p
    val classPathValues: String get() = p
    val experiment: String get() = r
    val contentUrlMode: String get() = s
    val defaultRate: Double get() = u
    val sendRequestAgent: Boolean get() = w
    val ecpmEnabled: Boolean get() = z
    val biddingEnabled: Boolean get() = z
    val attributionEnabled: Boolean get() = aa
    val adAttributionEnabled: Boolean get() = aa
    companion object {
        @JvmStatic
        fun writeSelf(self: AdConfig, output: CompositeEncoder, desc: SerialDescriptor) {
            if (output.shouldEncodeElementDefault(desc, 0) || self.a != false) output.encodeBooleanElement(desc, 0, self.a)
            if (output.shouldEncodeElementDefault(desc, 1) || self.b.isNotEmpty()) output.encodeSerializableElement(desc, 1, ListSerializer(PayloadSerializer), self.b)
            if (output.shouldEncodeElementDefault(desc, 2) || self.c != 0L) output.encodeLongElement(desc, 2, self.c)
            if (output.shouldEncodeElementDefault(desc, 3) || self.d.isNotEmpty()) output.encodeSerializableElement(desc, 3, ListSerializer(String.serializer()), self.d)
            if (output.shouldEncodeElementDefault(desc, 4) || self.e != 0L) output.encodeLongElement(desc, 4, self.e)
            if (output.shouldEncodeElementDefault(desc, 5) || self.f != false) output.encodeBooleanElement(desc, 5, self.f)
            if (output.shouldEncodeElementDefault(desc, 6) || self.g != false) output.encodeBooleanElement(desc, 6, self.g)
            if (output.shouldEncodeElementDefault(desc, 7) || self.h != 0.0) output.encodeDoubleElement(desc, 7, self.h)
            if (output.shouldEncodeElementDefault(desc, 8) || self.i != 0) output.encodeIntElement(desc, 8, self.i)
            if (output.shouldEncodeElementDefault(desc, 9) || self.j != "") output.encodeStringElement(desc, 9, self.j)
            if (output.shouldEncodeElementDefault(desc, 10) || self.k != 0) output.encodeIntElement(desc, 10, self.k)
            if (output.shouldEncodeElementDefault(desc, 11) || self.l != 0) output.encodeIntElement(desc, 11, self.l)
            if (output.shouldEncodeElementDefault(desc, 12) || self.m != false) output.encodeBooleanElement(desc, 12, self.m)
            if (output.shouldEncodeElementDefault(desc, 13) || self.n != 0) output.encodeIntElement(desc, 13, self.n)
            if (output.shouldEncodeElementDefault(desc, 14) || self.o != false) output.encodeBooleanElement(desc, 14, self.o)
            if (output.shouldEncodeElementDefault(desc, 15) || self.p != "") output.encodeStringElement(desc, 15, self.p)
            if (output.shouldEncodeElementDefault(desc, 16) || self.r != "") output.encodeStringElement(desc, 16, self.r)
            // Compares against "0", which matches this field's default.
            if (output.shouldEncodeElementDefault(desc, 17) || self.s != "0") output.encodeStringElement(desc, 17, self.s)
            if (output.shouldEncodeElementDefault(desc, 18) || self.t != 0) output.encodeIntElement(desc, 18, self.t)
            if (output.shouldEncodeElementDefault(desc, 19) || self.u != 0.0) output.encodeDoubleElement(desc, 19, self.u)
            if (output.shouldEncodeElementDefault(desc, 20) || self.w != false) output.encodeBooleanElement(desc, 20, self.w)
            if (output.shouldEncodeElementDefault(desc, 21) || self.x != "") output.encodeStringElement(desc, 21, self.x)
            if (output.shouldEncodeElementDefault(desc, 22) || self.y != 0) output.encodeIntElement(desc, 22, self.y)
            if (output.shouldEncodeElementDefault(desc, 23) || self.z != false) output.encodeBooleanElement(desc, 23, self.z)
            if (output.shouldEncodeElementDefault(desc, 24) || self.aa != false) output.encodeBooleanElement(desc, 24, self.aa)
            if (output.shouldEncodeElementDefault(desc, 25) || self.ab != false) output.encodeBooleanElement(desc, 25, self.ab)
        }
    }
}
