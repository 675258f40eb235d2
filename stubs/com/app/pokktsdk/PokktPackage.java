// Stand-in for the Pokkt SDK's request data (not served): the app and user values the offerwall request carries.
package com.app.pokktsdk;

import android.content.Context;
import android.net.Uri;

public class PokktPackage {
    private static final PokktPackage INSTANCE = new PokktPackage();

    private String packageName = "";

    public static PokktPackage getPokktPackage() { return INSTANCE; }

    public void prepare(Context context, PokktConfig config, boolean offerwall) {
        packageName = context.getPackageName();
    }

    public String getAsRequestString(PokktConfig config) {
        return "appId=" + Uri.encode(config.getApplicationId())
                + "&securityKey=" + Uri.encode(config.getSecurityKey())
                + "&thirdPartyUserId=" + Uri.encode(config.getThirdPartyUserId())
                + "&packageName=" + Uri.encode(packageName);
    }
}
