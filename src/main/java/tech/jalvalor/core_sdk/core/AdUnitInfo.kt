/*
 * Holds one ad unit's mutable configuration in short-named fields, with named accessors layered on
 * top: each named var reads and writes its backing field, and the extra vals are further read-only
 * names for the same value. A second constructor builds an instance from three presence bitmasks
 * in the shape kotlinx.serialization uses. The companion's write$Self is the matching encoder and
 * skips values equal to their defaults. The two must stay aligned: a field's element index picks
 * its mask, index / 32 choosing seen0, seen1 or seen2 and index % 32 choosing the bit, so
 * inserting a field in the middle shifts every later index and bit.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * AdUnit and Payload are other names for AdUnitInfo, so code that uses any of the three works on
 * the same type.
 */
typealias AdUnit = AdUnitInfo

typealias Payload = AdUnitInfo

/**
 * Every field has a default, so AdUnitInfo() is valid: t starts at 1 and ak at -1, all other
 * numbers start at 0, strings are empty, and each instance gets new empty lists.
 */
class AdUnitInfo(
    var a: String = "",
    var b: String = "",
    var c: String = "",
    var d: String = "",
    var e: String = "",
    var f: Double = 0.0,
    var g: Double = 0.0,
    var h: MutableList<String> = mutableListOf(),
    var i: MutableList<Int> = mutableListOf(),
    var j: Int = 0,
    var k: Int = 0,
    var l: Int = 0,
    var m: Int = 0,
    var n: String = "",
    var o: Int = 0,
    var p: Int = 0,
    var q: MutableList<Item> = mutableListOf(),
    var r: Int = 0,
    var s: Int = 0,
    var t: Int = 1,
    var u: Boolean = false,
    var v: Int = 0,
    var w: Boolean = false,
    var x: String = "",
    var z: Int = 0,
    var aa: Int = 0,
    var ab: Int = 0,
    var ac: Int = 0,
    var ad: Int = 0,
    var ae: Int = 0,
    var af: String = "",
    var ag: Int = 0,
    var ah: String = "",
    var ai: Int = 0,
    var aj: String = "",
    var ak: Int = -1,
    var al: MutableList<Int> = mutableListOf(),
    var am: MutableList<Double> = mutableListOf(),
    var an: String = "",
    var ao: Int = 0,
    var ap: String = "",
    var aq: Long = 0L,
    var ar: String = "",
    var at: Int = 0,
    var au: Int = 0,
    var av: String = "",
    var aw: Int = 0,
    var ax: Int = 0,
    var ay: Int = 0,
    var az: Int = 0,
    var ba: Double = 0.0,
    var bb: Double = 0.0,
    var bc: Double = 0.0,
    var bd: Double = 0.0,
    var be: Double = 0.0,
    var bf: Double = 0.0,
    var bg: Boolean = false,
    var bh: Double = 0.0,
    var bi: String = "",
    var bj: String = "",
    var bk: String = "",
    var bl: String = "",
    var bm: String = "",
    var bn: String = "",
    var bo: String = "",
    var bp: String = "",
    var bq: String = "",
    var br: String = "",
    var bs: String = ""
) {
    // Runs the primary constructor with all defaults, then overwrites each field from its argument
    // only when that field's mask bit is set; an unset bit keeps the default even if an argument
    // was passed. Parameters arrive in declaration order: a through ag on seen0 bits 0 to 31, ah
    // through bn on seen1, and bo through bs on seen2.
    constructor(seen0: Int, seen1: Int, seen2: Int, a: String?, b: String?, c: String?, d: String?, e: String?, f: Double, g: Double, h: List<String>?, i: List<Int>?, j: Int, k: Int, l: Int, m: Int, n: String?, o: Int, p: Int, q: List<Item>?, r: Int, s: Int, t: Int, u: Boolean, v: Int, w: Boolean, x: String?, z: Int, aa: Int, ab: Int, ac: Int, ad: Int, ae: Int, af: String?, ag: Int, ah: String?, ai: Int, aj: String?, ak: Int, al: List<Int>?, am: List<Double>?, an: String?, ao: Int, ap: String?, aq: Long, ar: String?, at: Int, au: Int, av: String?, aw: Int, ax: Int, ay: Int, az: Int, ba: Double, bb: Double, bc: Double, bd: Double, be: Double, bf: Double, bg: Boolean, bh: Double, bi: String?, bj: String?, bk: String?, bl: String?, bm: String?, bn: String?, bo: String?, bp: String?, bq: String?, br: String?, bs: String?, serializationConstructorMarker: Any?) : this() {
        // String pattern: a set bit with a null value still yields "", so strings are never null
        // after decoding.
        this.a = if (seen0 and 1 != 0) a ?: "" else ""
        this.b = if (seen0 and 2 != 0) b ?: "" else ""
        this.c = if (seen0 and 4 != 0) c ?: "" else ""
        this.d = if (seen0 and 8 != 0) d ?: "" else ""
        this.e = if (seen0 and 16 != 0) e ?: "" else ""
        // Primitives take the argument as it is when the bit is set, since they have no null case.
        this.f = if (seen0 and 32 != 0) f else 0.0
        this.g = if (seen0 and 64 != 0) g else 0.0
        // List pattern: a present value is copied into a new mutable list, so later edits to this
        // field do not reach the caller's list, and a present null becomes an empty list.
        this.h = if (seen0 and 128 != 0) h?.toMutableList() ?: mutableListOf() else mutableListOf()
        this.i = if (seen0 and 256 != 0) i?.toMutableList() ?: mutableListOf() else mutableListOf()
        this.j = if (seen0 and 512 != 0) j else 0
        this.k = if (seen0 and 1024 != 0) k else 0
        this.l = if (seen0 and 2048 != 0) l else 0
        this.m = if (seen0 and 4096 != 0) m else 0
        this.n = if (seen0 and 8192 != 0) n ?: "" else ""
        this.o = if (seen0 and 16384 != 0) o else 0
        this.p = if (seen0 and 32768 != 0) p else 0
        this.q = if (seen0 and 65536 != 0) q?.toMutableList() ?: mutableListOf() else mutableListOf()
        this.r = if (seen0 and 131072 != 0) r else 0
        this.s = if (seen0 and 262144 != 0) s else 0
        // t falls back to 1, not 0, matching the primary default and the != 1 test in write$Self.
        this.t = if (seen0 and 524288 != 0) t else 1
        this.u = if (seen0 and 1048576 != 0) u else false
        this.v = if (seen0 and 2097152 != 0) v else 0
        this.w = if (seen0 and 4194304 != 0) w else false
        this.x = if (seen0 and 8388608 != 0) x ?: "" else ""
        this.z = if (seen0 and 16777216 != 0) z else 0
        this.aa = if (seen0 and 33554432 != 0) aa else 0
        this.ab = if (seen0 and 67108864 != 0) ab else 0
        this.ac = if (seen0 and 134217728 != 0) ac else 0
        this.ad = if (seen0 and 268435456 != 0) ad else 0
        this.ae = if (seen0 and 536870912 != 0) ae else 0
        this.af = if (seen0 and 1073741824 != 0) af ?: "" else ""
        // Int.MIN_VALUE is the single sign bit, 1 shl 31, so this tests bit 31; any nonzero
        // result, even a negative one, means the field is present.
        this.ag = if (seen0 and Int.MIN_VALUE != 0) ag else 0
        // seen1 starts again at bit 0, which stands for element index 32.
        this.ah = if (seen1 and 1 != 0) ah ?: "" else ""
        this.ai = if (seen1 and 2 != 0) ai else 0
        this.aj = if (seen1 and 4 != 0) aj ?: "" else ""
        // ak falls back to -1, the same default that the primary constructor and write$Self use.
        this.ak = if (seen1 and 8 != 0) ak else -1
        this.al = if (seen1 and 16 != 0) al?.toMutableList() ?: mutableListOf() else mutableListOf()
        this.am = if (seen1 and 32 != 0) am?.toMutableList() ?: mutableListOf() else mutableListOf()
        this.an = if (seen1 and 64 != 0) an ?: "" else ""
        this.ao = if (seen1 and 128 != 0) ao else 0
        this.ap = if (seen1 and 256 != 0) ap ?: "" else ""
        // Example: aq is element 41, and 41 - 32 = 9 gives bit 512 of seen1.
        this.aq = if (seen1 and 512 != 0) aq else 0L
        this.ar = if (seen1 and 1024 != 0) ar ?: "" else ""
        this.at = if (seen1 and 2048 != 0) at else 0
        this.au = if (seen1 and 4096 != 0) au else 0
        this.av = if (seen1 and 8192 != 0) av ?: "" else ""
        this.aw = if (seen1 and 16384 != 0) aw else 0
        this.ax = if (seen1 and 32768 != 0) ax else 0
        this.ay = if (seen1 and 65536 != 0) ay else 0
        this.az = if (seen1 and 131072 != 0) az else 0
        this.ba = if (seen1 and 262144 != 0) ba else 0.0
        this.bb = if (seen1 and 524288 != 0) bb else 0.0
        this.bc = if (seen1 and 1048576 != 0) bc else 0.0
        this.bd = if (seen1 and 2097152 != 0) bd else 0.0
        this.be = if (seen1 and 4194304 != 0) be else 0.0
        this.bf = if (seen1 and 8388608 != 0) bf else 0.0
        this.bg = if (seen1 and 16777216 != 0) bg else false
        this.bh = if (seen1 and 33554432 != 0) bh else 0.0
        this.bi = if (seen1 and 67108864 != 0) bi ?: "" else ""
        this.bj = if (seen1 and 134217728 != 0) bj ?: "" else ""
        this.bk = if (seen1 and 268435456 != 0) bk ?: "" else ""
        this.bl = if (seen1 and 536870912 != 0) bl ?: "" else ""
        this.bm = if (seen1 and 1073741824 != 0) bm ?: "" else ""
        this.bn = if (seen1 and Int.MIN_VALUE != 0) bn ?: "" else ""
        // seen2 covers only the last five elements, indexes 64 through 68.
        this.bo = if (seen2 and 1 != 0) bo ?: "" else ""
        this.bp = if (seen2 and 2 != 0) bp ?: "" else ""
        this.bq = if (seen2 and 4 != 0) bq ?: "" else ""
        this.br = if (seen2 and 8 != 0) br ?: "" else ""
        this.bs = if (seen2 and 16 != 0) bs ?: "" else ""
    }
    // Named accessor pattern: format reads and writes a, so setting format also changes formatName
    // and appId, which read a too.
    var format: String
        get() = a
        set(value) { a = value }
    val formatName: String get() = a
    val appId: String get() = a
    // adUnitId is the writable name for b; id, requestId, code and adUnitUid read the same value,
    // and AdFactory and SspCooldown key on it.
    var adUnitId: String
        get() = b
        set(value) { b = value }
    val id: String get() = b
    val requestId: String get() = b
    val code: String get() = b
    val adUnitUid: String get() = b
    var ids1: String
        get() = c
        set(value) { c = value }
    var ids1I: String
        get() = d
        set(value) { d = value }
    var ids2: String
        get() = e
        set(value) { e = value }
    // floorPrice writes f, and minPrice reads it back unchanged.
    var floorPrice: Double
        get() = f
        set(value) { f = value }
    val minPrice: Double get() = f
    var defaultShare: Double
        get() = g
        set(value) { g = value }
    // The list accessors hand out the stored list itself, not a copy, so adding through sspIds or
    // tags changes sspNames too.
    var sspNames: MutableList<String>
        get() = h
        set(value) { h = value }
    val sspIds: MutableList<String> get() = h
    val tags: MutableList<String> get() = h
    var weights: MutableList<Int>
        get() = i
        set(value) { i = value }
    var group: Int
        get() = j
        set(value) { j = value }
    var group4: Int
        get() = k
        set(value) { k = value }
    var group6: Int
        get() = l
        set(value) { l = value }
    var group11: Int
        get() = m
        set(value) { m = value }
    var ids2I: String
        get() = n
        set(value) { n = value }
    var group12: Int
        get() = o
        set(value) { o = value }
    var group15: Int
        get() = p
        set(value) { p = value }
    var sspEntries: MutableList<Item>
        get() = q
        set(value) { q = value }
    var size1: Int
        get() = r
        set(value) { r = value }
    var size4: Int
        get() = s
        set(value) { s = value }
    // parallelCount, requestCount and type all read t, whose default is 1.
    var parallelCount: Int
        get() = t
        set(value) { t = value }
    val requestCount: Int get() = t
    val type: Int get() = t
    // keepSizeOnFirstRequest writes u, a flag that defaults to false and is encoded only when
    // true.
    var keepSizeOnFirstRequest: Boolean
        get() = u
        set(value) { u = value }
    // loadOptions is the writable name for v; extras and adFormat read the same Int.
    var loadOptions: Int
        get() = v
        set(value) { v = value }
    val extras: Int get() = v
    val adFormat: Int get() = v
    var keepStored: Boolean
        get() = w
        set(value) { w = value }
    var ids4: String
        get() = x
        set(value) { x = value }
    var size6: Int
        get() = z
        set(value) { z = value }
    var size11: Int
        get() = aa
        set(value) { aa = value }
    var size12: Int
        get() = ab
        set(value) { ab = value }
    var size15: Int
        get() = ac
        set(value) { ac = value }
    var minCampaign: Int
        get() = ad
        set(value) { ad = value }
    var maxCampaign: Int
        get() = ae
        set(value) { ae = value }
    var ids4I: String
        get() = af
        set(value) { af = value }
    // maxCachedAds and maxCacheSize both read ag, the field on seen0 bit 31.
    var maxCachedAds: Int
        get() = ag
        set(value) { ag = value }
    val maxCacheSize: Int get() = ag
    var ids5: String
        get() = ah
        set(value) { ah = value }
    var copies: Int
        get() = ai
        set(value) { ai = value }
    var ids5I: String
        get() = aj
        set(value) { aj = value }
    // freqCapCount maps to ak, so an instance that was never given a value reports -1 here.
    var freqCapCount: Int
        get() = ak
        set(value) { ak = value }
    var configIds: MutableList<Int>
        get() = al
        set(value) { al = value }
    // ratios is the only List<Double> and is encoded at index 37 with Double.serializer().
    var ratios: MutableList<Double>
        get() = am
        set(value) { am = value }
    var ids6: String
        get() = an
        set(value) { an = value }
    var freqCapWindowSeconds: Int
        get() = ao
        set(value) { ao = value }
    var ids6I: String
        get() = ap
        set(value) { ap = value }
    // timeoutMs and timeoutMillis read the same Long, aq.
    var timeoutMs: Long
        get() = aq
        set(value) { aq = value }
    val timeoutMillis: Long get() = aq
    var ids9I: String
        get() = ar
        set(value) { ar = value }
    // cacheType writes au; adType and cacheMode read it.
    var cacheType: Int
        get() = au
        set(value) { au = value }
    val adType: Int get() = au
    val cacheMode: Int get() = au
    var ids10I: String
        get() = av
        set(value) { av = value }
    // refreshInterval decides AdFactory.createAd: any value above 0 makes it return true.
    var refreshInterval: Int
        get() = aw
        set(value) { aw = value }
    var floorRatio: Int
        get() = ax
        set(value) { ax = value }
    var delay: Int
        get() = ay
        set(value) { ay = value }
    var defaultPrice: Double
        get() = ba
        set(value) { ba = value }
    var adjustRate: Double
        get() = bb
        set(value) { bb = value }
    var decayFactor: Double
        get() = bc
        set(value) { bc = value }
    var highRatioThreshold: Double
        get() = bd
        set(value) { bd = value }
    var lowRatioThreshold: Double
        get() = be
        set(value) { be = value }
    var lowCtrThreshold: Double
        get() = bf
        set(value) { bf = value }
    // applyBidFloor writes bg, and useCachedFloor and useStoredPrice read the same flag.
    var applyBidFloor: Boolean
        get() = bg
        set(value) { bg = value }
    val useCachedFloor: Boolean get() = bg
    val useStoredPrice: Boolean get() = bg
    // bidDiscount has three read-only aliases, all of which read bh.
    var bidDiscount: Double
        get() = bh
        set(value) { bh = value }
    val bidFloorDiscount: Double get() = bh
    val floorDiscount: Double get() = bh
    val storedPriceDiscount: Double get() = bh
    var ids11: String
        get() = bi
        set(value) { bi = value }
    var ids11I: String
        get() = bj
        set(value) { bj = value }
    var ids12: String
        get() = bk
        set(value) { bk = value }
    var ids12I: String
        get() = bl
        set(value) { bl = value }
    var ids15: String
        get() = bm
        set(value) { bm = value }
    var ids15I: String
        get() = bn
        set(value) { bn = value }
    // bannerKey, interstitialKey and cfKey map to bo, bp and bq, which are elements 64 to 66 on
    // seen2 bits 0 to 2.
    var bannerKey: String
        get() = bo
        set(value) { bo = value }
    var interstitialKey: String
        get() = bp
        set(value) { bp = value }
    var cfKey: String
        get() = bq
        set(value) { bq = value }
    // Widens the Int delay to Long without scaling: ay = 250 gives 250L.
    val delayMs: Long get() = ay.toLong()
    // highCtrThreshold and minBid live outside the primary constructor, so neither the mask
    // constructor nor write$Self touches them; every instance, decoded ones included, starts them
    // at 0.0.
    var highCtrThreshold: Double = 0.0
    var minBid: Double = 0.0
    companion object {
        @JvmStatic
        fun `write$Self`(self: AdUnitInfo, output: CompositeEncoder, desc: SerialDescriptor) {
            // Strings are compared with "", so an empty value is left out and reads back as empty.
            if (output.shouldEncodeElementDefault(desc, 0) || self.a != "") output.encodeStringElement(desc, 0, self.a)
            if (output.shouldEncodeElementDefault(desc, 1) || self.b != "") output.encodeStringElement(desc, 1, self.b)
            if (output.shouldEncodeElementDefault(desc, 2) || self.c != "") output.encodeStringElement(desc, 2, self.c)
            if (output.shouldEncodeElementDefault(desc, 3) || self.d != "") output.encodeStringElement(desc, 3, self.d)
            if (output.shouldEncodeElementDefault(desc, 4) || self.e != "") output.encodeStringElement(desc, 4, self.e)
            // Doubles use IEEE comparison here, so -0.0 counts as equal to 0.0 and is skipped,
            // while NaN differs and is written.
            if (output.shouldEncodeElementDefault(desc, 5) || self.f != 0.0) output.encodeDoubleElement(desc, 5, self.f)
            if (output.shouldEncodeElementDefault(desc, 6) || self.g != 0.0) output.encodeDoubleElement(desc, 6, self.g)
            // Lists go through ListSerializer with the element type's serializer and are written
            // only when non-empty, unless defaults are requested.
            if (output.shouldEncodeElementDefault(desc, 7) || self.h.isNotEmpty()) output.encodeSerializableElement(desc, 7, ListSerializer(String.serializer()), self.h)
            if (output.shouldEncodeElementDefault(desc, 8) || self.i.isNotEmpty()) output.encodeSerializableElement(desc, 8, ListSerializer(Int.serializer()), self.i)
            if (output.shouldEncodeElementDefault(desc, 9) || self.j != 0) output.encodeIntElement(desc, 9, self.j)
            if (output.shouldEncodeElementDefault(desc, 10) || self.k != 0) output.encodeIntElement(desc, 10, self.k)
            if (output.shouldEncodeElementDefault(desc, 11) || self.l != 0) output.encodeIntElement(desc, 11, self.l)
            if (output.shouldEncodeElementDefault(desc, 12) || self.m != 0) output.encodeIntElement(desc, 12, self.m)
            if (output.shouldEncodeElementDefault(desc, 13) || self.n != "") output.encodeStringElement(desc, 13, self.n)
            if (output.shouldEncodeElementDefault(desc, 14) || self.o != 0) output.encodeIntElement(desc, 14, self.o)
            if (output.shouldEncodeElementDefault(desc, 15) || self.p != 0) output.encodeIntElement(desc, 15, self.p)
            // q's items use ItemSerializer, and an empty list is skipped like the other lists.
            if (output.shouldEncodeElementDefault(desc, 16) || self.q.isNotEmpty()) output.encodeSerializableElement(desc, 16, ListSerializer(ItemSerializer), self.q)
            if (output.shouldEncodeElementDefault(desc, 17) || self.r != 0) output.encodeIntElement(desc, 17, self.r)
            if (output.shouldEncodeElementDefault(desc, 18) || self.s != 0) output.encodeIntElement(desc, 18, self.s)
            // Example: t = 1 is skipped as the default, while t = 3 is written at index 19, which
            // the constructor reads through seen0 bit 524288.
            if (output.shouldEncodeElementDefault(desc, 19) || self.t != 1) output.encodeIntElement(desc, 19, self.t)
            if (output.shouldEncodeElementDefault(desc, 20) || self.u != false) output.encodeBooleanElement(desc, 20, self.u)
            if (output.shouldEncodeElementDefault(desc, 21) || self.v != 0) output.encodeIntElement(desc, 21, self.v)
            if (output.shouldEncodeElementDefault(desc, 22) || self.w != false) output.encodeBooleanElement(desc, 22, self.w)
            if (output.shouldEncodeElementDefault(desc, 23) || self.x != "") output.encodeStringElement(desc, 23, self.x)
            if (output.shouldEncodeElementDefault(desc, 24) || self.z != 0) output.encodeIntElement(desc, 24, self.z)
            if (output.shouldEncodeElementDefault(desc, 25) || self.aa != 0) output.encodeIntElement(desc, 25, self.aa)
            if (output.shouldEncodeElementDefault(desc, 26) || self.ab != 0) output.encodeIntElement(desc, 26, self.ab)
            if (output.shouldEncodeElementDefault(desc, 27) || self.ac != 0) output.encodeIntElement(desc, 27, self.ac)
            if (output.shouldEncodeElementDefault(desc, 28) || self.ad != 0) output.encodeIntElement(desc, 28, self.ad)
            if (output.shouldEncodeElementDefault(desc, 29) || self.ae != 0) output.encodeIntElement(desc, 29, self.ae)
            if (output.shouldEncodeElementDefault(desc, 30) || self.af != "") output.encodeStringElement(desc, 30, self.af)
            if (output.shouldEncodeElementDefault(desc, 31) || self.ag != 0) output.encodeIntElement(desc, 31, self.ag)
            if (output.shouldEncodeElementDefault(desc, 32) || self.ah != "") output.encodeStringElement(desc, 32, self.ah)
            if (output.shouldEncodeElementDefault(desc, 33) || self.ai != 0) output.encodeIntElement(desc, 33, self.ai)
            if (output.shouldEncodeElementDefault(desc, 34) || self.aj != "") output.encodeStringElement(desc, 34, self.aj)
            // ak's default is -1, so a stored 0 is written here while -1 is left out.
            if (output.shouldEncodeElementDefault(desc, 35) || self.ak != -1) output.encodeIntElement(desc, 35, self.ak)
            if (output.shouldEncodeElementDefault(desc, 36) || self.al.isNotEmpty()) output.encodeSerializableElement(desc, 36, ListSerializer(Int.serializer()), self.al)
            if (output.shouldEncodeElementDefault(desc, 37) || self.am.isNotEmpty()) output.encodeSerializableElement(desc, 37, ListSerializer(Double.serializer()), self.am)
            if (output.shouldEncodeElementDefault(desc, 38) || self.an != "") output.encodeStringElement(desc, 38, self.an)
            if (output.shouldEncodeElementDefault(desc, 39) || self.ao != 0) output.encodeIntElement(desc, 39, self.ao)
            if (output.shouldEncodeElementDefault(desc, 40) || self.ap != "") output.encodeStringElement(desc, 40, self.ap)
            // aq is compared with 0L and written with encodeLongElement, as it is the only Long
            // field.
            if (output.shouldEncodeElementDefault(desc, 41) || self.aq != 0L) output.encodeLongElement(desc, 41, self.aq)
            if (output.shouldEncodeElementDefault(desc, 42) || self.ar != "") output.encodeStringElement(desc, 42, self.ar)
            if (output.shouldEncodeElementDefault(desc, 43) || self.at != 0) output.encodeIntElement(desc, 43, self.at)
            if (output.shouldEncodeElementDefault(desc, 44) || self.au != 0) output.encodeIntElement(desc, 44, self.au)
            if (output.shouldEncodeElementDefault(desc, 45) || self.av != "") output.encodeStringElement(desc, 45, self.av)
            if (output.shouldEncodeElementDefault(desc, 46) || self.aw != 0) output.encodeIntElement(desc, 46, self.aw)
            if (output.shouldEncodeElementDefault(desc, 47) || self.ax != 0) output.encodeIntElement(desc, 47, self.ax)
            if (output.shouldEncodeElementDefault(desc, 48) || self.ay != 0) output.encodeIntElement(desc, 48, self.ay)
            if (output.shouldEncodeElementDefault(desc, 49) || self.az != 0) output.encodeIntElement(desc, 49, self.az)
            if (output.shouldEncodeElementDefault(desc, 50) || self.ba != 0.0) output.encodeDoubleElement(desc, 50, self.ba)
            if (output.shouldEncodeElementDefault(desc, 51) || self.bb != 0.0) output.encodeDoubleElement(desc, 51, self.bb)
            if (output.shouldEncodeElementDefault(desc, 52) || self.bc != 0.0) output.encodeDoubleElement(desc, 52, self.bc)
            if (output.shouldEncodeElementDefault(desc, 53) || self.bd != 0.0) output.encodeDoubleElement(desc, 53, self.bd)
            if (output.shouldEncodeElementDefault(desc, 54) || self.be != 0.0) output.encodeDoubleElement(desc, 54, self.be)
            if (output.shouldEncodeElementDefault(desc, 55) || self.bf != 0.0) output.encodeDoubleElement(desc, 55, self.bf)
            // Booleans are written only when true, unless defaults are requested.
            if (output.shouldEncodeElementDefault(desc, 56) || self.bg != false) output.encodeBooleanElement(desc, 56, self.bg)
            if (output.shouldEncodeElementDefault(desc, 57) || self.bh != 0.0) output.encodeDoubleElement(desc, 57, self.bh)
            if (output.shouldEncodeElementDefault(desc, 58) || self.bi != "") output.encodeStringElement(desc, 58, self.bi)
            if (output.shouldEncodeElementDefault(desc, 59) || self.bj != "") output.encodeStringElement(desc, 59, self.bj)
            if (output.shouldEncodeElementDefault(desc, 60) || self.bk != "") output.encodeStringElement(desc, 60, self.bk)
            if (output.shouldEncodeElementDefault(desc, 61) || self.bl != "") output.encodeStringElement(desc, 61, self.bl)
            if (output.shouldEncodeElementDefault(desc, 62) || self.bm != "") output.encodeStringElement(desc, 62, self.bm)
            if (output.shouldEncodeElementDefault(desc, 63) || self.bn != "") output.encodeStringElement(desc, 63, self.bn)
            if (output.shouldEncodeElementDefault(desc, 64) || self.bo != "") output.encodeStringElement(desc, 64, self.bo)
            if (output.shouldEncodeElementDefault(desc, 65) || self.bp != "") output.encodeStringElement(desc, 65, self.bp)
            if (output.shouldEncodeElementDefault(desc, 66) || self.bq != "") output.encodeStringElement(desc, 66, self.bq)
            if (output.shouldEncodeElementDefault(desc, 67) || self.br != "") output.encodeStringElement(desc, 67, self.br)
            // bs is the last element, index 68, matching seen2 bit 16 in the constructor.
            if (output.shouldEncodeElementDefault(desc, 68) || self.bs != "") output.encodeStringElement(desc, 68, self.bs)
        }
    }
}
