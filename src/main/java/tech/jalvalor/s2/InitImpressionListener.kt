package tech.jalvalor.s2

import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

class InitImpressionListener : LevelPlayImpressionDataListener {

    // Runs and drops the impression callback registered for this auction
    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        // Impressions without an auction ID are ignored, because callbacks are keyed by it.
        val auctionId = impressionData.auctionId ?: return
        LevelPlaySsp.callbacks[auctionId]?.invoke()
        LevelPlaySsp.callbacks.remove(auctionId)
    }
}
