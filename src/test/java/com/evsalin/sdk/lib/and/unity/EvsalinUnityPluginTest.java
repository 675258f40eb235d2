/*
 * Drives the ad plug-in through the calls Unity makes, with a local HTTP server answering ad
 * requests from a table keyed by app id. Each test fills answers with the JSON an app id should
 * get, then makes request, show, wallet or banner calls. It then checks the messages sent to
 * Unity's "EvsalinAndroidManager" object. Results arrive asynchronously, so await polls the
 * recorded messages while draining the main looper. setUp points EvsalinView at the server, gives
 * the plug-in a fresh activity and clears earlier messages; tearDown stops the server.
 */
package com.evsalin.sdk.lib.and.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.app.pokktsdk.GetCoinScreen;
import com.app.pokktsdk.ShowOfferwallActivity;
import com.app.pokktsdk.util.PokktUtils;
import com.evsalin.sdk.lib.and.EvsalinView;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Drives the plug-in as Unity calls it, with the ad server's answers served from this machine. */
@RunWith(RobolectricTestRunner.class)
public class EvsalinUnityPluginTest {
    /**
     * JSON body per app id, filled by each test before its requests and read on the server's
     * thread; an app id with no entry gets a 404 with no body.
     */
    private final Map<String, String> answers = new HashMap<>();
    private HttpServer server;
    private EvsalinUnityPlugin plugin;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress().getPort();
        // a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ads", exchange -> {
            // Cuts the appid value out of the query: for "x=1&appid=int-a&y=2" the regex keeps
            // "int-a".
            String appId = exchange.getRequestURI().getQuery().replaceAll(".*appid=([^&]*).*", "$1");
            String body = answers.get(appId);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, so an unknown app id gets a bare
            // 404, which the third test expects to see reported as onAdmIllegalHttpStatusCode.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        EvsalinView.vSetServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/ads");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // UnityPlayer.currentActivity and plugin.mActivity are set to the same activity, which the
        // tests later search for banners and started activities.
        UnityPlayer.currentActivity = activity;
        plugin = EvsalinUnityPlugin.instance();
        plugin.mActivity = activity;
        // The recorded messages outlive a test, so they are cleared to keep each test's
        // expectations to its own calls.
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void tearDown() {
        // Stopping with a delay of 0 frees the port at once; setUp makes a new server for every
        // test.
        server.stop(0);
    }

    @Test
    public void interstitialIsReadyThenShownForEachAppId() throws Exception {
        answers.put("int-a", "{\"ads\":[{\"network\":\"inmobisdk\",\"keys\":[\"inmobi-app\"]}]}");
        answers.put("int-b", "{\"ads\":[{\"network\":\"airpush\",\"keys\":[\"api-key\",\"42\"]}]}");
        // Both app ids go to init in one comma-separated string.
        plugin.mInit(plugin.mActivity, "int-a,int-b");
        plugin.requestInterstitalAd("int-a");
        plugin.requestInterstitalAd("int-b");
        await("onAdmAdReady int-a");
        await("onAdmAdReady int-b");
        assertTrue(plugin.IsReadyInterstitalAd1("int-a"));

        // Showing int-a uses up its ad while int-b, loaded on its own, stays ready, so readiness
        // is kept per app id.
        plugin.showInterstitalAd("int-a");
        await("onAdmCompleted int-a");
        assertFalse(plugin.IsReadyInterstitalAd1("int-a"));
        assertTrue(plugin.IsReadyInterstitalAd1("int-b"));
        // For int-a only loaded, ready and completed are expected, in that order.
        assertEquals(List.of("onAdmAdLoaded int-a", "onAdmAdReady int-a", "onAdmCompleted int-a"), messages("int-a"));
    }

    @Test
    public void incentivisedVideoRewardReachesUnityAndWallet() throws Exception {
        // The page and wallet tests show keys[0] used as the security key and keys[1] as the app
        // id.
        answers.put("vid", "{\"ads\":[{\"network\":\"pokktvi\",\"keys\":[\"security-key\",\"pokkt-app\"]}]}");
        plugin.requestIncentiviseAd("vid");
        await("onAdmAdReady vid");
        plugin.showInterstitalAd("vid");
        await("onAdmCompleted vid");
        // Completing the video credits 10; wallet messages carry the amount as appId_admw_amount,
        // which is why messages also matches that prefix.
        assertEquals(List.of("onAdmAdLoaded vid", "onAdmAdReady vid",
                "onAdmWalletTransactionSuccess vid_admw_10", "onAdmCompleted vid"), messages("vid"));

        // With 10 credited, spending 4 leaves 6; spending 7 then exceeds 6 and fails, and the
        // status call reports the 6 left.
        plugin.consumeFromWallet("vid", "Pokkt Points", 4);
        plugin.consumeFromWallet("vid", "Pokkt Points", 7);
        plugin.getWalletStatus("vid");
        // Index 4 skips the four messages from loading and showing the video.
        List<String> wallet = messages("vid").subList(4, messages("vid").size());
        assertEquals(List.of("onAdmWalletTransactionSuccess vid_admw_4", "onAdmWalletFailed vid",
                "onAdmWalletGetStatus vid_admw_6"), wallet);
    }

    @Test
    public void noAdWhenEveryNetworkFailsAndHttpErrorIsReported() throws Exception {
        // The first network gets an empty key and the second has an unknown name and no keys, so
        // no network is expected to produce an ad.
        answers.put("none", "{\"ads\":[{\"network\":\"inmobisdk\",\"keys\":[\"\"]},{\"network\":\"unknown\"}]}");
        plugin.requestInterstitalAd("none");
        plugin.requestInterstitalAd("missing");
        await("onAdmNoAd none");
        await("onAdmIllegalHttpStatusCode missing");
        // onAdmAdLoaded is still expected for the answer, followed only by onAdmNoAd.
        assertEquals(List.of("onAdmAdLoaded none", "onAdmNoAd none"), messages("none"));
        assertFalse(plugin.IsReadyInterstitalAd1("none"));
    }

    @Test
    public void offerwallInstallOfferCreditsItsCoinsOnceOnResume() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The offerwall page URL is built from this static field, so it is pointed at the local
        // server.
        GetCoinScreen.campaignUrl = base + "/mobile/userInfo?";
        answers.put("wall", "{\"ads\":[{\"network\":\"pokkti\",\"keys\":[\"security-key\",\"pokkt-app\"]}]}");
        plugin.requestIncentiviseAd("wall");
        await("onAdmAdReady wall");
        plugin.showInterstitalAd("wall");
        // Idling runs whatever the show call left on the main thread before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The offerwall activity is built from the intent the plug-in started, so it gets the same
        // extras.
        ActivityController<ShowOfferwallActivity> wall = Robolectric.buildActivity(ShowOfferwallActivity.class,
                shadowOf(plugin.mActivity).getNextStartedActivity()).setup();
        WebView page = wall.get().findViewById(id("id_web"));
        // keys[1] appears as appId and keys[0] as securityKey in the page URL.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(base + "/mobile/userInfo?appId=pokkt-app&securityKey=security-key"));
        String offer = base + "/mobile/proceed/178/50/300758/webredirect?package=com.example.offer";
        // A tap on an offer is simulated through the page's WebViewClient; the offer is expected
        // to load in the separate redirect view.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, offer);
        WebView redirect = wall.get().findViewById(id("id_web_redirect"));
        assertEquals(offer, shadowOf(redirect).getLastLoadedUrl());
        // The redirect view's own client is then given the same URL, the step whose background
        // record the next lines wait for.
        shadowOf(redirect).getWebViewClient().shouldOverrideUrlLoading(redirect, offer);
        // The redirect's record is written (in the background) before the user follows the offer's store link,
        // which records the same transaction again
        CountDownLatch recorded = new CountDownLatch(1);
        // A countdown is submitted to the same executor after that record, and the test waits up
        // to five seconds for it to run.
        PokktUtils.execute(recorded::countDown);
        assertTrue(recorded.await(5, TimeUnit.SECONDS));
        shadowOf(redirect).getWebViewClient().shouldOverrideUrlLoading(redirect, "market://details?id=com.example.offer");
        // Closing the offerwall through pause, stop and destroy is what the test expects to
        // produce onAdmCompleted.
        wall.pause().stop().destroy();
        await("onAdmCompleted wall");

        // The credit is expected on a resume of the host, so actResume is called every 10 ms for
        // up to 10 seconds until a fourth wall message appears.
        for (long end = System.currentTimeMillis() + 10_000; messages("wall").size() < 4; Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("no reward in " + messages("wall"));
            plugin.actResume();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more resume must not credit again: although the transaction was recorded twice,
        // exactly one 50-coin success is expected after the first three messages.
        plugin.actResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onAdmWalletTransactionSuccess wall_admw_50"), messages("wall").subList(3, messages("wall").size()));
    }

    @Test
    public void offerwallKeepsItsListAndSurvivesAnInstallLinkWithoutQuery() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        GetCoinScreen.campaignUrl = base + "/mobile/userInfo?";
        answers.put("wall-b", "{\"ads\":[{\"network\":\"pokkti\",\"keys\":[\"security-key\",\"pokkt-app\"]}]}");
        plugin.requestIncentiviseAd("wall-b");
        await("onAdmAdReady wall-b");
        plugin.showInterstitalAd("wall-b");
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<ShowOfferwallActivity> wall = Robolectric.buildActivity(ShowOfferwallActivity.class,
                shadowOf(plugin.mActivity).getNextStartedActivity()).setup();
        WebView page = wall.get().findViewById(id("id_web"));
        // This install link has no query part, unlike the offer in the test above.
        String offer = base + "/mobile/appinstall/178/50/300758";
        // The hidden redirect view follows the offer, so the list stays on the page
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, offer));
        WebView redirect = wall.get().findViewById(id("id_web_redirect"));
        assertEquals(offer, shadowOf(redirect).getLastLoadedUrl());
        // The redirect view's client returns false, leaving the view to load the URL itself.
        assertFalse(shadowOf(redirect).getWebViewClient().shouldOverrideUrlLoading(redirect, offer));
        // The offerwall must stay open after following the link.
        assertFalse(wall.get().isFinishing());
        wall.pause().stop().destroy();
    }

    @Test
    public void eachBannerIsHiddenAndDestroyedOnItsOwn() {
        // The two banners get different second arguments, 0 and 5; each is found again only by its
        // app id.
        plugin.showBannerAd("ban-a", 0);
        plugin.showBannerAd("ban-b", 5);
        EvsalinView a = banner("ban-a"), b = banner("ban-b");
        assertTrue(a.isShown() && b.isShown());

        // true hides and false shows again, and only the named banner changes.
        plugin.hideBannerAd("ban-a", true);
        assertFalse(a.isShown());
        assertTrue(b.isShown());
        plugin.hideBannerAd("ban-a", false);
        assertTrue(a.isShown());
        // After destroy the banner is no longer shown, while ban-b is untouched.
        plugin.destroyBannerAd("ban-a");
        assertFalse(a.isShown());
        assertTrue(b.isShown());

        plugin.hideBannerAd("ban-b", true);
        assertFalse(b.isShown());
        plugin.destroyBannerAd("ban-b");
    }

    /**
     * Walks content, then each root, then its first child layout, then that layout's first child,
     * and returns the EvsalinView with the given app id; empty or non-group levels are skipped.
     */
    private EvsalinView banner(String appId) {
        ViewGroup content = plugin.mActivity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View root = content.getChildAt(i);
            if (!(root instanceof ViewGroup) || ((ViewGroup) root).getChildCount() == 0) continue;
            View layout = ((ViewGroup) root).getChildAt(0);
            if (!(layout instanceof ViewGroup) || ((ViewGroup) layout).getChildCount() == 0) continue;
            View view = ((ViewGroup) layout).getChildAt(0);
            if (view instanceof EvsalinView && ((EvsalinView) view).getAppID().equals(appId)) return (EvsalinView) view;
        }
        // fail throws, so the return only satisfies the compiler.
        fail("no banner " + appId);
        return null;
    }

    private int id(String name) {
        // Ids are looked up by name at run time; getIdentifier gives 0 for an unknown name.
        return plugin.mActivity.getResources().getIdentifier(name, "id", plugin.mActivity.getPackageName());
    }

    /**
     * Gathers this plug-in's messages for one app id as "method argument", in the order sent,
     * counting wallet arguments of the form appId_admw_amount as well.
     */
    private static List<String> messages(String appId) {
        List<String> got = new ArrayList<>();
        // The list is locked while read so entries added from other threads can't disturb the
        // iteration.
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages) {
                if (m[0].equals("EvsalinAndroidManager") && (m[2].equals(appId) || m[2].startsWith(appId + "_admw_")))
                    got.add(m[1] + " " + m[2]);
            }
        }
        return got;
    }

    /**
     * Waits for one exact message of the form "method appId"; the app id is everything after the
     * first space.
     */
    private static void await(String message) throws InterruptedException {
        String appId = message.substring(message.indexOf(' ') + 1);
        // Polls every 10 ms and drains the main looper each time so callbacks queued there run;
        // after 10 seconds it fails, listing what did arrive.
        for (long end = System.currentTimeMillis() + 10_000; !messages(appId).contains(message); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("no " + message + " in " + messages(appId));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
