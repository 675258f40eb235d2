/*
 * Handles the SDK init outcome of a single attempt. A failure asks ssp.retryInit for attempt + 1,
 * and a success runs each callback in Constants.isInitSuccessFuncCallMap. Logging is thinned:
 * failures are logged from attempt 1 on, successes only from attempt 2 on.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.SDKInitStatusListener
import tech.jalvalor.core_sdk.core.AdManager

class RetryInitStatusListener(
    private val attempt: Int,
    private val appKey: String,
    private val ssp: MintegralBiddingSsp,
    private val context: Context,
    private val trackingAllowed: Boolean?
) : SDKInitStatusListener {
    override fun onInitFail(errorMsg: String) {
        // The retry is requested on every failure, before any logging. A failure on attempt 0 is
        // retried but not logged.
        ssp.retryInit(context, appKey, trackingAllowed, attempt + 1)
        if (attempt >= 1) {
            AdManager.logSspException(
                "init:errorMessage=$errorMsg&appKey=$appKey&pubKey=${Constants.publisherMintegralKey}&retryAttempt=$attempt",
                "ssp=s5&core=1.1.6&av=1.1.6.0"
            )
        }
    }

    override fun onInitSuccess() {
        // Each callback runs in the collection's iteration order. None of them are removed here.
        Constants.isInitSuccessFuncCallMap.forEach { it.invoke() }
        // A success is logged only after at least two earlier failures, for example on attempt 2.
        if (attempt >= 2) {
            AdManager.logSspException(
                "init:errorMessage=SUCCESS&appKey=$appKey&pubKey=${Constants.publisherMintegralKey}&retryAttempt=$attempt",
                "ssp=s5&core=1.1.6&av=1.1.6.0"
            )
        }
    }
}
