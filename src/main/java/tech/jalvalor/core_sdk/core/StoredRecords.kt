/*
 * Declares stored records whose properties are single letters with defaults, each paired with a
 * custom serializer. Each class has a second constructor that takes a mask: bit i set means
 * element i was read, and every other element gets its default. Each class also has a companion
 * write function that emits an element only when it differs from its default or the encoder asks
 * for defaults. Skipping defaults on write and restoring them from the mask on read gives back the
 * same values. Named properties are views onto the letter fields, and names that share a field
 * change together.
 */
package tech.jalvalor.core_sdk.core

import java.util.Collections
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder



/**
 * a is exposed as lastInHouseRefresh. b is exposed under four names, all returning the same bid
 * list.
 */
@Serializable(with = AdListSerializer::class)
class AdCacheStore(
    var a: Long = 0L,
    var b: MutableList<BidInfo> = Collections.synchronizedList(mutableListOf())
) {
    /**
     * A decoded list is copied into a new synchronized list, so later changes never reach the
     * decoded list and single calls stay locked. An absent or null list gives an empty
     * synchronized list.
     */
    constructor(seen0: Int, a: Long, b: List<BidInfo>?, serializationConstructorMarker: Any?) : this() {
        this.a = if (seen0 and 1 != 0) a else 0L
        this.b = if (seen0 and 2 != 0) Collections.synchronizedList(b?.toMutableList() ?: mutableListOf()) else Collections.synchronizedList(mutableListOf())
    }
    val lastInHouseRefresh: Long get() = a
    val bids: MutableList<BidInfo> get() = b
    val bidInfos: MutableList<BidInfo> get() = b
    val adUnitPrices: MutableList<BidInfo> get() = b
    val entries: MutableList<BidInfo> get() = b
    companion object {
        @JvmStatic
        fun `write$Self`(self: AdCacheStore, output: CompositeEncoder, desc: SerialDescriptor) {
            // A zero a and an empty b are skipped unless defaults are requested. Under
            // JsonProvider's Json, which leaves encodeDefaults off, a new store writes no
            // elements.
            if (output.shouldEncodeElementDefault(desc, 0) || self.a != 0L) output.encodeLongElement(desc, 0, self.a)
            if (output.shouldEncodeElementDefault(desc, 1) || self.b.isNotEmpty()) output.encodeSerializableElement(desc, 1, ListSerializer(BidInfoSerializer), self.b)
        }
    }
}

/**
 * Four elements sit on bits 1, 2, 4 and 8 of the mask. The mask constructor here takes no trailing
 * marker parameter, unlike the other classes.
 */
@Serializable(with = CacheEntrySerializer::class)
class CacheEntry(
    var a: Long = 0L,
    var b: MutableList<DailyStats> = mutableListOf(),
    var c: String = "",
    var d: String = ""
) {
    /**
     * Null strings become empty. A mask of 5 keeps a and c, leaves b as an empty list and leaves d
     * blank.
     */
    constructor(seen1: Int, a: Long, b: List<DailyStats>?, c: String?, d: String?) : this() {
        this.a = if (seen1 and 1 != 0) a else 0L
        this.b = if (seen1 and 2 != 0) b?.toMutableList() ?: mutableListOf() else mutableListOf()
        this.c = if (seen1 and 4 != 0) c ?: "" else ""
        this.d = if (seen1 and 8 != 0) d ?: "" else ""
    }
    /**
     * dailyStats, entries and configs are three names for b. userId is d, and sdkVersion is c.
     */
    var dailyStats: MutableList<DailyStats>
        get() = b
        set(value) { b = value }
    var entries: MutableList<DailyStats>
        get() = b
        set(value) { b = value }
    var configs: MutableList<DailyStats>
        get() = b
        set(value) { b = value }
    var userId: String
        get() = d
        set(value) { d = value }
    var sdkVersion: String
        get() = c
        set(value) { c = value }
    /**
     * Not one of the four elements. writeSelf never writes it and the mask constructor never sets
     * it, so after any decode through them it is empty.
     */
    var appId: String = ""
    companion object {
        @JvmStatic
        fun writeSelf(self: CacheEntry, output: CompositeEncoder, desc: SerialDescriptor) {
            // shouldEncodeElementDefault lets the encoder's settings force defaults out. Otherwise
            // zero, an empty list and empty strings are skipped.
            if (output.shouldEncodeElementDefault(desc, 0) || self.a != 0L) output.encodeLongElement(desc, 0, self.a)
            if (output.shouldEncodeElementDefault(desc, 1) || self.b.isNotEmpty()) output.encodeSerializableElement(desc, 1, ListSerializer(DailyStatsSerializer), self.b)
            if (output.shouldEncodeElementDefault(desc, 2) || self.c != "") output.encodeStringElement(desc, 2, self.c)
            if (output.shouldEncodeElementDefault(desc, 3) || self.d != "") output.encodeStringElement(desc, 3, self.d)
        }
    }
}

/**
 * SspStatsSerializer builds this class through the mask constructor and writes it through
 * write$Self.
 */
@Serializable(with = SspStatsSerializer::class)
class SspStats(
    var a: String = "",
    var b: LoadTimeStats = LoadTimeStats(),
    var c: LoadTimeStats = LoadTimeStats(),
    var d: EventCounters = EventCounters(),
    var e: EventCounters = EventCounters(),
    var f: Double = 0.0,
    var g: Long = 0L
) {
    /**
     * Reference fields fall back to new defaults when they are absent or null. f and g are
     * primitives, so only the mask decides them. For input holding only a and f,
     * SspStatsSerializer passes 1 or 32 = 33, which keeps a and f and defaults the rest.
     */
    constructor(seen0: Int, a: String?, b: LoadTimeStats?, c: LoadTimeStats?, d: EventCounters?, e: EventCounters?, f: Double, g: Long, serializationConstructorMarker: Any?) : this() {
        this.a = if (seen0 and 1 != 0) a ?: "" else ""
        this.b = if (seen0 and 2 != 0) b ?: LoadTimeStats() else LoadTimeStats()
        this.c = if (seen0 and 4 != 0) c ?: LoadTimeStats() else LoadTimeStats()
        this.d = if (seen0 and 8 != 0) d ?: EventCounters() else EventCounters()
        this.e = if (seen0 and 16 != 0) e ?: EventCounters() else EventCounters()
        this.f = if (seen0 and 32 != 0) f else 0.0
        this.g = if (seen0 and 64 != 0) g else 0L
    }
    /**
     * sspName is a, loadTime is b and failTime is c. counts and counters are d, and uacCounts is
     * e. revenue and totalRevenue are f, and revenueCount and totalCount are g.
     */
    var sspName: String
        get() = a
        set(value) { a = value }
    var loadTime: LoadTimeStats
        get() = b
        set(value) { b = value }
    var failTime: LoadTimeStats
        get() = c
        set(value) { c = value }
    var counts: EventCounters
        get() = d
        set(value) { d = value }
    var counters: EventCounters
        get() = d
        set(value) { d = value }
    var uacCounts: EventCounters
        get() = e
        set(value) { e = value }
    var revenue: Double
        get() = f
        set(value) { f = value }
    var totalRevenue: Double
        get() = f
        set(value) { f = value }
    var revenueCount: Long
        get() = g
        set(value) { g = value }
    var totalCount: Long
        get() = g
        set(value) { g = value }
    companion object {
        @JvmStatic
        fun `write$Self`(self: SspStats, output: CompositeEncoder, desc: SerialDescriptor) {
            if (output.shouldEncodeElementDefault(desc, 0) || self.a != "") output.encodeStringElement(desc, 0, self.a)
            // Elements 1 to 4 are written every time, even at their defaults, unlike a, f and g.
            output.encodeSerializableElement(desc, 1, LoadTimeStatsSerializer, self.b)
            output.encodeSerializableElement(desc, 2, LoadTimeStatsSerializer, self.c)
            output.encodeSerializableElement(desc, 3, LongTripleSerializer, self.d)
            output.encodeSerializableElement(desc, 4, LongTripleSerializer, self.e)
            if (output.shouldEncodeElementDefault(desc, 5) || self.f != 0.0) output.encodeDoubleElement(desc, 5, self.f)
            if (output.shouldEncodeElementDefault(desc, 6) || self.g != 0L) output.encodeLongElement(desc, 6, self.g)
        }
    }
}

/**
 * Serialized by LongTripleSerializer, which SspStatsSerializer also uses for its elements 3 and 4.
 */
@Serializable(with = LongTripleSerializer::class)
class EventCounters(
    var a: Long = 0L,
    var b: Long = 0L,
    var c: Long = 0L
) {
    /**
     * Three longs on bits 1, 2 and 4. An absent one stays 0.
     */
    constructor(seen0: Int, a: Long, b: Long, c: Long, serializationConstructorMarker: Any?) : this() {
        this.a = if (seen0 and 1 != 0) a else 0L
        this.b = if (seen0 and 2 != 0) b else 0L
        this.c = if (seen0 and 4 != 0) c else 0L
    }
    /**
     * requests and attempts share a, loads and successes share b, and impressions and revenueCount
     * share c.
     */
    var requests: Long
        get() = a
        set(value) { a = value }
    var attempts: Long
        get() = a
        set(value) { a = value }
    var loads: Long
        get() = b
        set(value) { b = value }
    var successes: Long
        get() = b
        set(value) { b = value }
    var impressions: Long
        get() = c
        set(value) { c = value }
    var revenueCount: Long
        get() = c
        set(value) { c = value }
    /**
     * Outside the three elements: write$Self skips it and the mask constructor leaves it 0, so it
     * resets on any decode through them.
     */
    var clicks: Long = 0L
    companion object {
        @JvmStatic
        fun `write$Self`(self: EventCounters, output: CompositeEncoder, desc: SerialDescriptor) {
            if (output.shouldEncodeElementDefault(desc, 0) || self.a != 0L) output.encodeLongElement(desc, 0, self.a)
            if (output.shouldEncodeElementDefault(desc, 1) || self.b != 0L) output.encodeLongElement(desc, 1, self.b)
            if (output.shouldEncodeElementDefault(desc, 2) || self.c != 0L) output.encodeLongElement(desc, 2, self.c)
        }
    }
}

@Serializable(with = SdkSettingsSerializer::class)
class SdkSettings(
    var a: String = "",
    var b: String = "",
    var c: String = "",
    var d: String = "",
    var e: String = "",
    var f: String = "",
    var g: String = "",
    var h: String = "",
    var i: String = "",
    var j: String = "",
    var k: String = "",
    var l: String = "",
    var m: String = "",
    var n: String = "",
    var o: String = "",
    var p: String = "",
    var q: String = "",
    var r: String = "",
    var s: String = "",
    var t: String = "",
    var u: String = "",
    var v: String = "",
    var w: String = "",
    var x: String = "",
    var y: String = ""
) {
    /**
     * Twenty-five strings, with field i (a at 0 to y at 24) on bit 2 to the power i, so y's bit is
     * 16777216. A mask of 16777217 keeps a and y and blanks the other 23 fields.
     */
    constructor(seen0: Int, a: String?, b: String?, c: String?, d: String?, e: String?, f: String?, g: String?, h: String?, i: String?, j: String?, k: String?, l: String?, m: String?, n: String?, o: String?, p: String?, q: String?, r: String?, s: String?, t: String?, u: String?, v: String?, w: String?, x: String?, y: String?, serializationConstructorMarker: Any?) : this() {
        this.a = if (seen0 and 1 != 0) a ?: "" else ""
        this.b = if (seen0 and 2 != 0) b ?: "" else ""
        this.c = if (seen0 and 4 != 0) c ?: "" else ""
        this.d = if (seen0 and 8 != 0) d ?: "" else ""
        this.e = if (seen0 and 16 != 0) e ?: "" else ""
        this.f = if (seen0 and 32 != 0) f ?: "" else ""
        this.g = if (seen0 and 64 != 0) g ?: "" else ""
        this.h = if (seen0 and 128 != 0) h ?: "" else ""
        this.i = if (seen0 and 256 != 0) i ?: "" else ""
        this.j = if (seen0 and 512 != 0) j ?: "" else ""
        this.k = if (seen0 and 1024 != 0) k ?: "" else ""
        this.l = if (seen0 and 2048 != 0) l ?: "" else ""
        this.m = if (seen0 and 4096 != 0) m ?: "" else ""
        this.n = if (seen0 and 8192 != 0) n ?: "" else ""
        this.o = if (seen0 and 16384 != 0) o ?: "" else ""
        this.p = if (seen0 and 32768 != 0) p ?: "" else ""
        this.q = if (seen0 and 65536 != 0) q ?: "" else ""
        this.r = if (seen0 and 131072 != 0) r ?: "" else ""
        this.s = if (seen0 and 262144 != 0) s ?: "" else ""
        this.t = if (seen0 and 524288 != 0) t ?: "" else ""
        this.u = if (seen0 and 1048576 != 0) u ?: "" else ""
        this.v = if (seen0 and 2097152 != 0) v ?: "" else ""
        this.w = if (seen0 and 4194304 != 0) w ?: "" else ""
        this.x = if (seen0 and 8388608 != 0) x ?: "" else ""
        this.y = if (seen0 and 16777216 != 0) y ?: "" else ""
    }
    companion object {
        /**
         * Both members read AdManager on every call; nothing is stored in SdkSettings.
         */
        val configId: String get() = AdManager.adUnitId

        fun retryDelay(attempt: Int) = AdManager.getRetryDelay(attempt)

        @JvmStatic
        fun `write$Self`(self: SdkSettings, output: CompositeEncoder, desc: SerialDescriptor) {
            // Each field is written only when it is non-empty or defaults are requested. An
            // all-empty instance therefore writes nothing while encodeDefaults is off.
            if (output.shouldEncodeElementDefault(desc, 0) || self.a != "") output.encodeStringElement(desc, 0, self.a)
            if (output.shouldEncodeElementDefault(desc, 1) || self.b != "") output.encodeStringElement(desc, 1, self.b)
            if (output.shouldEncodeElementDefault(desc, 2) || self.c != "") output.encodeStringElement(desc, 2, self.c)
            if (output.shouldEncodeElementDefault(desc, 3) || self.d != "") output.encodeStringElement(desc, 3, self.d)
            if (output.shouldEncodeElementDefault(desc, 4) || self.e != "") output.encodeStringElement(desc, 4, self.e)
            if (output.shouldEncodeElementDefault(desc, 5) || self.f != "") output.encodeStringElement(desc, 5, self.f)
            if (output.shouldEncodeElementDefault(desc, 6) || self.g != "") output.encodeStringElement(desc, 6, self.g)
            if (output.shouldEncodeElementDefault(desc, 7) || self.h != "") output.encodeStringElement(desc, 7, self.h)
            if (output.shouldEncodeElementDefault(desc, 8) || self.i != "") output.encodeStringElement(desc, 8, self.i)
            if (output.shouldEncodeElementDefault(desc, 9) || self.j != "") output.encodeStringElement(desc, 9, self.j)
            if (output.shouldEncodeElementDefault(desc, 10) || self.k != "") output.encodeStringElement(desc, 10, self.k)
            if (output.shouldEncodeElementDefault(desc, 11) || self.l != "") output.encodeStringElement(desc, 11, self.l)
            if (output.shouldEncodeElementDefault(desc, 12) || self.m != "") output.encodeStringElement(desc, 12, self.m)
            if (output.shouldEncodeElementDefault(desc, 13) || self.n != "") output.encodeStringElement(desc, 13, self.n)
            if (output.shouldEncodeElementDefault(desc, 14) || self.o != "") output.encodeStringElement(desc, 14, self.o)
            if (output.shouldEncodeElementDefault(desc, 15) || self.p != "") output.encodeStringElement(desc, 15, self.p)
            if (output.shouldEncodeElementDefault(desc, 16) || self.q != "") output.encodeStringElement(desc, 16, self.q)
            if (output.shouldEncodeElementDefault(desc, 17) || self.r != "") output.encodeStringElement(desc, 17, self.r)
            if (output.shouldEncodeElementDefault(desc, 18) || self.s != "") output.encodeStringElement(desc, 18, self.s)
            if (output.shouldEncodeElementDefault(desc, 19) || self.t != "") output.encodeStringElement(desc, 19, self.t)
            if (output.shouldEncodeElementDefault(desc, 20) || self.u != "") output.encodeStringElement(desc, 20, self.u)
            if (output.shouldEncodeElementDefault(desc, 21) || self.v != "") output.encodeStringElement(desc, 21, self.v)
            if (output.shouldEncodeElementDefault(desc, 22) || self.w != "") output.encodeStringElement(desc, 22, self.w)
            if (output.shouldEncodeElementDefault(desc, 23) || self.x != "") output.encodeStringElement(desc, 23, self.x)
            if (output.shouldEncodeElementDefault(desc, 24) || self.y != "") output.encodeStringElement(desc, 24, self.y)
        }
    }
}

/**
 * Seven strings, serialized by SevenStringSerializer.
 */
@Serializable(with = SevenStringSerializer::class)
class ResponseRecord(
    var a: String = "",
    var b: String = "",
    var c: String = "",
    var d: String = "",
    var e: String = "",
    var f: String = "",
    var g: String = ""
) {
    /**
     * Same mask pattern, with the seven fields on bits 1 to 64.
     */
    constructor(seen0: Int, a: String?, b: String?, c: String?, d: String?, e: String?, f: String?, g: String?, serializationConstructorMarker: Any?) : this() {
        this.a = if (seen0 and 1 != 0) a ?: "" else ""
        this.b = if (seen0 and 2 != 0) b ?: "" else ""
        this.c = if (seen0 and 4 != 0) c ?: "" else ""
        this.d = if (seen0 and 8 != 0) d ?: "" else ""
        this.e = if (seen0 and 16 != 0) e ?: "" else ""
        this.f = if (seen0 and 32 != 0) f ?: "" else ""
        this.g = if (seen0 and 64 != 0) g ?: "" else ""
    }
    companion object {
        @JvmStatic
        fun `write$Self`(self: ResponseRecord, output: CompositeEncoder, desc: SerialDescriptor) {
            if (output.shouldEncodeElementDefault(desc, 0) || self.a != "") output.encodeStringElement(desc, 0, self.a)
            if (output.shouldEncodeElementDefault(desc, 1) || self.b != "") output.encodeStringElement(desc, 1, self.b)
            if (output.shouldEncodeElementDefault(desc, 2) || self.c != "") output.encodeStringElement(desc, 2, self.c)
            if (output.shouldEncodeElementDefault(desc, 3) || self.d != "") output.encodeStringElement(desc, 3, self.d)
            if (output.shouldEncodeElementDefault(desc, 4) || self.e != "") output.encodeStringElement(desc, 4, self.e)
            if (output.shouldEncodeElementDefault(desc, 5) || self.f != "") output.encodeStringElement(desc, 5, self.f)
            if (output.shouldEncodeElementDefault(desc, 6) || self.g != "") output.encodeStringElement(desc, 6, self.g)
        }
    }
}

/**
 * A name string plus a list of AdEntry, serialized by NamedListSerializer.
 */
@Serializable(with = NamedListSerializer::class)
class AdBatch(
    var a: String = "",
    var b: MutableList<AdEntry> = mutableListOf()
) {
    /**
     * Decoded entries are copied into a new mutable list. AdEntry has no fields, so each entry
     * carries no data of its own.
     */
    constructor(seen0: Int, a: String?, b: List<AdEntry>?, serializationConstructorMarker: Any?) : this() {
        this.a = if (seen0 and 1 != 0) a ?: "" else ""
        this.b = if (seen0 and 2 != 0) b?.toMutableList() ?: mutableListOf() else mutableListOf()
    }
    companion object {
        @JvmStatic
        fun `write$Self`(self: AdBatch, output: CompositeEncoder, desc: SerialDescriptor) {
            if (output.shouldEncodeElementDefault(desc, 0) || self.a != "") output.encodeStringElement(desc, 0, self.a)
            if (output.shouldEncodeElementDefault(desc, 1) || self.b.isNotEmpty()) output.encodeSerializableElement(desc, 1, ListSerializer(AdEntrySerializer), self.b)
        }
    }
}
