/*
 * Immutable, kotlinx-serializable record of four regulation fields, each encoded under its
 * property name exactly as written.
 */
package tech.jalvalor.cracklertbsdk.bidmanager.data.info

import kotlinx.serialization.Serializable

@Serializable
internal data class Regulation(
        val coppa: Int,
        val gdpr: Int,
        val gpp: String,
        val us_privacy: String
)
