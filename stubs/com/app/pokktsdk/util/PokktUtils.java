// Stand-in for the Pokkt SDK's helpers (not served): background work on one thread; analytics events are
// only logged, nothing is sent.
package com.app.pokktsdk.util;

import android.content.Context;

import com.app.pokktsdk.PokktConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PokktUtils {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) { EXECUTOR.execute(task); }

    public static void sendAnalyticsEvent(Context context, PokktConfig config, String action, String data) {
        Logger.i("analytics event: " + action);
    }
}
