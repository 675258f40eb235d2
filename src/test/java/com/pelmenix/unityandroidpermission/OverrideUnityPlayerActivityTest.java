/*
 * Tests the bridges of the Unity host activity: launch extras and deep-link queries, permission
 * results, screen recording, the install referrer, the signature check, and APK download and
 * install. Each test starts the activity from the launcher intent through launch(), calls one
 * bridge method, and reads what Unity received through sent(). Background or delayed work is
 * brought forward by idling the main looper, and the needed system services are prepared through
 * Robolectric shadows first.
 */
package com.pelmenix.unityandroidpermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverrideUnityPlayerActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UnityPlayer.sentMessages.clear();
        // Clears FileProvider's static per-authority cache so each test resolves provider paths
        // again, against storage directories that may have changed.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * Merges the optional extras into the launcher intent; setup runs create, start and resume, so
     * lifecycle work is done on return.
     */
    private ActivityController<OverrideUnityPlayerActivity> launch(Intent extra) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extra != null) intent.putExtras(extra);
        return Robolectric.buildActivity(OverrideUnityPlayerActivity.class, intent).setup();
    }

    /**
     * Arguments sent to one object and method, in order, read while the shared list is locked.
     */
    private static List<String> sent(String object, String method) {
        List<String> out = new ArrayList<>();
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages) {
                if (m[0].equals(object) && m[1].equals(method)) out.add(m[2]);
            }
        }
        return out;
    }

    @Test
    public void launchExtrasAndDeepLinkQueryReachUnity() {
        ActivityController<OverrideUnityPlayerActivity> controller =
                launch(new Intent().putExtra("campaign", "spring"));
        // The extras go to Unity as one JSON object: campaign=spring becomes
        // {"campaign":"spring"}.
        controller.get().checkAnyNewIntentExtras("Game", "onExtras");
        assertEquals(List.of("{\"campaign\":\"spring\"}"), sent("Game", "onExtras"));

        // A new VIEW intent with NwQuery=ad42 delivers ad42 to onNewNwQuery, and afterwards the
        // activity's intent is expected to carry no data.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://open?NwQuery=ad42"))).resume();
        assertEquals(List.of("ad42"), sent("MarshMallowPermission", "onNewNwQuery"));
        assertEquals(null, controller.get().getIntent().getData());

        // isStagingBuild arrives only after a delay; advancing the looper clock by 18 seconds lets
        // setThisIsStagingBuild come through with "1".
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://open?isStagingBuild=1"))).resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        assertEquals(List.of("1"), sent("MarshMallowPermission", "setThisIsStagingBuild"));
    }

    @Test
    public void permissionRequestAndResultReachUnity() {
        OverrideUnityPlayerActivity activity = launch(null).get();
        // The static request is expected to reach the activity just launched, where the shadow
        // records the requested permission.
        PermissionManager.requestPermission("android.permission.RECORD_AUDIO", 7);
        assertEquals("android.permission.RECORD_AUDIO", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Results are sent as code|permissions|results with lists joined by commas; for code 8
        // with empty arrays the test expects None and -1 in their place.
        activity.onRequestPermissionsResult(7, new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"}, new int[]{0, -1});
        activity.onRequestPermissionsResult(8, new String[0], new int[0]);
        assertEquals(List.of("7|android.permission.RECORD_AUDIO,android.permission.CAMERA|0,-1", "8|None|-1"),
                sent("MarshMallowPermission", "onRequestPermissionsResult"));
    }

    @Test
    public void screenRecordingAsksForCaptureThenStartsTheForegroundService() {
        OverrideUnityPlayerActivity activity = launch(null).get();
        // Recording is enabled first; the record call then asks for screen capture with
        // RECORDING_REQUEST_CODE.
        activity.enableTheScreenRecording("Clips", "720", "1280");
        activity.recordTheScreen("clip", ".mp4", "30", "6000000", "1");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OverrideUnityPlayerActivity.RECORDING_REQUEST_CODE, request.requestCode);

        // The media-projection foreground-service permission is granted before the OK result,
        // which then starts StartForegroundService.
        shadowOf(app).grantPermissions("android.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StartForegroundService.class.getName(), started.getComponent().getClassName());

        StartForegroundService service = Robolectric.buildService(StartForegroundService.class, started).create().get();
        // Creating the service is expected to put it in the foreground with a notification on
        // my_service_channelid and a non-zero small icon.
        assertEquals("my_service_channelid", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertTrue(shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId() != 0);
        service.stopForegroundService();
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void installReferrerDetailsReachUnity() {
        // A store package, its referrer service component and that service's bind filter are
        // registered so the bind can find a service.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new android.content.IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Binding returns this stub, whose c method answers with a referrer that echoes the
        // package name from the request.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", "utm_source=" + request.getString("package_name"));
                details.putString("install_version", "2.0");
                details.putLong("referrer_click_timestamp_seconds", 11);
                details.putLong("install_begin_timestamp_seconds", 12);
                return details;
            }
        });

        launch(null).get().getTheInstallReferrer("Game", "onReferrer");
        shadowOf(Looper.getMainLooper()).idle();
        // The fields arrive joined by |: referrer, version 2.0, false, click time 11, begin time
        // 12, then 0 and 0; the false and the zeros are not set by the stub.
        assertEquals(List.of("utm_source=com.pelmenix.unityandroidpermission|2.0|false|11|12|0|0"), sent("Game", "onReferrer"));
    }

    @Test
    public void signatureCheckAnswersFalseForOtherSignatures() {
        // The package's signatures are replaced with a single other one before launch.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122")};
        OverrideUnityPlayerActivity activity = launch(null).get();
        // The five- and six-argument forms are both called, and each is expected to send false to
        // Game.onCheck.
        activity.abc123xyz456pqr00pqr("AA:BB", "00112233445566778899AABBCCDDEEFF00112233", "false", "Game", "onCheck");
        activity.abc123xyz456pqr00pqr("0011223344556677889900112233445566778899", "", "", "false", "Game", "onCheck");
        assertEquals(List.of("false", "false"), sent("Game", "onCheck"));
    }

    @Test
    public void downloadFromServerStartsInstallWithProviderUri() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The APK is 3000 zero bytes; the saved file's length is later compared against this.
        byte[] apk = new byte[3000];
        server.createContext("/new.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            // Closing the exchange ends the response so the download can finish.
            exchange.close();
        });
        server.start();
        try {
            OverrideUnityPlayerActivity activity = launch(null).get();
            activity.downloadAndInstallNow("http://127.0.0.1:" + server.getAddress().getPort() + "/new.apk", "update");
            // Polls up to 400 times at 25 ms, 10 seconds in all, until an activity is started,
            // idling the main looper so work queued there runs.
            for (int i = 0; i < 400 && shadowOf(app).peekNextStartedActivity() == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The server is stopped even if the wait above throws.
            server.stop(0);
        }
        assertEquals(List.of("1"), sent("MarshMallowPermission", "onDownloadCompleted"));
        // The file is saved in the app's external files directory as the given name plus .apk.
        assertEquals(apk.length, new File(app.getExternalFilesDir(null), "update.apk").length());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install is expected to use a content URI under the app's FileProvider authority, not
        // a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.pelmenix.unityandroidpermission.ok", install.getData().getAuthority());
    }

    @Test
    public void downloadManagerCompletionStartsInstallOfTheDownloadedFile() throws Exception {
        OverrideUnityPlayerActivity activity = launch(null).get();
        // The file the completion refers to is written by hand below.
        activity.downloadNowByDownloadManager("http://127.0.0.1:1/new.apk", "update");
        shadowOf(Looper.getMainLooper()).idle();
        // The request is looked up as id 0, the same id the completion broadcast carries.
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(DownloadManager.class)).getRequest(0);
        assertTrue(request != null);
        File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        // External storage is re-rooted at the directory above Downloads so public paths resolve
        // there, then an empty update.apk is created.
        ShadowEnvironment.setExternalStorageDirectory(downloaded.getParentFile().getParentFile().toPath());
        downloaded.getParentFile().mkdirs();
        new FileOutputStream(downloaded).close();

        // Broadcasting completion for id 0 is expected to report onDownloadCompleted and start the
        // install of that file.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("1"), sent("MarshMallowPermission", "onDownloadCompleted"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("com.pelmenix.unityandroidpermission.ok", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/update.apk"));
    }
}
