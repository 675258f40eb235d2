/*
 * Carries the default locale's country inside the request's device.
 */
package tech.jalvalor.cracklertbsdk.bidmanager.data.info

import kotlinx.serialization.Serializable

@Serializable
internal data class Geo(val country: String)
