// Stand-in for the Pokkt SDK's video campaign callbacks (not served): the events PokktManager raises for a video.
package com.app.pokktsdk.delegates;

import com.app.pokktsdk.model.VideoResponse;

public interface VideoCampaignDelegate {
    void onDownloadCompleted(float downloadValue);

    void onDownloadFailed(String errorMessage);

    void onVideoClosed(boolean backPressed);

    void onVideoCompleted();

    void onVideoDisplayed();

    void onVideoGratified(VideoResponse response);

    void onVideoSkipped();
}
