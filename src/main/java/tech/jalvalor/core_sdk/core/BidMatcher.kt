/*
 * Provides standalone String extensions: one builds a URL query string, one splits a 16-character
 * token out of a string, one reads a credential parameter from an adapter-response JSON, one maps
 * display names to AdFormat values, and one checks a dd-MM-yyyy date against a day window. The
 * functions share no state. The JSON lookup and the date check catch every Throwable, report it
 * through ErrorReporter2 with a fixed tag, and return null or false.
 */
package tech.jalvalor.core_sdk.core

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

/**
 * Keys and values are form-encoded as UTF-8, so a space becomes '+': {"a b" to "1"} on "x" gives
 * "x?a+b=1". A null or empty map returns the receiver unchanged.
 */
fun String.appendQueryParams(params: Map<String, String>?): String {
    if (params.isNullOrEmpty()) return this

    val query = params.entries.joinToString("&") { (k, v) ->
        "${URLEncoder.encode(k, "UTF-8")}=${URLEncoder.encode(v, "UTF-8")}"
    }

    return "$this?$query"
}

fun String.splitTrailingToken(): Pair<String, String> {
    // Anything shorter than the 16-character token yields two empty strings.
    if (this.length < 16) return "" to ""

    // The pair is (token, remainder). At length 35 or more the token is the fixed window at
    // indices 19 to 34, so a 40-character input leaves a remainder of its first 19 and last 5
    // characters.
    return if (this.length >= 35) {
        val token = this.substring(19, 35)              // chars[19..34]
        val prefix = this.removeRange(19, 35) // remove them
        token to prefix
    } else {
        // From 16 to 34 characters the token is the tail, so a 20-character input leaves a
        // 4-character remainder.
        val token = this.takeLast(16)
        val prefix = this.dropLast(16)
        token to prefix
    }
}

fun String.parseGamParameter(): String? {
    return try {


        val items = JSONObject(this)
        // A missing key ends the search with null, and non-object array entries are skipped below.
        val gamList = items.optJSONArray("Adapter Responses") ?: return null

        val gamListCasted = mutableListOf<JSONObject>()
        for (i in 0 until gamList.length()) {
            gamList.optJSONObject(i)?.let { gamListCasted.add(it) }
        }

        // Only the first entry whose source name and Credentials class_name both match is used.
        val crackleBlock = gamListCasted.firstOrNull {

            if (it.optString("Ad Source Name") == "Crackle") {
                val credentials = it.optJSONObject("Credentials")
                if (credentials?.optString("class_name") == "abc") {
                    return@firstOrNull true
                }
            }
            return@firstOrNull false
        } ?: return null

        val credentials = crackleBlock.optJSONObject("Credentials") ?: return null
        val value = credentials.optString("parameter")
        // An absent or empty parameter comes back as null, not as an empty string.
        value.takeIf { it.isNotEmpty() }
    } catch (e: Throwable) {
        ErrorReporter2.reportError(
            e.stackTraceToString(),
            "GET_PARAMS_VALUE_FROM_GAM_EXCEPTION"
        )
        null
    }
}

fun String.adFormatFromName(): AdFormat {
    // Matching is exact and case-sensitive. Unknown names fall back to B(), and sized formats get
    // zero dimensions.
    return when (this) {
        "App Open" -> AdFormat.AO
        "Adaptive Banner" -> AdFormat.AB(0)

        "Interstitial" -> AdFormat.I
        "Rewarded" -> AdFormat.R
        "Rewarded Interstitial" -> AdFormat.RI

        "Leaderboard Banner" -> AdFormat.LeB

        "Rectangle Banner" -> AdFormat.RB
        "Native" -> AdFormat.N
        "Custom Banner" -> AdFormat.CB(0, 0)
        "Leaderboard Unified" -> AdFormat.LeU
        "Large Unified" -> AdFormat.LU()
        "Adaptive Unified" -> AdFormat.AU(0)
        "Rectangle Unified" -> AdFormat.RU
        "Custom Unified" -> AdFormat.CU(0, 0)
        "Large Banner" -> AdFormat.LB()
        "Unified" -> AdFormat.U()
        "Banner" -> AdFormat.B()

        else -> AdFormat.B()
    }
}


fun String.isDateWithinDays(days: Int): Boolean {
    // The receiver parses as midnight UTC of that day. A new formatter is built on each call, so
    // no SimpleDateFormat instance is shared between calls.
    val dateFormatter = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
    dateFormatter.timeZone = TimeZone.getTimeZone("UTC")

    return try {
        val theirDate = dateFormatter.parse(this)
        val calNow = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // The threshold keeps the current time of day. With days = 7, a date six days back passes,
        // but the date exactly seven days back parses to midnight, which is before the threshold,
        // so it fails.
        calNow.add(Calendar.DAY_OF_YEAR, -days)
        val hoursAgo = calNow.time
        theirDate != null && theirDate.after(hoursAgo)
    } catch (e: Throwable) {
        ErrorReporter2.reportError(
            e.stackTraceToString(),
            "IS_DATE_WITHIN_N_DAYS_EXCEPTION"
        )
        // Unparseable text throws ParseException and so counts as outside the window.
        false
    }
}
