/*
 * Continuation that stores the resumed value and calls SdkPreferenceStore.getSdkData again with
 * itself, so getSdkData can pick up where it suspended; stateFlags and result are the state the
 * two share.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tech.jalvalor.core_sdk.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SdkDataContinuation(
    val owner: SdkPreferenceStore,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var stateFlags: Int = 0
    var result: Any? = null
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // the sign bit tells getSdkData that it is being resumed
        stateFlags = stateFlags or Integer.MIN_VALUE
        return owner.getSdkData(this)
    }
}
