/*
 * Continuation for SdkPreferenceStore.getInAppBid: on resume it saves the value, sets the sign bit
 * of stateFlags and calls getInAppBid again with itself. Unlike SdkDataContinuation, it also
 * carries a savedState field.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tech.jalvalor.core_sdk.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendContinuation(
    val owner: SdkPreferenceStore,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var stateFlags: Int = 0
    var savedState: Any? = null
    var result: Any? = null
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // the sign bit tells getInAppBid that it is being resumed
        stateFlags = stateFlags or Integer.MIN_VALUE
        return owner.getInAppBid(this)
    }
}
