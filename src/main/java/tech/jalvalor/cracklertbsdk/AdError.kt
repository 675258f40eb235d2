/*
 * Re-exports the error package's AdError so callers can use it from the package root.
 */
package tech.jalvalor.cracklertbsdk

typealias AdError = tech.jalvalor.cracklertbsdk.error.AdError
