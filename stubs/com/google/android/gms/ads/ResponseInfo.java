// Stand-in for Google Mobile Ads (not served): what a load's response says of itself: an id, the adapter that filled it
// (none on a failure) and, as JSON text, the adapter responses, of which the stand-in has none since it mediates nothing.
package com.google.android.gms.ads;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class ResponseInfo {
    private final String responseId = UUID.randomUUID().toString();
    private final String mediationAdapterClassName;

    public ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getResponseId() {
        return responseId;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .put("Response ID", responseId)
                    .put("Mediation Adapter Class Name", mediationAdapterClassName == null ? JSONObject.NULL : mediationAdapterClassName)
                    .put("Adapter Responses", new JSONArray())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
