/*
 * An invocable callback that reports its SSP and context to CrackleSdk.onSspInitialized.
 */
package tech.jalvalor.core_sdk

import android.content.Context
import tech.jalvalor.core_sdk.ssp.SSP

class SspInitTask(
    val context: Context,
    val ssp: SSP
) : () -> Unit {
    override fun invoke() {
        CrackleSdk.onSspInitialized(context,ssp)
    }
}
