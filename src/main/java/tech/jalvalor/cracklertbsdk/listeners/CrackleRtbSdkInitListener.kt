/*
 * Single-method callback invoked when SDK initialization completes; as a fun interface it can be
 * passed as a Kotlin lambda.
 */
package tech.jalvalor.cracklertbsdk.listeners

fun interface CrackleRtbSdkInitListener {
    fun onInitializationComplete()
}
