/*
 * Single-method callback that PollRunnable invokes once its viewability rule is met.
 */
package tech.jalvalor.cracklertbsdk.viewability

fun interface ViewabilityListener {
    fun onViewabilityGenerated()
}
