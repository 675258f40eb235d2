/*
 * Holds an ad failure as a mutable integer code plus a message.
 */
package tech.jalvalor.cracklertbsdk.error

data class AdError(var code : Int, var message:String)
