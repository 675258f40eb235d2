// Stand-in for the Pokkt SDK's settings (not served): the values a caller sets for its campaigns.
package com.app.pokktsdk;

import com.app.pokktsdk.enums.PokktIntegrationType;

public class PokktConfig {
    private String securityKey = "";
    private String applicationId = "";
    private String thirdPartyUserId = "";
    private PokktIntegrationType integrationType;
    private boolean autoCacheVideo;
    private String offerWallAssetValue;
    private boolean closeOnSuccess;
    private int defaultSkipTime;
    private boolean skipEnabled;
    private boolean backButtonDisabled;
    private boolean incentivised;

    public void setSecurityKey(String key) { securityKey = key; }

    public String getSecurityKey() { return securityKey; }

    public void setApplicationId(String id) { applicationId = id; }

    public String getApplicationId() { return applicationId; }

    public void setThirdPartyUserId(String id) { thirdPartyUserId = id; }

    public String getThirdPartyUserId() { return thirdPartyUserId; }

    public void setIntegrationType(PokktIntegrationType type) { integrationType = type; }

    public void setAutoCacheVideo(boolean value) { autoCacheVideo = value; }

    public void setOfferWallAssetValue(String value) { offerWallAssetValue = value; }

    public void setCloseOnSuccessFlag(boolean value) { closeOnSuccess = value; }

    public void setDefaultSkipTime(int seconds) { defaultSkipTime = seconds; }

    public void setSkipEnabled(boolean value) { skipEnabled = value; }

    public void setBackButtonDisabled(boolean value) { backButtonDisabled = value; }

    public void setIncentivised(boolean value) { incentivised = value; }

    public boolean isIncentivised() { return incentivised; }

    boolean hasKeys() {
        return securityKey != null && !securityKey.isEmpty() && applicationId != null && !applicationId.isEmpty();
    }
}
