/*
 * Two holders, each exposing one immutable priorityKey string as a plain Java field.
 */
package tech.jalvalor.cracklertbsdk.vast

class VastEntry(@JvmField val priorityKey: String)

class VastOption(@JvmField val priorityKey: String)
