// Stand-in for the Pokkt SDK's campaign filter (not served): keeps the campaigns whose app is not installed.
package com.app.pokktsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {
    public static String getCampaignAvailable(String json, Context context) {
        try {
            JSONArray all = new JSONArray(json);
            JSONArray kept = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject campaign = all.getJSONObject(i);
                if (!isInstalled(context, campaign.optString("package"))) kept.put(campaign);
            }
            return kept.length() == 0 ? null : kept.toString();
        } catch (JSONException e) {
            Logger.printStackTrace("campaign list is not JSON", e);
            return null;
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        if (packageName.isEmpty()) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
