/*
 * Immutable, kotlinx-serializable record of device details, nesting a Geo value that must itself
 * be serializable for this class to compile.
 */
package tech.jalvalor.cracklertbsdk.bidmanager.data.info

import kotlinx.serialization.Serializable

@Serializable
internal data class Device(
        val userAgent: String,
        val doNotTrack: Int,
        val lmt: Int,
        val deviceType: Int,
        val os: String,
        val osVersion: String,
        val make: String,
        val model: String,
        val height: Int,
        val width: Int,
        val ppi: Int,
        val jsEnabled: Int,
        val mccmnc: String,
        val ifa: String,
        val geo: Geo,
        val language: String,
        val didsha1 : String
)
