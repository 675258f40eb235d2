// Stand-in for the Pokkt SDK's entry point (not served): campaigns are there when the config has its keys; a
// video play answers displayed, completed, gratified (incentivised only) and closed; the offerwall is
// ShowOfferwallActivity, and the coins of its finished offers are handed out by getPendingCoins.
package com.app.pokktsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.app.pokktsdk.delegates.OfferwallCampaignDelegate;
import com.app.pokktsdk.delegates.VideoCampaignDelegate;
import com.app.pokktsdk.model.VideoResponse;
import com.app.pokktsdk.util.DbManager;

import java.util.UUID;

public class PokktManager {
    /** The coins a video campaign grants. */
    public static String videoCoins = "10";

    static VideoCampaignDelegate videoDelegate;
    static OfferwallCampaignDelegate offerwallDelegate;
    static PokktConfig offerwallConfig;
    private static boolean videoAvailable;

    public static void setVideoCampaignDelegate(VideoCampaignDelegate delegate) { videoDelegate = delegate; }

    public static void setOfferwallCampaignDelegate(OfferwallCampaignDelegate delegate) { offerwallDelegate = delegate; }

    /**
     * Does nothing in this stub, whereas the Pokkt SDK sets itself up with the given config here.
     */
    public static void initPokkt(Context context, PokktConfig config) { }

    public static void checkCampaignAvailable(Context context, PokktConfig config) {
        if (offerwallDelegate != null) offerwallDelegate.onOfferwallCampaignCheck(context, config.hasKeys());
    }

    public static void getPendingCoins(Context context, PokktConfig config) {
        for (String[] row : DbManager.takePending()) {
            if (offerwallDelegate != null) offerwallDelegate.earnedCoins(Integer.parseInt(row[0]), row[1]);
        }
    }

    public static void getCoins(Context context, PokktConfig config) {
        offerwallConfig = config;
        Intent intent = new Intent(context, ShowOfferwallActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isVideoAvailable() { return videoAvailable; }

    public static void cacheVideoCampaign(Context context, PokktConfig config) {
        if (videoDelegate == null) return;
        if (!config.hasKeys()) {
            videoDelegate.onDownloadFailed("security key and application id are required");
            return;
        }
        videoAvailable = true;
        videoDelegate.onDownloadCompleted(100f);
    }

    /**
     * Here the whole play fires its callbacks at once on the caller's thread. The Pokkt SDK first
     * shows the video on its own screen.
     */
    public static void playVideoCampaign(Context context, PokktConfig config) {
        if (videoDelegate == null) return;
        if (!videoAvailable) {
            videoDelegate.onDownloadFailed("no video cached");
            return;
        }
        videoAvailable = false;
        videoDelegate.onVideoDisplayed();
        videoDelegate.onVideoCompleted();
        if (config.isIncentivised()) {
            videoDelegate.onVideoGratified(new VideoResponse("1", videoCoins, UUID.randomUUID().toString()));
        }
        videoDelegate.onVideoClosed(false);
    }
}
