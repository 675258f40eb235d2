/*
 * Defers CrackleInterstitialAd.onDelayedLoad as a Runnable and holds its sixteen arguments
 * unchanged until run. timedOut is the caller's own AtomicBoolean, so onDelayedLoad sees a flag
 * that was set elsewhere before or during run.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Unlike OnSspTimeoutRunnable, this takes key before timedOut and has no placement. Keep the order
 * matching onDelayedLoad when editing.
 */
class OnDelayedLoadRunnable(
    private val key: String,
    private val timedOut: AtomicBoolean,
    private val context: Context,
    private val adUnitInfo: AdUnitInfo,
    private val listener: CrackleAdListener,
    private val originalPrice: Double,
    private val isBidding: Boolean,
    private val onLoadEnd: () -> Unit,
    private val loadedAdCount: Int,
    private val totalSspCount: Int,
    private val sspIndex: Int,
    private val preparedAdResult: AdResult,
    private val isTestMode: Boolean,
    private val adUnitId: String,
    private val retryCount: Int,
    private val sspFloorPrice: AdSettings
) : Runnable
{
    override fun run() = CrackleInterstitialAd.onDelayedLoad(
        key, timedOut, context, adUnitInfo, listener, originalPrice, isBidding,
        onLoadEnd, loadedAdCount, totalSspCount, sspIndex, preparedAdResult, isTestMode,
        adUnitId, retryCount, sspFloorPrice
    )
}
