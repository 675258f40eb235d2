/*
 * Marker interface that declares no members.
 */
package tech.jalvalor.cracklertbsdk.core.domain.native_

interface NativeAdEvents
