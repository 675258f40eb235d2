/*
 * Connects a Unity game to Android services. Launch intents and deep links are turned into
 * shared-preference entries or delayed UnitySendMessage calls, and permission and activity results
 * are forwarded to Unity as pipe-delimited strings. Update APKs are downloaded either by an
 * AsyncTask over HttpURLConnection or by DownloadManager with a one-shot broadcast receiver, then
 * handed to the package installer. The screen is recorded by mirroring a MediaProjection virtual
 * display into a MediaRecorder surface. This goes through a consent round trip: recordTheScreen,
 * recordScreen, onActivityResult, createMediaProjection, then recordScreen again, after
 * enableTheScreenRecording has created the projection manager and set the size. Shared fields such
 * as newApkfileName, installIntent, isDownloaded, isRetryNeed and the recorder handles carry state
 * between these calls and threads.
 */
package com.pelmenix.unityandroidpermission;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.pelmenix.contentprovider.NextwaveContentProvider;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OverrideUnityPlayerActivity extends MessagingUnityPlayerActivity {

    /**
     * Static handle to the most recently created activity, assigned in onCreate and returned by
     * instance(); it stays null until the first onCreate runs.
     */
    public static OverrideUnityPlayerActivity INSTANCE = null;
    /**
     * True until the end of the first onResume, so checkAnyNewIntent can tell the launch intent of
     * a cold start from intents delivered later through onNewIntent.
     */
    private boolean isFirstResume = true;
    /**
     * Built by createInstallIntentAndInstallNow once an APK file is found, and reused by
     * installNow. UpdateApp resets it to null at the start of each download so a previous build's
     * intent is not reused.
     */
    Intent installIntent = null;
    private UpdateApp updateApp = null;
    /**
     * Records whether the last file check or download finished with the APK present. It is written
     * from both the download worker thread and UI-thread runnables, and is read by isDownloaded().
     */
    private boolean isDownloaded = false;
    /**
     * Receiver registered by downloadNowByDownloadManager. It unregisters itself as soon as any
     * broadcast arrives, so one registration handles a single delivery and must be registered
     * again for the next download.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            unregisterReceiver(onComplete);
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // -1 is the fallback when the broadcast carries no download id, and the check
                // below rejects it.
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Intent install;
                // Only the download whose id was stored in refid by enqueue is handled. Completion
                // of any other DownloadManager job is ignored.
                if (downloadId != -1 && downloadId == refid) {
                    UnityPlayer.UnitySendMessage("MarshMallowPermission","onDownloadCompleted", "1");
                    // The path must match the destination set in downloadNowByDownloadManager: the
                    // public Downloads directory plus newApkfileName plus ".apk".
                    File toInstall = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), newApkfileName + ".apk");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri apkUri = NextwaveContentProvider.getUriForFile(ctx,
                                ctx.getApplicationContext().getPackageName()
                                        + ".ok", toInstall);
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.setDataAndType(apkUri,
                                "application/vnd.android.package-archive");

                        // Every activity that can handle this VIEW intent is granted read and
                        // write access to the content URI, so whichever installer the user picks
                        // can open the file.
                        List<ResolveInfo> resInfoList = ctx
                                .getPackageManager()
                                .queryIntentActivities(intent1,
                                        PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageNameapk = resolveInfo.activityInfo.packageName;
                            ctx.grantUriPermission(packageNameapk, apkUri,
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        install = intent1;

                    } else {

                        // Below N the installer can read a plain file URI directly, so no provider
                        // or grants are needed.
                        install = new Intent(Intent.ACTION_VIEW);
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        install.setDataAndType(Uri.fromFile(toInstall),
                                "application/vnd.android.package-archive");

                    }
                    // The context here is the receiver's context rather than an activity, which is
                    // why both branches set FLAG_ACTIVITY_NEW_TASK before starting the installer.
                    ctx.startActivity(install);

                }
            }
        }
    };

    /**
     * Base name of the APK without the ".apk" suffix. It is set by each download, install and
     * delete entry point and read by UpdateApp and onComplete to build the same path.
     */
    private String newApkfileName;
    /**
     * These keys serve twice: as intent extra names checked in checkAnyNewIntent and as the
     * SharedPreferences keys under which the matching value is stored.
     */
    public static final String EXTERNAL_LINK = "ExternalLink";
    public static final String GOOGLE_PLAY_STORE = "GooglePlayStore";
    public static final String NW_QUERY = "NwQuery";
    public static final String INTERNAL_DEEP_LINKING_DATA = "internalDeepLinkingData";
    public static final String CHALLENGE_DATA = "challengedata";
    public static final String CHALLENGE_REPLY_DATA = "challengeReplyData";
    public static final String UPDATE_DATA = "updateData";
    public Context context;


    /**
     * Request code for the screen-capture consent activity, compared in onActivityResult.
     */
    public static final int RECORDING_REQUEST_CODE = 10000;

    private MediaProjectionManager mediaProjectionManager;
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private ParcelFileDescriptor parcelFileDescriptor;

    /**
     * Kept as strings from Unity; frameRate and videoEncodingBitRate are parsed to int only when
     * recordScreen calls initRecorder, so a non-numeric value fails there.
     */
    private String videoEncodingBitRate;
    private String fileName;
    private String format;
    private String frameRate;
    private VirtualDisplay virtualDisplay;
    private MediaProjectionCallBack mediaProjectionCallBack;
    /**
     * Maps a display rotation constant to an orientation hint in degrees: ROTATION_0 to 90,
     * ROTATION_90 to 0, ROTATION_180 to 270, ROTATION_270 to 180.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
    }

    /**
     * Chosen in enableTheScreenRecording: true on API 29 and above, where the recording goes
     * through a MediaStore insert, and false for a direct file path on external storage.
     */
    private boolean isRecordingByMediaStoreApi = false;
    /**
     * Folder name placed under Movies (MediaStore mode) or under the external storage root (file
     * mode). enableTheScreenRecording replaces it with the path Unity passes.
     */
    private String subDirectoryName = "Acme";
    private String videoUrl;
    private boolean isUnMute = true;
    /**
     * True only after MediaRecorder.prepare succeeds. stop, pause and resume check it because
     * calling them on an unprepared recorder throws IllegalStateException.
     */
    private boolean isInitRecorder = false;
    private String recordedVideoAbsolutePath = "";
    private Uri recordedVideoAbsoluteUri;
    /**
     * Set just before the consent activity is launched and cleared in onActivityResult, so only
     * that pending request can start a projection.
     */
    private boolean isScreenRecordingRequest = false;
    private int screenDensity;

    /**
     * Recording size shared by initRecorder and createVirtualDisplay. Unity sets it, and
     * recordScreen lowers it for each retry after a failed prepare.
     */
    private static int RECORDER_DISPLAY_WIDTH;
    private static int RECORDER_DISPLAY_HEIGHT;
    /**
     * Number of smaller fallback sizes still allowed; recordTheScreen sets it to 2. While it is
     * above zero, stopRecordScreen keeps the projection and foreground service alive so a retry
     * can reuse them.
     */
    private byte isRetryNeed = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate so callers reaching the activity through instance() never
        // see it before the parent activity has finished its own setup.
        INSTANCE = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// fullscreen window

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and above, lets the game window extend into the display cutout on the
            // short edges.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        context = getApplicationContext();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Saved for createVirtualDisplay, which needs the screen's dpi when creating the mirror
        // display.
        screenDensity = metrics.densityDpi;
    }

    public void printTheLog(String data) {
        System.out.println(data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replacing the stored intent matters because onResume follows onNewIntent, and
        // checkAnyNewIntent reads getIntent() rather than the intent passed here.
        setIntent(intent);
    }

    /**
     * Runs on every resume and picks one of three paths. If the intent has extras, known keys are
     * stored in preferences. On a later resume with only a data URI, NwQuery is forwarded. On the
     * first resume without extras, stale challenge data is cleared. Entries are removed from the
     * intent after use so the next resume does not process them again.
     */
    private void checkAnyNewIntent() {
        System.out.println("=====checkAnyNewIntent called=========");
        Intent intent = getIntent();
        if (intent != null) {

            Bundle extras = intent.getExtras();
            String extrasString = "";
            if (extras != null) {
                extrasString = bundleToJson(extras).toString();
            }

            // An empty bundle serialises to "{}" (length 2) and fails this test. Any single entry
            // passes: for example, {"a":1} is 7 characters long.
            if (extrasString != null && extrasString.length() > 4) {
                System.out.println("checkAnyNewIntent extras:" + bundleToJson(extras).toString());
                JSONObject intentJsonObject = bundleToJson(extras);
                // Keys are tested in a fixed order and only the first match is stored. An intent
                // that carries both INTERNAL_DEEP_LINKING_DATA and EXTERNAL_LINK stores just the
                // deep-linking value, and only that extra is removed.
                if (intentJsonObject != null && intentJsonObject.has(OverrideUnityPlayerActivity.INTERNAL_DEEP_LINKING_DATA)) {
                    checkAndGetAnyNewInternalDeepLinkingData(bundleToJson(extras));
                    getIntent().removeExtra(OverrideUnityPlayerActivity.INTERNAL_DEEP_LINKING_DATA);
                } else if (intentJsonObject != null && intentJsonObject.has(OverrideUnityPlayerActivity.EXTERNAL_LINK)) {
                    checkAndGetAnyNewExternalLinkData(bundleToJson(extras));
                    getIntent().removeExtra(OverrideUnityPlayerActivity.EXTERNAL_LINK);
                } else if (intentJsonObject != null && intentJsonObject.has(OverrideUnityPlayerActivity.CHALLENGE_DATA)) {
                    checkAndGetAnyNewChallengeData(bundleToJson(extras));
                    getIntent().removeExtra(OverrideUnityPlayerActivity.CHALLENGE_DATA);
                } else if (intentJsonObject != null && intentJsonObject.has(OverrideUnityPlayerActivity.CHALLENGE_REPLY_DATA)) {
                    checkAndGetAnyNewChallengeReplyData(bundleToJson(extras));
                    getIntent().removeExtra(OverrideUnityPlayerActivity.CHALLENGE_REPLY_DATA);
                } else if (intentJsonObject != null && intentJsonObject.has(OverrideUnityPlayerActivity.UPDATE_DATA)) {
                    checkAndGetAnyNewUpdateData(bundleToJson(extras));
                    getIntent().removeExtra(OverrideUnityPlayerActivity.UPDATE_DATA);
                } else if (intentJsonObject != null && intentJsonObject.has(OverrideUnityPlayerActivity.NW_QUERY)) {
                    checkAndGetAnyNewNwQueryData(bundleToJson(extras));
                    getIntent().removeExtra(OverrideUnityPlayerActivity.NW_QUERY);
                } else if (isFirstResume) {
                    removeAnyOldChallengeData();
                    removeAnyOldChallengeReplyData();

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("IntentExtras");
                    editor.commit();

                    editor.putString("IntentExtras", intentJsonObject.toString());
                    editor.commit();
                }
                System.out.println("0000000");
                // Each of these four checks clears the intent data as soon as it finds its own
                // query parameter. Checks later in the sequence then see no URI, so at most one of
                // the four values is forwarded per intent.
                checkThisIsAdminUser(intent);
                checkThisIsStagingBuild(intent);
                checkThisIsProductionBuild(intent);
                checkThisIsEnabledHardcodesBuild(intent);
            } else if (isFirstResume == false && intent.getData() != null) {
                System.out.println("=====checkAnyNewIntent getQueryParameter======");
                Uri uri = intent.getData();
                if (uri != null) {
                    final String nwQueryAdvertisementIDReceived = uri.getQueryParameter("NwQuery");
                    if (nwQueryAdvertisementIDReceived != null) {
                        UnityPlayer.UnitySendMessage("MarshMallowPermission", "onNewNwQuery", nwQueryAdvertisementIDReceived);
                        // Clearing the data stops the same NwQuery value from being forwarded
                        // again on the next resume with this intent.
                        intent.setData(null);
                    } else {
                        System.out.println("1111111");
                        checkThisIsAdminUser(intent);
                        checkThisIsStagingBuild(intent);
                        checkThisIsProductionBuild(intent);
                        checkThisIsEnabledHardcodesBuild(intent);
                    }
                } else {
                    System.out.println("uri is nullll");
                }

            } else if (isFirstResume) {
                System.out.println("222222222");
                checkThisIsAdminUser(intent);
                checkThisIsStagingBuild(intent);
                checkThisIsProductionBuild(intent);
                checkThisIsEnabledHardcodesBuild(intent);
                removeAnyOldChallengeData();
                removeAnyOldChallengeReplyData();
            }
        }
    }

    /**
     * Reads the isAdminUser query parameter from the intent's data URI. When present, it clears
     * the data and posts the value to the MarshMallowPermission object's setThisIsAdminUser after
     * 18000 ms, using a Handler bound to the calling thread's looper (the main thread when called
     * from onResume). The value is captured as final for the delayed Runnable.
     */
    private void checkThisIsAdminUser(Intent intent) {
        System.out.println("checkThisIsAdminUser called");
        if (intent != null) {
            final Uri uri = intent.getData();
            if (uri != null) {
                final String value = uri.getQueryParameter("isAdminUser");
                if (value != null) {
                    System.out.println("===isAdminUser Received from intent==" + value);
                    intent.setData(null);//clearing the data here, to avoid check again in onResume()
                    //pass the value to Unity after an 18 second delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("===isAdminUser passed to method setThisIsAdminUser() in MarshMallowPermission==" + value);
                            UnityPlayer.UnitySendMessage("MarshMallowPermission", "setThisIsAdminUser", value);
                        }
                    }, 18000);
                } else {
                    System.out.println("checkThisIsAdminUser value is nullll");
                }
            } else {
                System.out.println("checkThisIsAdminUser uri is nullll");
            }
        }
    }

    /**
     * Same pattern as checkThisIsAdminUser, for the isStagingBuild parameter and Unity method
     * setThisIsStagingBuild.
     */
    private void checkThisIsStagingBuild(Intent intent) {
        System.out.println("checkThisIsStagingBuild called");
        if (intent != null) {
            final Uri uri = intent.getData();
            if (uri != null) {
                final String value = uri.getQueryParameter("isStagingBuild");
                if (value != null) {
                    System.out.println("===isStagingBuild Received from intent==" + value);
                    intent.setData(null);//clearing the data here, to avoid check again in onResume()
                    //pass the value to Unity after an 18 second delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("===isStagingBuild passed to method setThisIsStagingBuild() in MarshMallowPermission==" + value);
                            UnityPlayer.UnitySendMessage("MarshMallowPermission", "setThisIsStagingBuild", value);
                        }
                    }, 18000);
                } else {
                    System.out.println("checkThisIsStagingBuild value is nullll");
                }
            } else {
                System.out.println("checkThisIsStagingBuild uri is nullll");
            }
        }
    }

    /**
     * Same pattern as checkThisIsAdminUser, for the isProductionBuild parameter and Unity method
     * setThisIsProductionBuild.
     */
    private void checkThisIsProductionBuild(Intent intent) {
        System.out.println("checkThisIsProductionBuild called");
        if (intent != null) {
            final Uri uri = intent.getData();
            if (uri != null) {
                final String value = uri.getQueryParameter("isProductionBuild");
                if (value != null) {
                    System.out.println("===isProductionBuild Received from intent==" + value);
                    intent.setData(null);//clearing the data here, to avoid check again in onResume()
                    //pass the value to Unity after an 18 second delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("===isProductionBuild passed to method setThisIsProductionBuild() in MarshMallowPermission==" + value);
                            UnityPlayer.UnitySendMessage("MarshMallowPermission", "setThisIsProductionBuild", value);
                        }
                    }, 18000);
                } else {
                    System.out.println("checkThisIsProductionBuild value is nullll");
                }
            } else {
                System.out.println("checkThisIsProductionBuild uri is nullll");
            }
        }
    }

    /**
     * Same pattern as checkThisIsAdminUser, for the isEnableHardCodes parameter and Unity method
     * setThisIsEnableHardcodesBuild.
     */
    private void checkThisIsEnabledHardcodesBuild(Intent intent) {
        System.out.println("checkThisIsEnabledHardcodesBuild called");
        if (intent != null) {
            final Uri uri = intent.getData();
            if (uri != null) {
                final String value = uri.getQueryParameter("isEnableHardCodes");
                if (value != null) {
                    System.out.println("===isEnableHardCodes Received from intent==" + value);
                    intent.setData(null);//clearing the data here, to avoid check again in onResume()
                    //pass the value to Unity after an 18 second delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("===isEnableHardCodes passed to method setThisIsEnableHardcodesBuild() in MarshMallowPermission==" + value);
                            UnityPlayer.UnitySendMessage("MarshMallowPermission", "setThisIsEnableHardcodesBuild", value);
                        }
                    }, 18000);
                } else {
                    System.out.println("checkThisIsEnabledHardcodesBuild value is nullll");
                }
            } else {
                System.out.println("checkThisIsEnabledHardcodesBuild uri is nullll");
            }
        }
    }

    /**
     * Unity passes its own target object and method. The reply is the JSON saved under
     * "IntentExtras" on a first resume, or "" when nothing was saved.
     */
    public void checkAnyNewIntentExtras(String objectName, String methodName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String intentExtrasString = prefs.getString("IntentExtras", "");
        UnityPlayer.UnitySendMessage(objectName, methodName, intentExtrasString);
    }

    /**
     * Remove, commit, put, commit: the net effect is to overwrite the stored deep-linking value
     * with the new one, or with "" when the extra could not be read as a string.
     */
    private void checkAndGetAnyNewInternalDeepLinkingData(JSONObject extras) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(OverrideUnityPlayerActivity.INTERNAL_DEEP_LINKING_DATA);
        editor.commit();

        editor.putString(OverrideUnityPlayerActivity.INTERNAL_DEEP_LINKING_DATA, getInternalDeepLinkingData(extras));
        editor.commit();
    }

    private void checkAndGetAnyNewExternalLinkData(JSONObject extras) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(OverrideUnityPlayerActivity.EXTERNAL_LINK);
        editor.commit();

        editor.putString(OverrideUnityPlayerActivity.EXTERNAL_LINK, getExternalLinkData(extras));
        editor.commit();
    }

    /**
     * The old value is cleared by a separate commit before the new one is written. The stored
     * value gets a "|" and the current time in milliseconds appended, so "abc" becomes, for
     * example, "abc|12345".
     */
    private void checkAndGetAnyNewChallengeData(JSONObject extras) {
        removeAnyOldChallengeData();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(OverrideUnityPlayerActivity.CHALLENGE_DATA, getChallengeData(extras));
        editor.commit();
    }

    private void removeAnyOldChallengeData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(OverrideUnityPlayerActivity.CHALLENGE_DATA);
        editor.commit();
    }

    /**
     * Same flow as checkAndGetAnyNewChallengeData, for CHALLENGE_REPLY_DATA: clear the old entry,
     * then store the value with "|" and the current millisecond time appended.
     */
    private void checkAndGetAnyNewChallengeReplyData(JSONObject extras) {
        removeAnyOldChallengeReplyData();


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(OverrideUnityPlayerActivity.CHALLENGE_REPLY_DATA, getChallengeReplyData(extras));
        editor.commit();
    }

    private void removeAnyOldChallengeReplyData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(OverrideUnityPlayerActivity.CHALLENGE_REPLY_DATA);
        editor.commit();
    }

    /**
     * Overwrites the stored update value, read from the UPDATE_DATA extra, in the same
     * remove-then-put way as the deep-linking handler.
     */
    private void checkAndGetAnyNewUpdateData(JSONObject extras) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(OverrideUnityPlayerActivity.UPDATE_DATA);
        editor.commit();

        editor.putString(OverrideUnityPlayerActivity.UPDATE_DATA, getUpdateData(extras));
        editor.commit();
    }

    private void checkAndGetAnyNewNwQueryData(JSONObject extras) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(OverrideUnityPlayerActivity.NW_QUERY);
        editor.commit();

        editor.putString(OverrideUnityPlayerActivity.NW_QUERY, getNwQueryData(extras));
        editor.commit();
    }

    /**
     * Serialises the whole object; any exception, such as a null argument, yields "".
     */
    private String getDataAsJsonString(JSONObject extrasData) {
        String dataString = "";
        try {
            dataString = extrasData.toString();
        } catch (Exception e) {

        }
        return dataString;
    }

    /**
     * JSONObject.getString throws JSONException when the key is missing, and that case yields "".
     * The other get*Data helpers below follow the same rule for their own keys.
     */
    private String getUpdateData(JSONObject extrasData) {
        String dataString = "";
        try {
            dataString = extrasData.getString(OverrideUnityPlayerActivity.UPDATE_DATA);
        } catch (JSONException e) {

        }
        return dataString;
    }

    private String getChallengeReplyData(JSONObject extrasData) {
        // On success the current time is appended after a "|". When the key is missing the result
        // is plain "" with no timestamp, because the append sits inside the try.
        String dataString = "";
        try {
            dataString = extrasData.getString(OverrideUnityPlayerActivity.CHALLENGE_REPLY_DATA);
            dataString += "|" + System.currentTimeMillis();//append the current time in millis
        } catch (JSONException e) {

        }
        return dataString;
    }

    private String getChallengeData(JSONObject extrasData) {
        String dataString = "";
        try {
            dataString = extrasData.getString(OverrideUnityPlayerActivity.CHALLENGE_DATA);

            dataString += "|" + System.currentTimeMillis();//append the current time in millis
        } catch (JSONException e) {
        }

        return dataString;
    }

    private String getInternalDeepLinkingData(JSONObject extrasData) {
        String dataString = "";
        try {
            dataString = extrasData.getString(OverrideUnityPlayerActivity.INTERNAL_DEEP_LINKING_DATA);
        } catch (JSONException e) {

        }
        return dataString;
    }

    private String getNwQueryData(JSONObject extrasData) {
        String dataString = "";
        try {
            dataString = extrasData.getString(OverrideUnityPlayerActivity.NW_QUERY);
        } catch (JSONException e) {

        }
        return dataString;
    }

    private String getExternalLinkData(JSONObject extrasData) {
        String dataString = "";
        try {
            dataString = extrasData.getString(OverrideUnityPlayerActivity.EXTERNAL_LINK);
        } catch (JSONException e) {

        }
        return dataString;
    }

    /**
     * super.onDestroy is wrapped so an exception from the parent activity cannot skip releasing
     * the projection, recorder and virtual display below.
     */
    @Override
    protected void onDestroy() {

        try {
            super.onDestroy();
        } catch (Exception e) {

        }
        destroyMediaProjection();

        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (virtualDisplay != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                virtualDisplay.release();
            }
            virtualDisplay = null;
        }
    }

    @Override
    protected void onResume() {
        try {
            // Exceptions from the parent resume are swallowed so intent handling still runs.
            super.onResume();
        } catch (Exception e) {

        }

        System.out.println("======OverrideUnityPlayerActivity onResume=========");
        // checkAnyNewIntent must run before isFirstResume is cleared: on the first resume it
        // relies on the flag still being true to save "IntentExtras" and clear stale challenge
        // entries.
        checkAnyNewIntent();
        isFirstResume = false;
    }

    @Override
    protected void onStop() {
        try {
            // Exceptions thrown by the parent's onStop are swallowed and nothing else is done
            // here.
            super.onStop();
        } catch (Exception e) {

        }

    }

    /**
     * Returns the last activity assigned in onCreate, or null before any has been created.
     */
    public static OverrideUnityPlayerActivity instance() {
        return INSTANCE;
    }

    /**
     * Copies each bundle entry into a JSONObject under its own key. Null keys are skipped, and an
     * entry whose put throws JSONException is dropped while the rest are kept. A null bundle gives
     * an empty object, which serialises to "{}".
     */
    private JSONObject bundleToJson(Bundle extras) {
        JSONObject json = new JSONObject();

        if (extras == null) return json;

        Set<String> keys = extras.keySet();
        if (keys == null) return json;

        Iterator<String> it = keys.iterator();
        if (it == null) return json;

        while (it.hasNext()) {
            String key = it.next();
            if (key == null) continue;
            try {
                json.put(key, extras.get(key));
            } catch (JSONException e) {
            }
        }
        return json;
    }

    /**
     * Sends "requestCode|permissions|results" to Unity, with each list comma-joined. For example,
     * code 5 with CAMERA granted and RECORD_AUDIO denied gives
     * "5|android.permission.CAMERA,android.permission.RECORD_AUDIO|0,-1". With no permissions the
     * message is "5|None|-1". When permissions are present but the results array is empty, nothing
     * is sent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (permissions != null && permissions.length > 0)
            {
                String permissionRequestData = requestCode + "|" + permissions[0];
                byte i = 0;
                if (permissions.length > 1) {
                    for (i = 1; i < permissions.length; i++) {
                        permissionRequestData += "," + permissions[i];
                    }
                }

                if (grantResults != null && grantResults.length > 0) {
                    permissionRequestData += "|" + grantResults[0];

                    if (grantResults.length > 1) {
                        for (i = 1; i < grantResults.length; i++) {
                            permissionRequestData += "," + grantResults[i];
                        }
                    }
                    SendRequestResultToUnity(permissionRequestData);
                }

            }
            else {
                String permissionRequestData = requestCode + "|" + "None" + "|" + -1;
                SendRequestResultToUnity(permissionRequestData);
            }
        } catch (ArrayIndexOutOfBoundsException aiobe) {

        }
    }

    /**
     * All permission results go to the MarshMallowPermission object's onRequestPermissionsResult
     * method.
     */
    private void SendRequestResultToUnity(String resultData) {
        UnityPlayer.UnitySendMessage("MarshMallowPermission", "onRequestPermissionsResult", resultData);
    }

    /**
     * Compares the package of the top activity of the first running task with this app's package.
     * getRunningTasks is limited on newer Android versions, and any exception, including an empty
     * task list, gives false.
     */
    private boolean isAppInForeground(Context context) {
        if (context == null) return false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            String packageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
            return (context.getPackageName().equals(packageName));
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Static copy of the last result intent that was forwarded to Unity, kept so other code can
     * read the full Intent after Unity receives the string form.
     */
    public static Intent onActivityResultIntent = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to a pending capture request starts the projection. Any other
        // result, including a declined consent, takes the else branch: it tears down any
        // projection and forwards "requestCode|resultCode|extrasJson". For example, request 7 with
        // RESULT_OK (-1) and extra k=v gives 7|-1|{"k":"v"}; "None" replaces the JSON when there
        // are no extras.
        if (requestCode == RECORDING_REQUEST_CODE && isScreenRecordingRequest && resultCode == Activity.RESULT_OK) {
            isScreenRecordingRequest = false;
            System.out.println("======onActivityResult=========111111");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                createMediaProjection(resultCode, data);
            }
        } else {
            destroyMediaProjection();
            isScreenRecordingRequest = false;
            String onActivityResultData = requestCode + "|" + resultCode + "|";
            if (data != null) {
                System.out.println("======intent is not null========");
                Bundle extras = data.getExtras();
                if (extras != null) {
                    onActivityResultData += bundleToJson(data.getExtras());
                } else {
                    onActivityResultData += "None";
                }

            } else {
                onActivityResultData += "None";
            }
            onActivityResultIntent = data;
            UnityPlayer.UnitySendMessage("MarshMallowPermission", "onActivityResult", onActivityResultData);
        }
    }

    /**
     * Any running download is cancelled first. The file name is stored before the task starts
     * because doInBackground reads newApkfileName to choose the output file. The task then runs on
     * a worker thread with the URL as its single argument.
     */
    public void downloadAndInstallNow(String url, String newApkfileNameD) {
        cancelTheDownload();
        newApkfileName = newApkfileNameD;
        updateApp = new UpdateApp();
        updateApp.setContext(getApplicationContext());
        updateApp.execute(url);
    }

    /**
     * Only a task in RUNNING state is cancelled. cancel(true) interrupts the worker, and the copy
     * loop also polls isCancelled to report the cancellation to Unity.
     */
    public void cancelTheDownload() {
        if (updateApp != null && updateApp.getStatus() == AsyncTask.Status.RUNNING) {
            updateApp.cancel(true);
        }
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    /**
     * apkfileName already includes ".apk". The file is looked for in the same directory UpdateApp
     * writes to: app-specific external files on N and above, internal files below N. If it exists,
     * an installer intent is built and started; otherwise Unity gets onDownloadedFileNotExist. The
     * intent is kept in installIntent for later installNow calls.
     */
    private void createInstallIntentAndInstallNow(Context context, String apkfileName) {
        installIntent = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File newApk = new File(context.getExternalFilesDir(null),
                    apkfileName);
            if (newApk.exists()) {
                isDownloaded = true;
                Uri apkUri = NextwaveContentProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName()
                                + ".ok", newApk);
                installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(apkUri,
                        "application/vnd.android.package-archive");

                // As in onComplete, every activity able to view the APK is granted read and write
                // access to the provider URI before the installer starts.
                List<ResolveInfo> resInfoList = context
                        .getPackageManager()
                        .queryIntentActivities(installIntent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageNameapk = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageNameapk, apkUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }


            } else {
                isDownloaded = false;
                UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadedFileNotExist", "FileNotFound");
            }
        } else {
            File newApk = new File(context.getFilesDir(), apkfileName);
            if (newApk.exists()) {
                isDownloaded = true;
                installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(
                        Uri.fromFile(newApk),
                        "application/vnd.android.package-archive");
            } else {
                isDownloaded = false;
                UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadedFileNotExist", "FileNotFound");
            }
        }

        if (installIntent != null) {
            // start installation
            context.startActivity(installIntent);
        }

    }

    /**
     * Downloads one URL into the APK file on a worker thread and reports to the
     * MarshMallowPermission object. On success it immediately starts installation through
     * createInstallIntentAndInstallNow. It writes the outer activity's installIntent and
     * isDownloaded fields.
     */
    private class UpdateApp extends AsyncTask<String, Void, Void> {

        private Context context;

        /**
         * Must be called before execute; doInBackground uses this context for file locations and
         * for starting the installer.
         */
        public void setContext(Context contextf) {
            context = contextf;
        }

        @Override
        protected Void doInBackground(String... arg0) {

            HttpURLConnection c = null;
            FileOutputStream fos = null;
            InputStream in = null;
            try {
                // Reset at the start so that a failed or cancelled download leaves installNow no
                // stale intent to reuse.
                installIntent = null;
                isDownloaded = false;
                URL url = new URL(arg0[0]);
                c = (HttpURLConnection) url.openConnection();
                c.connect();

                int responseCode = c.getResponseCode();
                String filenameNewApk = newApkfileName + ".apk";

                // On N and above the file goes to app-specific external storage and is later
                // shared through the content provider. Below N it is opened MODE_WORLD_READABLE in
                // internal storage so the installer, in another process, can read it by file URI.
                // That mode throws a SecurityException from N onward, which is why it appears only
                // in this branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    File fdelete = new File(context.getExternalFilesDir(null),
                            filenameNewApk);
                    if (fdelete.exists()) {
                        fdelete.delete();
                    }
                    File newApk = new File(context.getExternalFilesDir(null),
                            filenameNewApk);
                    fos = new FileOutputStream(newApk);
                } else {
                    context.deleteFile(newApkfileName + ".apk");
                    fos = context.openFileOutput(newApkfileName + ".apk",
                            Context.MODE_WORLD_READABLE);
                }


                in = c.getInputStream();

                // Copies in 1024-byte chunks and counts them in idx. After 5121 chunks (just over
                // 5 MiB) it sends progress "5" and restarts the count, so each report marks about
                // 5 MiB received, not a percentage.
                byte[] buffer = new byte[1024];
                int len1 = 0;
                long idx = 0;

                while ((len1 = in.read(buffer)) != -1) {
                    // Cancellation is checked after every read. If no network is connected it is
                    // reported as a network failure, otherwise as a user cancel. The partly
                    // written file stays on disk.
                    if (isCancelled()) {
                        if (!isInternetOn()) {
                            UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadFailed", "NetworkFailure");
                        } else {
                            UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadCancelled", "Cancelled");
                        }
                        fos.close();
                        in.close();
                        return null;
                    }
                    fos.write(buffer, 0, len1);
                    ++idx;
                    if (idx > 5 * 1024) {
                        UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadProgress", "5");
                        idx = 0;
                    }
                }

                fos.close();
                in.close();
                // Success is reported as "1" before the installer starts. The installer is started
                // from this worker thread using the application context, relying on
                // FLAG_ACTIVITY_NEW_TASK.
                UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadCompleted", "1");
                isDownloaded = true;
                createInstallIntentAndInstallNow(context, filenameNewApk);
            } catch (Exception e) {
                isDownloaded = false;
                if (!isInternetOn()) {
                    UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadFailed", "NetworkFailure");
                } else {
                    UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadCompleted", e.getMessage());
                }
            } finally {
                // The streams may already be closed on the success or cancel paths; closing them
                // again here does nothing, and any exception is ignored.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                }
                if (c != null) {
                    c.disconnect();
                }
            }

            return null;
        }

    }

    /**
     * Returns true if any network reported by getAllNetworkInfo is in CONNECTED state, and false
     * when the array is null or empty.
     */
    public boolean isInternetOn() {

        boolean retVal = false;
        // get Connectivity Manager object to check connection
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = connec.getAllNetworkInfo();
        if (netInfo != null) {

            for (int i = 0; i < netInfo.length; i++) {
                if (netInfo[i] != null && netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    retVal = true;
                    break;
                }
            }
        }

        return retVal;
    }

    /**
     * Runs on the UI thread. If an install intent was built earlier, the APK file is checked again
     * first, since deleteOldFile may have removed it; it then starts the installer or reports
     * FileNotFound. Without a saved intent it builds and starts one through
     * createInstallIntentAndInstallNow.
     */
    public void installNow(String newApkfileNameD) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                newApkfileName = newApkfileNameD;

                String filenameNewApk = newApkfileName + ".apk";

                if (installIntent != null) {
                    boolean isFileExist = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File newApk = new File(getApplicationContext().getExternalFilesDir(null), filenameNewApk);
                        isFileExist = newApk.exists();
                    } else {

                        File newApk = new File(getApplicationContext().getFilesDir(), filenameNewApk);
                        isFileExist = newApk.exists();
                    }

                    if (isFileExist) {
                        isDownloaded = true;
                        startActivity(installIntent);
                    } else {
                        isDownloaded = false;
                        UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadedFileNotExist", "FileNotFound");
                    }

                } else {
                    System.out.println("installIntent is nullllll.");
                    createInstallIntentAndInstallNow(getApplicationContext(), filenameNewApk);
                }
            }
        });


    }

    /**
     * Installs the APK with "pm install -r" run through "su -c", so it only works where an su
     * binary is available. Single quotes in the path are doubled before building the command. The
     * process runs on its own thread so waitFor does not block the UI. Success and failure are not
     * reported to Unity; only a missing file is.
     */
    public void silentInstallAPK(String newApkfileNameD) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                newApkfileName = newApkfileNameD;
                String filenameNewApk = newApkfileName + ".apk";
                try {
                    File newApk = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        newApk = new File(getApplicationContext().getExternalFilesDir(null), filenameNewApk);

                    } else {
                        newApk = new File(getApplicationContext().getFilesDir(), filenameNewApk);
                    }

                    if (newApk.exists()) {
                        isDownloaded = true;
                        String command;
                        command = "pm install -r " + newApk.getAbsolutePath().replaceAll("'", "''");

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    java.lang.Process proc = Runtime.getRuntime().exec(new String[]{"su", "-c", command});
                                    proc.waitFor();
                                } catch (Exception e) {
                                }
                            }
                        }).start();
                    } else {
                        isDownloaded = false;
                        UnityPlayer.UnitySendMessage("MarshMallowPermission", "onDownloadedFileNotExist", "FileNotFound");
                    }
                } catch (Exception e) {
                }
            }
        });


    }

    /**
     * Marks the APK as not downloaded and deletes it from the directory chosen by API level, the
     * same locations used by UpdateApp and installNow.
     */
    public void deleteOldFile(String newApkfileNameD) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isDownloaded = false;
                newApkfileName = newApkfileNameD;
                String filenameNewApk = newApkfileName + ".apk";
                try {
                    File newApk = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        newApk = new File(getApplicationContext().getExternalFilesDir(null), filenameNewApk);
                    } else {
                        newApk = new File(getApplicationContext().getFilesDir(), filenameNewApk);
                    }

                    if (newApk.exists()) {
                        newApk.delete();
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Alternative download path through the system DownloadManager. Any earlier file of the same
     * name in public Downloads is deleted so the new download keeps that exact name. The request
     * allows Wi-Fi or mobile but not roaming. The returned id is stored in refid, and onComplete
     * is registered to install the file when this id finishes.
     */
    public void downloadNowByDownloadManager(final String url, final String newfileNameD) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                newApkfileName = newfileNameD;
                String filenameNewApk = newApkfileName + ".apk";

                try {
                    File toInstall = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filenameNewApk);
                    if (toInstall.exists()) {
                        toInstall.delete();
                    }
                } catch (Exception e) {
                }

                Uri uri = Uri.parse(url);

                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(false);
                // Title and description are shown in the system download notification and in the
                // Downloads UI.
                request.setTitle("WCC RIVALS CASH TOURNAMENT");
                request.setDescription("Play and win real money!");
                request.setVisibleInDownloadsUi(true);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filenameNewApk);
                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                refid = manager.enqueue(request);
                registerReceiver(onComplete,
                        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
        });
    }

    /**
     * Returns the "_data" column of the first row that the content resolver returns for the URI,
     * or null when the cursor is null or empty. The cursor is always closed, and exceptions from
     * the query reach the caller.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    /**
     * Id returned by DownloadManager.enqueue; onComplete compares incoming download ids against
     * it.
     */
    private long refid;

    /**
     * Launches another installed app by package name, adding string extras parsed from
     * "key1|value1,key2|value2". A pair with no "|" is skipped, and only the first two parts
     * count, so "a|b|c" adds a=b; values cannot contain commas. Afterwards this process is killed
     * or just this activity finishes. A Toast is shown if the package has no launch intent.
     */
    public void startTheNewActivity(String packageName, String extras, boolean killProcess) {

        Intent i = getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (i != null) {
            String[] intentExtra = extras.split(",");
            if (intentExtra != null) {
                for (byte iteratorValue = 0; iteratorValue < intentExtra.length; iteratorValue++) {
                    String[] intentSingleExtra = intentExtra[iteratorValue].split("\\|");
                    if (intentSingleExtra.length > 1) {
                        i.putExtra(intentSingleExtra[0], intentSingleExtra[1]);
                    }
                }
                startActivity(i);
                if (killProcess) {
                    //kill this process after starting the other app
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } else {
                    finish();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), " launch Intent not available in this device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the other package's launch intent only as a carrier for the parsed extras. It is
     * returned as RESULT_OK to whichever activity started this one for a result, and then this
     * activity finishes. It uses the same "key|value,key|value" format as startTheNewActivity.
     */
    public void setTheResult(String packageName, String extras) {

        Intent i = getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (i != null) {
            String[] intentExtra = extras.split(",");
            if (intentExtra != null) {
                for (byte iteratorValue = 0; iteratorValue < intentExtra.length; iteratorValue++) {
                    String[] intentSingleExtra = intentExtra[iteratorValue].split("\\|");
                    if (intentSingleExtra.length > 1) {
                        i.putExtra(intentSingleExtra[0], intentSingleExtra[1]);
                    }
                }
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Launch Intent not available in this device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as the two-argument version but returns a plain empty Intent filled with the parsed
     * extras, so no package lookup can fail.
     */
    public void setTheResult(String extras) {
        Intent i = new Intent();
        //Read bundle
        String[] intentExtra = extras.split(",");
        if (intentExtra != null) {
            for (byte iteratorValue = 0; iteratorValue < intentExtra.length; iteratorValue++) {
                String[] intentSingleExtra = intentExtra[iteratorValue].split("\\|");
                if (intentSingleExtra.length > 1) {
                    i.putExtra(intentSingleExtra[0], intentSingleExtra[1]);
                }
            }
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }

    //send only string type data to unity
    public void sendTheDataAsString(String objectName, String methodName, String data) {
        UnityPlayer.UnitySendMessage(objectName, methodName, data);
    }

    /**
     * Used to build the MediaStore relative path and file paths for recordings.
     */
    public String getFileSeparator() {
        return File.separator;
    }

    //Screen Recording

    public void enableTheScreenRecording(String path, String width, String height) {
        if (Build.VERSION.SDK_INT >= 29) {
            isRecordingByMediaStoreApi = true;
        } else {
            isRecordingByMediaStoreApi = false;
        }
        subDirectoryName = path;//setting this path as sub directory
        RECORDER_DISPLAY_WIDTH = Integer.parseInt(width);
        RECORDER_DISPLAY_HEIGHT = Integer.parseInt(height);
        if (mediaProjectionManager == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
    }

    /**
     * isUnMuteString "0" records without the microphone; any other value records audio. Settings
     * are stored in fields for recordScreen and initRecorder, and isRetryNeed is set to 2 to allow
     * two fallback sizes. Below Lollipop the screen-recording Unity object gets onInitFailed with
     * NOT_SUPPORTED.
     */
    public void recordTheScreen(String fileNameD, String formatD, String frameRateD, String videoEncodingBitRateD, String isUnMuteString) {
        isUnMute = true;
        if (isUnMuteString.equals("0")) {
            isUnMute = false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fileName = fileNameD;
            format = formatD;
            frameRate = frameRateD;
            videoEncodingBitRate = videoEncodingBitRateD;//for video quality
            isRetryNeed = 2;
            recordScreen();

        } else {
            UnityPlayer.UnitySendMessage("NextwaveScreenRecording", "onInitFailed", "NOT_SUPPORTED");
            //not supported in this device
        }
    }

    /**
     * Returns "STATUS|path", with STATUS one of STOPPED, ILLEGAL_STATE, INIT_FAILED, UPDATE_FAILED
     * or NOT_SUPPORTED. The recorder is stopped only if it was prepared, then reset and released.
     * In MediaStore mode IS_PENDING is cleared so the video becomes visible to other apps; an
     * update count of 1 means the row was found. In file mode the media scanner is asked to index
     * the file.
     */
    public String stopTheScreenRecord() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (mediaRecorder != null) {
                try {
                    if (isInitRecorder) {
                        mediaRecorder.stop();
                    }
                    mediaRecorder.reset();
                    mediaRecorder.release();

                    mediaRecorder = null;
                } catch (IllegalStateException e) {
                    stopRecordScreen();
                    return "ILLEGAL_STATE|" + recordedVideoAbsolutePath;
                } catch (Exception e) {
                    stopRecordScreen();
                    return "INIT_FAILED|" + recordedVideoAbsolutePath;
                }
            }
            stopRecordScreen();
            if (isRecordingByMediaStoreApi) {
                if (recordedVideoAbsoluteUri != null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
                    contentValues.put(MediaStore.MediaColumns.DATA, recordedVideoAbsoluteUri.getPath());
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + format);
                    int status = getBaseContext().getContentResolver().update(recordedVideoAbsoluteUri, contentValues, null, null);
                    if (status == 1) {
                        recordedVideoAbsolutePath = getRealPathFromURI(getApplicationContext(), recordedVideoAbsoluteUri);
                        recordedVideoAbsoluteUri = null;
                        return "STOPPED|" + recordedVideoAbsolutePath;
                    } else {
                        recordedVideoAbsoluteUri = null;
                        return "UPDATE_FAILED|" + recordedVideoAbsolutePath;
                    }
                }
            } else {
                // The length check skips an empty videoUrl, which initRecorder leaves when setup
                // failed before the output path was set.
                if (videoUrl != null && videoUrl.length() > 1) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoUrl))));//scan the file here
                }
            }
            videoUrl = "";
            return "STOPPED|" + recordedVideoAbsolutePath;

        } else {
            return "NOT_SUPPORTED|" + recordedVideoAbsolutePath;
        }
    }

    /**
     * Pausing needs API 24 (N); on older devices, or before the recorder is prepared, the call
     * does nothing. Errors are ignored.
     */
    public void pauseTheScreenRecord() {
        if (isInitRecorder && mediaRecorder != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mediaRecorder.pause();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Mirror of pauseTheScreenRecord, with the same API-level and prepared-state conditions.
     */
    public void resumeTheScreenRecord() {
        if (isInitRecorder && mediaRecorder != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mediaRecorder.resume();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds and prepares a new MediaRecorder. Sources are set before the output format, and the
     * format before the output file, size and encoders, because MediaRecorder enforces that order.
     * Any exception leaves isInitRecorder false, clears the recorded path and deletes a file
     * already created at videoUrl, so recordScreen can retry at a smaller size.
     */
    private void initRecorder(String fileName, String format, int frameRate, int encodeBitRate) {
        isInitRecorder = false;
        recordedVideoAbsolutePath = "";
        recordedVideoAbsoluteUri = null;
        videoUrl = "";
        try {
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            mediaRecorder = new MediaRecorder();
            if (isUnMute) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            // Format choice: a string starting with ".3gp" gives 3GPP, one containing ".mp4" gives
            // MPEG-4, and anything else falls back to 3GPP; for example, ".mp4" gives MPEG-4.
            if (format.startsWith(".3gp")) {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            } else {
                if (format.contains(".mp4")) {
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                } else {
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                }
            }
            // MediaStore mode inserts a pending video row under Movies/subDirectoryName and opens
            // it for writing. The descriptor is kept in parcelFileDescriptor until
            // stopRecordScreen closes it. The MIME type is always video/mp4 whatever format was
            // chosen, and the file path is read back from the row's DATA column.
            if (isRecordingByMediaStoreApi) {
                ContentValues values = new ContentValues(5);
                values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName + format);//.mp4
                values.put(MediaStore.Video.Media.TITLE, fileName);
                values.put(MediaStore.Video.Media.IS_PENDING, 1);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + getFileSeparator() + subDirectoryName);

                Uri videoUri = getBaseContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (videoUri == null) {
                    System.out.println("videoUri is nulllll");
                }
                parcelFileDescriptor = getApplicationContext().getContentResolver().openFileDescriptor(videoUri, "w");
                mediaRecorder.setOutputFile(parcelFileDescriptor.getFileDescriptor());
                videoUrl = getRealPathFromURI(getApplicationContext(), videoUri);
                recordedVideoAbsoluteUri = videoUri;
                recordedVideoAbsolutePath = videoUrl;
            } else {
                // File mode writes straight to a path such as <root>/clip.mp4 for fileName "clip"
                // and format ".mp4", where the root comes from getRecordedVideoRootDirectoryPath.
                recordedVideoAbsolutePath = getRecordedVideoRootDirectoryPath() + getFileSeparator() + fileName + format;
                videoUrl = recordedVideoAbsolutePath;
                mediaRecorder.setOutputFile(videoUrl);
            }
            mediaRecorder.setVideoSize(RECORDER_DISPLAY_WIDTH, RECORDER_DISPLAY_HEIGHT);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (isUnMute) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            mediaRecorder.setVideoEncodingBitRate(encodeBitRate);
            mediaRecorder.setVideoFrameRate(frameRate);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int orientation = ORIENTATIONS.get(rotation + 90);
            mediaRecorder.setOrientationHint(orientation);

            // prepare must come after every setter; only once it succeeds is the recorder marked
            // ready and the retry counter cleared.
            mediaRecorder.prepare();
            isInitRecorder = true;
            isRetryNeed = 0;
        } catch (Exception e) {
            e.printStackTrace();
            recordedVideoAbsolutePath = "";
            File f = new File(videoUrl);
            if (f.exists() && !f.isDirectory()) {
                f.delete();
            }
        }
    }

    /**
     * Reads the DATA column of the first row for the content URI. A null cursor or missing column
     * throws, and the exception reaches the caller; in initRecorder that caller's catch turns it
     * into a failed setup.
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * MediaStore mode only computes a path under the public Movies directory. File mode also makes
     * sure the folder exists under external storage, deleting a plain file of the same name and
     * creating a directory in its place. Errors while creating the folder are ignored, and the
     * path is returned either way.
     */
    public String
    getRecordedVideoRootDirectoryPath() {
        if (isRecordingByMediaStoreApi) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath() + getFileSeparator() + subDirectoryName;
        } else {
            try {
                File file = Environment.getExternalStorageDirectory();
                if (file != null) {
                    File sdcardPath = new File(file, subDirectoryName);
                    if (sdcardPath.exists()) {
                        if (sdcardPath.isDirectory() == false) {
                            sdcardPath.delete();
                            sdcardPath.mkdir();
                        }
                    } else {
                        sdcardPath.mkdir();
                    }
                }

            } catch (Exception e) {

            }
            return Environment.getExternalStorageDirectory().getAbsolutePath() + getFileSeparator() + subDirectoryName;
        }

    }

    /**
     * Lists files in the recording folder whose names start and end with the given strings, as
     * "name|durationMs" entries joined by commas. For example, prefix "rec" and suffix ".mp4"
     * might give "rec1.mp4|3000,rec2.mp4|4500". The order follows File.list. The result is "" when
     * the folder is missing or nothing matches.
     */
    public String getListOfRecordedFiles(String startsWithString, String endsWithString) {
        String files = "";
        String recordedVideosRootPath = getRecordedVideoRootDirectoryPath();
        if (recordedVideosRootPath.length() > 1) {
            File videoFileDirectory = new File(recordedVideosRootPath);
            if (videoFileDirectory.exists()) {
                if (videoFileDirectory.isDirectory()) {
                    String[] videoFiles = videoFileDirectory.list();
                    int validFilesCount = 0;
                    if (videoFiles != null) {
                        File file;
                        for (int i = 0; i < videoFiles.length; ++i) {

                            if (videoFiles[i].startsWith(startsWithString) && videoFiles[i].endsWith(endsWithString)) {
                                file = new File(videoFileDirectory, videoFiles[i]);
                                if (file.isFile()) {
                                    if (validFilesCount == 0) {
                                        files += videoFiles[i];
                                    } else {
                                        files += "," + videoFiles[i];
                                    }
                                    files += "|" + getDuration(file);
                                    ++validFilesCount;
                                }
                            }
                        }
                    }
                }
            }
        }

        return files;
    }

    /**
     * Two-phase start. Without a projection it launches the consent screen and returns;
     * onActivityResult then calls createMediaProjection, which calls this method again. With a
     * projection it prepares the recorder, mirrors the screen onto the recorder surface and
     * starts. On a prepare failure it retries at 640x480, then at 560x340, and finally reports
     * failure to Unity.
     */
    private void recordScreen() {
        if (mediaProjection == null) {
            if (mediaProjectionManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent startScreenRecording = mediaProjectionManager.createScreenCaptureIntent();
                isScreenRecordingRequest = true;
                startActivityForResult(startScreenRecording, RECORDING_REQUEST_CODE);// onActivityResult call back is called here
            }
            return;
        }
        initRecorder(fileName, format, Integer.parseInt(frameRate), Integer.parseInt(videoEncodingBitRate));
        if (isInitRecorder) {
            // The virtual display is created only after prepare, because MediaRecorder.getSurface
            // is valid only in the prepared state.
            virtualDisplay = createVirtualDisplay();
            try {
                mediaRecorder.start();
            } catch (IllegalStateException e) {
                UnityPlayer.UnitySendMessage("NextwaveScreenRecording", "onInitFailed", RECORDER_DISPLAY_WIDTH + "|" + RECORDER_DISPLAY_HEIGHT);//not supported in this device
            }
        } else {
            // Trace with isRetryNeed 2: the first failure sets 640x480 and leaves 1, the second
            // sets 560x340 and leaves 0. The third failure's stopRecordScreen sees 0, so it
            // destroys the projection and stops the service, and Unity gets "560|340".
            stopRecordScreen();
            if (isRetryNeed > 0) {
                if (isRetryNeed == 2) {
                    RECORDER_DISPLAY_WIDTH = 640;
                    RECORDER_DISPLAY_HEIGHT = 480;
                } else if (isRetryNeed == 1) {
                    RECORDER_DISPLAY_WIDTH = 560;
                    RECORDER_DISPLAY_HEIGHT = 340;
                }
                isRetryNeed--;
                recordScreen();
            } else {
                UnityPlayer.UnitySendMessage("NextwaveScreenRecording", "onInitFailed", RECORDER_DISPLAY_WIDTH + "|" + RECORDER_DISPLAY_HEIGHT);//not supported in this device
            }
        }
    }

    /**
     * Gets the MediaProjection from the consent result and records. From Android O onward a
     * foreground service is started first and the projection is requested 1000 ms later, because
     * newer Android versions require a running media-projection foreground service. On API 34 and
     * above, if the PermissionManager check returns false, the method returns without a projection
     * and without telling Unity.
     */
    public void createMediaProjection(final int resultCode, final Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            destroyMediaProjection();
            mediaProjectionCallBack = new MediaProjectionCallBack();
            long delay = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean isSuccess = false;
                if (Build.VERSION.SDK_INT >= 34) {
                    PermissionManager permissionManager = new PermissionManager();
                    isSuccess = permissionManager.checkSelfPermission("android.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION");
                    if (isSuccess == false) {
                        return;
                    }
                }

                foreGroundServiceIntent = new Intent(this, StartForegroundService.class);
                ContextCompat.startForegroundService(getApplicationContext(), foreGroundServiceIntent);
                delay = 1000;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the posted Handler. The callback is registered before recordScreen
                    // so a system stop of the projection triggers MediaProjectionCallBack.onStop
                    // and tears recording down.
                    mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
                    mediaProjection.registerCallback(mediaProjectionCallBack, null);
                    recordScreen();
                }
            }, delay);
        }
    }

    /**
     * Non-null while the foreground service started by createMediaProjection is meant to be
     * running; stopTheForeGroundService clears it.
     */
    private Intent foreGroundServiceIntent;

    /**
     * After 1000 ms, stops the service through its intent and also calls stopForegroundService on
     * the service's static instance if one exists. A null intent means nothing was started, and
     * then nothing is done.
     */
    private void stopTheForeGroundService() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (foreGroundServiceIntent != null) {
                    stopService(foreGroundServiceIntent);
                    foreGroundServiceIntent = null;
                    if (StartForegroundService.instance != null) {
                        StartForegroundService.instance.stopForegroundService();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Mirrors the screen into a display of the recorder's size at the screen's density, rendering
     * into the recorder's input surface. Below Lollipop it returns null.
     */
    private VirtualDisplay createVirtualDisplay() {
        VirtualDisplay vDisplay = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vDisplay = mediaProjection.createVirtualDisplay("Acme", RECORDER_DISPLAY_WIDTH, RECORDER_DISPLAY_HEIGHT,
                    screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mediaRecorder.getSurface(), null, null);
        }
        return vDisplay;
    }

    /**
     * Releases the recorder without calling stop (callers stop first when the recorder was
     * running) and closes the MediaStore file descriptor. While retries remain, the projection and
     * foreground service are kept for the next attempt; otherwise both are torn down. The virtual
     * display is released either way.
     */
    private void stopRecordScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isInitRecorder = false;

            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }

            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (Exception e) {
                }
                parcelFileDescriptor = null;
            }

            if (isRetryNeed == 0) {
                destroyMediaProjection();
                stopTheForeGroundService();
            }

            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
        }
    }

    /**
     * The callback is unregistered before stop so that MediaProjectionCallBack.onStop does not run
     * stopRecordScreen again during this teardown. Exceptions are ignored, and the field is nulled
     * regardless.
     */
    private void destroyMediaProjection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mediaProjection != null) {
                try {
                    System.out.println("destroyMediaProjection 333333");
                    mediaProjection.unregisterCallback(mediaProjectionCallBack);
                    System.out.println("destroyMediaProjection 44444");
                    mediaProjection.stop();
                    System.out.println("destroyMediaProjection 555555");
                } catch (Exception e) {

                }
                mediaProjection = null;
            }
        }
    }

    /**
     * Invoked when the projection is stopped from outside, for example by the system or the user.
     * It stops the recorder if it was prepared, resets it and releases everything through
     * stopRecordScreen. No message is sent to Unity from here.
     */
    private class MediaProjectionCallBack extends MediaProjection.Callback {

        @Override
        public void onStop() {
            super.onStop();

            if (mediaRecorder != null) {
                try {
                    if (isInitRecorder) {
                        mediaRecorder.stop();
                    }
                    mediaRecorder.reset();
                } catch (Exception e) {
                }
            }

            stopRecordScreen();
        }
    }

    /**
     * Duration in milliseconds from the file's metadata. Any failure, including a missing duration
     * key (parseLong of null throws), gives 0. The retriever is always released.
     */
    public long getDuration(File file) {
        long timeInMillisec = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, Uri.fromFile(file));
            timeInMillisec = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {

        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        return timeInMillisec;
    }

    /**
     * Returns raw pixels in the bitmap's own configuration, not an encoded image. For a 96x96
     * ARGB_8888 micro thumbnail that is 36864 bytes, so the caller must know the size and format
     * to rebuild it. The result is null when no frame could be extracted.
     */
    public byte[] getTheThumbnailImageFromVideoFile(String videoPath) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
        if (bitmap == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(byteBuffer);
        return byteBuffer.array();
    }

    /**
     * The client is kept across reconnect attempts. isReferrerGot stops any further query once a
     * result has been delivered, and nooftry counts how many reconnects remain.
     */
    private InstallReferrerClient referrerClient = null;
    private boolean isReferrerGot = false;
    public int nooftry = 3;

    /**
     * Sends seven "|"-joined fields to the given Unity target: the referrer string, install
     * version, instant-app flag, client click and install-begin timestamps, and server click and
     * install-begin timestamps, all in seconds. The message is sent only on an OK connection with
     * a non-null response, and the connection is ended afterwards.
     */
    public void getTheInstallReferrer(String objectToMessage, String methodInTheObject) {
        if (isReferrerGot == true) {
            return;
        }

        if (referrerClient == null) {
            referrerClient = InstallReferrerClient.newBuilder(this).build();
        }
        if (referrerClient != null) {
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established.
                            System.out.println("Google Play Install Referrer Connection established.");
                            try {
                                ReferrerDetails response = referrerClient.getInstallReferrer();
                                if (response != null) {
                                    String installDetails = response.getInstallReferrer();
                                    installDetails += "|" + response.getInstallVersion();

                                    installDetails += "|" + response.getGooglePlayInstantParam();

                                    installDetails += "|" + response.getReferrerClickTimestampSeconds();

                                    installDetails += "|" + response.getInstallBeginTimestampSeconds();


                                    installDetails += "|" + response.getReferrerClickTimestampServerSeconds();

                                    installDetails += "|" + response.getInstallBeginTimestampServerSeconds();

                                    UnityPlayer.UnitySendMessage(objectToMessage, methodInTheObject, installDetails);

                                    isReferrerGot = true;
                                }
                                referrerClient.endConnection();
                            } catch (RemoteException e) {
                            } catch (IllegalStateException e) {
                            }
                            break;
                        // There is no break here, so FEATURE_NOT_SUPPORTED falls through into the
                        // SERVICE_UNAVAILABLE case. Both codes then log their own message and end
                        // the connection. Any other response code matches no case and leaves the
                        // connection open.
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app.
                            System.out.println("Google Play Install Referrer API not available on the current Play Store app. i.e you are using old play store app");
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established.
                            if (responseCode == InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE) {
                                System.out.println("Google Play Install Referrer SERVICE_UNAVAILABLE.");
                            } else if (InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED == responseCode) {
                                System.out.println("Google Play Store is disabled in settings");
                            }
                            if (referrerClient != null) {
                                referrerClient.endConnection();

                            }
                            break;
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // retry while attempts remain
                    System.out.println("nooftry to install referrer===" + nooftry);
                    // Starting from 3, a reconnect is attempted after the first and second
                    // disconnects (counter 2, then 1) but not after the third (counter 0), and
                    // never once the referrer has been delivered.
                    nooftry--;
                    if (isReferrerGot == false && nooftry > 0) {
                        getTheInstallReferrer(objectToMessage, methodInTheObject);
                    }

                }
            });
        }
    }

    /**
     * Computes the SHA-1 of each signing certificate of this package as uppercase hex and compares
     * it, ignoring case, with up to three expected values. An expected value of 10 characters or
     * fewer never matches. Unity gets "true" on any match, "false" when none match, and "NoData"
     * when package info or signatures are unavailable. isFromEditor "true" turns on console
     * logging.
     */
    public void abc123xyz456pqr00pqr(String APP_SIGNATURE1, String APP_SIGNATURE2, String APP_SIGNATURE3, String isFromEditor, String objectToMessage, String methodInTheObject) {
        String isValidSignature = "true";

        if (isFromEditor.equalsIgnoreCase("true")) {
            System.out.println("abc123xyz456pqr00pqr called in jar");
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (isFromEditor.equalsIgnoreCase("true")) {
                System.out.println("PackageManager.NameNotFoundException called in jar");
            }
        }

        if (packageInfo != null && packageInfo.signatures.length > 0) {
            boolean isMatched = false;

            for (Signature signature : packageInfo.signatures) {
                byte[] signatureBytes = signature.toByteArray();
                String sha1 = getSHA1(signatureBytes);
                if (sha1 != null) {
                    if (isFromEditor.equalsIgnoreCase("true")) {
                        System.out.println("SHA1 From APK:" + sha1);
                        System.out.println("APP_SIGNATURE1:" + APP_SIGNATURE1);
                        System.out.println("APP_SIGNATURE2:" + APP_SIGNATURE2);
                        System.out.println("APP_SIGNATURE3:" + APP_SIGNATURE3);
                    }

                    if ((APP_SIGNATURE1.length() > 10 && APP_SIGNATURE1.equalsIgnoreCase(sha1))
                            || (APP_SIGNATURE2.length() > 10 && APP_SIGNATURE2.equalsIgnoreCase(sha1))
                            || (APP_SIGNATURE3.length() > 10 && APP_SIGNATURE3.equalsIgnoreCase(sha1))
                    ) {
                        isMatched = true;
                        break;
                    }

                } else {
                    if (isFromEditor.equalsIgnoreCase("true")) {
                        System.out.println("sha1 is null in jar");
                    }
                }
            }
            if (!isMatched) {
                isValidSignature = "false";
            }
        } else {
            isValidSignature = "NoData";
        }

        System.out.println("result in jar:" + isValidSignature);
        UnityPlayer.UnitySendMessage(objectToMessage, methodInTheObject, isValidSignature);


    }

    /**
     * Two-value variant of the method above, with the same matching rules, logging switch and
     * "true"/"false"/"NoData" replies.
     */
    public void abc123xyz456pqr00pqr(String APP_SIGNATURE1, String APP_SIGNATURE2, String isFromEditor, String objectToMessage, String methodInTheObject) {
        String isValidSignature = "true";

        if (isFromEditor.equalsIgnoreCase("true")) {
            System.out.println("abc123xyz456pqr00pqr called in jar");
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (isFromEditor.equalsIgnoreCase("true")) {
                System.out.println("PackageManager.NameNotFoundException called in jar");
            }
        }

        if (packageInfo != null && packageInfo.signatures.length > 0) {
            boolean isMatched = false;

            for (Signature signature : packageInfo.signatures) {
                byte[] signatureBytes = signature.toByteArray();
                String sha1 = getSHA1(signatureBytes);
                if (sha1 != null) {
                    if (isFromEditor.equalsIgnoreCase("true")) {
                        System.out.println("SHA1 From APK:" + sha1);
                        System.out.println("APP_SIGNATURE1:" + APP_SIGNATURE1);
                        System.out.println("APP_SIGNATURE2:" + APP_SIGNATURE2);
                    }

                    if ((APP_SIGNATURE1.length() > 10 && APP_SIGNATURE1.equalsIgnoreCase(sha1))
                            || (APP_SIGNATURE2.length() > 10 && APP_SIGNATURE2.equalsIgnoreCase(sha1))) {
                        isMatched = true;
                        break;
                    }

                } else {
                    if (isFromEditor.equalsIgnoreCase("true")) {
                        System.out.println("sha1 is null in jar");
                    }
                }
            }
            if (!isMatched) {
                isValidSignature = "false";
            }
        } else {
            isValidSignature = "NoData";
        }

        System.out.println("result in jar:" + isValidSignature);
        UnityPlayer.UnitySendMessage(objectToMessage, methodInTheObject, isValidSignature);


    }

    /**
     * Returns null when the SHA1 algorithm is unavailable. Otherwise the 20-byte digest becomes a
     * 40-character hex string through bytesToHex.
     */
    private String getSHA1(byte[] data) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (digest != null) {
            digest.update(data);
            return bytesToHex(digest.digest());
        }
        return null;
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. Masking with 0xFF removes
     * sign extension, so byte -1 becomes 255 and gives "FF", and 0x3C gives "3C".
     */
    private String bytesToHex(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * True only on N and above when the active network is metered and background restriction is
     * fully ENABLED. The WHITELISTED status, where this app is exempt, counts as false.
     */
    public boolean isDataSaverEnabled() {
        boolean isDataSaverEnabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // For Android version N and above
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.isActiveNetworkMetered()) {
                if (cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                    isDataSaverEnabled = true;
                }
            }
        }
        return isDataSaverEnabled;
    }

    /**
     * FakeReviewManager is used when isFakeManager is true, for testing the flow without the Play
     * Store UI. A failed request is ignored, and the launch result listener does nothing, so Unity
     * learns nothing about whether a review was shown.
     */
    public void showTheGooglePlayInAppReview(boolean isFakeManager) {

        final ReviewManager finalManager;

        if (isFakeManager == true) {
            finalManager = new FakeReviewManager(this);
        } else {
            finalManager =
                    ReviewManagerFactory.create(this);
        }
        finalManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    finalManager.launchReviewFlow(OverrideUnityPlayerActivity.this, reviewInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                        }
                    });
                }
            }
        });
    }

    /**
     * clearApplicationUserData wipes all of this app's data and ends its process; the call is made
     * only on KitKat and above.
     */
    private void clearTheAppdataAndCache() {
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
        }
    }

    /**
     * Above API 21 the file is shared through the app's content provider with a read grant. On API
     * 21 and below the path string itself is parsed as the URI. The chooser lets the user pick
     * which player opens the video.
     */
    public void playTheVideo(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        if (Build.VERSION.SDK_INT > 21) {
            File videoFile = new File(filePath);
            data = NextwaveContentProvider.getUriForFile(getApplicationContext(), getPackageName() + ".ok", videoFile);
        } else {
            data = Uri.parse(filePath);
        }
        intent.setDataAndType(data, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooserIntent = Intent.createChooser(intent, "CHOOSE PLAYER");
        startActivity(chooserIntent);

    }

}
