/*
 * Generic holder for a value that may be null.
 */
package tech.jalvalor.cracklertbsdk.network

data class DataState<T>(val data: T?)
