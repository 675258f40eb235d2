@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tech.jalvalor.core_sdk.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * A [ContinuationImpl] for [SdkPreferenceStore.clearInAppBid]: it keeps the result passed on
 * resumption, sets the sign bit of [label] to mark the resumption and calls back into the owner.
 *
 * @property owner The owning [SdkPreferenceStore] instance from which this continuation was created.
 * @property result The result of the suspended operation, set during `invokeSuspend`.
 * @property label The continuation label for coroutine state machine tracking.
 */
class SuspendResumeContinuation(
    private val owner: SdkPreferenceStore,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {

    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    /**
     * Called when the coroutine resumes execution.
     *
     * This method stores the result, sets the sign bit of the label
     * and re-invokes the suspending logic on the [owner].
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // The result is stored before re-entry so clearInAppBid can read the resumed value.
        this.result = result
        // The sign bit marks a resumption, while the low bits keep the state clearInAppBid
        // continues from.
        this.label = label or Int.MIN_VALUE
        // Whatever clearInAppBid returns is passed on, including a new suspension.
        return owner.clearInAppBid(this)
    }
}
