// Stand-in for Open Measurement (not served): only the members the RTB SDK calls; a session records the events it receives.
package com.iab.omid.library.crackletech.adsession;

import java.util.ArrayList;
import java.util.List;

public final class AdSessionContext {
    public final Partner partner;
    public final String omidJsScriptContent;
    public final List<VerificationScriptResource> verificationScriptResources;
    public final String contentUrl;
    public final String customReferenceData;

    private AdSessionContext(Partner partner, String script, List<VerificationScriptResource> resources, String contentUrl, String customReferenceData) {
        this.partner = partner;
        this.omidJsScriptContent = script;
        this.verificationScriptResources = new ArrayList<>(resources);
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent, List<VerificationScriptResource> resources, String contentUrl, String customReferenceData) {
        // Unlike Open Measurement, which rejects customReferenceData longer than 256 characters,
        // this stub accepts reference data of any length.
        if (partner == null || omidJsScriptContent == null || resources == null) {
            throw new IllegalArgumentException("partner, script and resources must be set");
        }
        return new AdSessionContext(partner, omidJsScriptContent, resources, contentUrl, customReferenceData);
    }
}
