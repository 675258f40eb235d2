// Stand-in for Open Measurement (not served): only the members the RTB SDK calls; a session records the events it receives.
package com.iab.omid.library.crackletech.adsession;

import java.net.URL;

public final class VerificationScriptResource {
    public final String vendorKey;
    public final URL resourceUrl;
    public final String parameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String parameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.parameters = parameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL resourceUrl, String parameters) {
        if (resourceUrl == null) throw new IllegalArgumentException("resourceUrl is null");
        return new VerificationScriptResource(vendorKey, resourceUrl, parameters);
    }
}
