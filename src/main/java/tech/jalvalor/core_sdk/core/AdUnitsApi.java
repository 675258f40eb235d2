/*
 * Starts a suspending GET request for the app's ad-unit map through ApiClient.request, passing the
 * caller's continuation straight through.
 */
package tech.jalvalor.core_sdk.core;

import android.content.Context;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;

import tech.jalvalor.core_sdk.network.ApiClient;

public abstract class AdUnitsApi {
    public static Object fetchAppIdAdUnitsMap(Context context, String str, Continuation continuation) {
        // The base URL comes from ConfigHost.get given the context and a built-in address; the
        // second map sends the package name as appId, the country argument, a fixed version and
        // the uid from AdStats.session.
        return ApiClient.request(ApiClient.INSTANCE, ConfigHost.get(context, "https://hb.adsdk.example") + "/user-module/v4/getAppIdAdUnitsMap", "GET", MapsKt.mapOf(TuplesKt.to("Content-Type", "application/json"), TuplesKt.to("Accept", "application/json"), TuplesKt.to("Connection", "close"), TuplesKt.to("requestId", "sdk_request")), MapsKt.mapOf(TuplesKt.to("appId", context.getPackageName()), TuplesKt.to("country", str), TuplesKt.to("version", "1.1.6"), TuplesKt.to("uid", AdStats.session.getD())), null, continuation, 16);
    }
}
