/*
 * Adapts a rewarded-video mediation SDK to the adapter contract. loadAd first checks that the SDK
 * class is present, then sends type 2 ads to the interstitial path; type 1 and any other type
 * fail. The interstitial path reports ready at once when an earlier init succeeded and a video is
 * available. Otherwise it inits the SDK if needed and lets a timer decide ready or failed after
 * iAdTimeout seconds. SDK callbacks set the shared static init flag, turn a close into a completed
 * event and turn a reward into a reward event, while the lifecycle hooks forward resume, pause and
 * release to the agent.
 */
package com.evsalin.sdk.lib.and.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evsalin.sdk.lib.and.EvsalinAd;
import com.evsalin.sdk.lib.and.EvsalinUtil;
import com.evsalin.sdk.lib.and.EvsalinView;
import com.evsalin.sdk.lib.and.offers.EvsalinReward;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.util.Timer;
import java.util.TimerTask;

public class CustomAdaptersupersonicvi extends CustomAdapterImpl implements RewardedVideoListener {

    /**
     * Static, so it is shared by every instance of this adapter. It is set only by
     * onRewardedVideoInitSuccess, so once any instance's init succeeds, later loads skip
     * initRewardedVideo.
     */
    public static boolean rewardedVideoInitSuccess = false;
    private Supersonic mMediationAgent;
    private String userId = "";
    Activity mAct = null;
    /**
     * Seconds. The timer first fires after 14 * 1000 = 14000 ms and is scheduled to repeat at that
     * same period.
     */
    private int iAdTimeout = 14;
    private Timer timer = null;

    public CustomAdaptersupersonicvi(Context context) {
        super(context);
    }

    @Override
    public void loadAd(Handler loadingCompletedHandler, EvsalinView madView, EvsalinAd mAdShown, String sAdIdentifier) {
        super.loadAd(loadingCompletedHandler, madView, mAdShown, sAdIdentifier);
        try {
            // Probes for the SDK by reflection, so that an app built without it gets a load
            // failure and an unsupported flag instead of an error from the SDK calls below.
            Class.forName("com.supersonic.mediationsdk.sdk.SupersonicFactory");
        } catch (ClassNotFoundException e) {
            super.setSupported(false);
            adEventLoadFailed();
            return;
        }
        super.setSupported(true);
        userId = madView.getUniqId();
        // The SDK's init, resume, pause and release calls take an Activity, so the context is kept
        // as one for the lifecycle hooks.
        mAct = (Activity) super.mContext;
        if (mAdShown.getAdType() == 1) {
            loadBanner(super.mContext, mAdShown);
        } else if (mAdShown.getAdType() == 2) {
            loadInterstitial(super.mContext, mAdShown);
        } else {
            adEventLoadFailed();
        }
    }


    /**
     * Banners are not served by this adapter: the try body reports a load failure unconditionally.
     */
    private void loadBanner(Context context, EvsalinAd mAdCurrent) {
        try {
            adEventLoadFailed();
        } catch (Exception exception) {
            adEventLoadFailed();
        }
    }


    private void loadInterstitial(Context context, EvsalinAd mAdCurrent) {
        try {
            EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin supersonicvi Event Load Interstitial");
            mMediationAgent = SupersonicFactory.getInstance();
            // The listener is registered before init so that init and availability callbacks reach
            // this instance.
            mMediationAgent.setRewardedVideoListener(this);
            // Cancels any timer left from an earlier load on this instance, so that two timers
            // cannot both report a result.
            stopTimer();
            // If init succeeded but no video is available yet, the code neither re-inits nor
            // returns; it falls through and waits on the timer.
            if (rewardedVideoInitSuccess) {
                if (mMediationAgent != null && mMediationAgent.isRewardedVideoAvailable()) {
                    EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin supersonicvi Event videoadready ");
                    adEventReady(null);
                    return;
                }
            } else {
                mMediationAgent.initRewardedVideo((Activity) context, mAdCurrent.getAdapterKey(0), userId);
            }
            try {
                // After the timeout, report ready or failed depending on video availability
                timer = new Timer();
                // Whichever branch runs, the task cancels its own timer, so it reports exactly one
                // ready or failed event despite the repeating schedule.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mMediationAgent != null && mMediationAgent
                                .isRewardedVideoAvailable()) {
                            stopTimer();
                            adEventReady(null);
                            EvsalinUtil.logMessage(null, Log.DEBUG,
                                    "Evsalin supersonic Timer Event Ad available");
                        } else {
                            stopTimer();
                            adEventLoadFailed();
                            EvsalinUtil.logMessage(null, Log.DEBUG,
                                    "Evsalin supersonic Timer Event Ad failed");
                        }
                    }
                }, iAdTimeout * 1000, iAdTimeout * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception exception) {
            EvsalinUtil.logMessage(null, Log.DEBUG,
                    "Evsalin supersonicvi Event Load Interstitial Exception :: " + exception.getLocalizedMessage());
            adEventLoadFailed();
        }
    }

    /**
     * The null check makes this a no-op before any load. The field is never cleared, so later
     * calls cancel an already-cancelled timer again.
     */
    public void stopTimer() {
        if (timer != null) {
            try {
                EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin supersonic Stop Timer");
                timer.cancel();
                timer.purge();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAdmResume() {
        if (mMediationAgent != null && mAct != null) {
            mMediationAgent.onResume(mAct);
        }
        super.onAdmResume();
    }

    @Override
    public void onAdmPause() {
        if (mMediationAgent != null && mAct != null) {
            mMediationAgent.onPause(mAct);
        }
        super.onAdmPause();
    }

    @Override
    public void onAdmDestroy() {
        if (mMediationAgent != null && mAct != null) {
            mMediationAgent.release(mAct);
        }
        // Cancelling here stops a pending task from firing a ready or failed event after the
        // adapter is destroyed.
        stopTimer();
        super.onAdmDestroy();
    }


    @Override
    public void onAdmBackPressed() {
    }

    @Override
    public boolean showinterstitial() {
        boolean blnshowed = false;
        try {
            // Only type 2 ads with an available video are shown. The method returns false when
            // nothing was displayed, including when an exception is swallowed.
            if (getAd().getAdType() == 2 && mMediationAgent != null && mMediationAgent
                    .isRewardedVideoAvailable()) {
                EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin supersonicvi Event showInterstitial");
                mMediationAgent.showRewardedVideo();
                blnshowed = true;
            }
        } catch (Exception exception) {

        }
        return blnshowed;
    }

    @Override
    public void onRewardedVideoInitSuccess() {
        rewardedVideoInitSuccess = true;
    }

    @Override
    public void onRewardedVideoInitFail(final SupersonicError supersonicError) {
        try {
            final int errorcode = supersonicError.getErrorCode();
            final String errorReason = supersonicError.getErrorMessage();
            EvsalinUtil.logMessage(null, Log.DEBUG,
                    "Evsalin supersonicvi Event onRewardedVideoInitFail :: error code :: "
                            + errorcode + "reason :: " + errorReason);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        EvsalinUtil.logMessage(null, Log.DEBUG,
                "Evsalin supersonicvi Event onRewardedVideoAdClosed  ");
        // Completion is reported when the video closes, independent of whether
        // onRewardedVideoAdRewarded fired first.
        adEventCompleted();
    }

    @Override
    public void onVideoAvailabilityChanged(final boolean available) {
        EvsalinUtil.logMessage(null, Log.DEBUG,
                "Evsalin supersonicvi Event onVideoAvailabilityChanged :: " + available);
    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoEnd() {

    }

    @Override
    public void onRewardedVideoAdRewarded(final Placement placement) {
        try {
            final String rewardName = placement.getRewardName();
            final int rewardAmount = placement.getRewardAmount();
            // Name and amount come from the placement; for example, name "Coins" and amount 10
            // give a reward titled "Evsalin supersonicv Points Coins" with amount 10.
            adEventRewardSuccess(new EvsalinReward("Evsalin supersonicv Points " + rewardName,
                    rewardAmount, true, "supersonicvideo Reward Success"));
            EvsalinUtil.logMessage(null, Log.DEBUG,
                    "Evsalin supersonicv Event onRVAdCredited :: " + rewardName + " ::: "
                            + rewardAmount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
