package tech.jalvalor.cracklertbsdk.ads

import android.net.Uri
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.cracklertbsdk.core.domain.banner.AdState
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbNativeListener

/** The native RTB ad; nothing in the SDK builds one yet, so it holds only what its helpers read. */
class CrackleRtbNative {
    @JvmField var listener: CrackleRtbNativeListener? = null
    @JvmField val clicked = AtomicBoolean(false)
    @JvmField val impressed = AtomicBoolean(false)
    @JvmField var clickTracker: String? = null
    @JvmField var impressionTracker: String? = null
    @JvmField var viewabilityTracker: String? = null
    var nativeInfo = NativeInfo()
    var html: String? = null
    var adState = AdState.LOADING

    class NativeInfo(var vastUri: Uri? = null)

    companion object {
        @JvmStatic
        fun getAdState(ad: CrackleRtbNative): AdState = ad.adState

        fun bindNative(ad: CrackleRtbNative) {
            ad.adState = AdState.DEFAULT
        }
    }
}
