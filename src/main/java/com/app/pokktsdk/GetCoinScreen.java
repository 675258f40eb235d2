/*
 * Builds the offerwall screen inside the activity given to the constructor and drives it through
 * two WebViews. show() fills the screen from a layout found by resource name, attaches a progress
 * bar and an optional loading dialog to the main WebView, and loads the campaign address with a
 * query built from package and session data. Links tapped in the main view are not followed there;
 * redirectWebView loads them into a second WebView, whose client reads install, webredirect and
 * selfredirect URLs. That client writes points, transaction id, package and flags into the shared
 * storage object and queues a database write. The fields points, transactionID and packageName
 * persist between redirects, so values taken from a webredirect link are what a later install link
 * is checked against.
 */
package com.app.pokktsdk;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.exceptions.PokktRuntimeException;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.DbManager;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;

public class GetCoinScreen {

    /**
     * Main WebView that shows the campaign list; it stays null until show() runs.
     */
    WebView adview;
    /**
     * Filled from the path segments of a webredirect or selfredirect URL, and written to storage
     * again when a matching install link arrives.
     */
    String points, transactionID;
    /**
     * Set only from the "package" query parameter of a webredirect URL; install links are compared
     * against it.
     */
    String packageName;

    private ProgressBar indeterminateProgress;
    /**
     * Second WebView that receives every link tapped in the main view.
     */
    WebView webRedirect;
    private ProgressBar progress;

    ProgressDialog pd;
    /**
     * Gates every ProgressDialog use; while it is false, the dialog code in the main client and in
     * the startup Runnable does nothing.
     */
    boolean isDialog = false;
    /**
     * Progress value at which the main bar is hidden again.
     */
    private int ProgressBar_DONE = 100;
    ShowOfferwallActivity offerwallActivity;
    PokktPackage pokktPackage;
    /** The offerwall's campaign list address; the query string follows it. */
    public static String campaignUrl = "https://www.offerwall.example/mobile/userInfo?";

    /**
     * Get Coin Screen will show the actual offerwall view
     */
    public GetCoinScreen(ShowOfferwallActivity act,
                         PokktPackage pokktPackage) {
        // Only stores references; show() must be called afterwards to build the views and start
        // loading.
        offerwallActivity = act;
        this.pokktPackage = pokktPackage;
        // API level 14 is Ice Cream Sandwich
        boolean isAboveICS = false;
        // The result is only logged here.
        if (AndroidDeviceInfo.getApiVersion() >= 14)
            isAboveICS = true;
        Logger.e("GetCoinScreen:: isAboveICS " + isAboveICS);
    }

    @SuppressLint("SetJavaScriptEnabled")
    void show(PokktConfig pokktConfig) throws PokktException {


        // Layout and view ids are looked up by name at run time, so the host app's resources must
        // define web_layout and the four ids under exactly these names; getIdentifier returns 0
        // for a missing name.
        int layoutId = offerwallActivity.getResources().getIdentifier("web_layout", "layout", offerwallActivity.getApplicationContext().getPackageName());
        // The content view must be set before the findViewById calls below can find anything.
        offerwallActivity.setContentView(layoutId);
        int idWeb = offerwallActivity.getResources().getIdentifier("id_web", "id", offerwallActivity.getApplicationContext().getPackageName());
        adview = offerwallActivity.findViewById(idWeb);
        int idProgress = offerwallActivity.getResources().getIdentifier("id_progress", "id", offerwallActivity.getApplicationContext().getPackageName());
        int id_web_redirect = offerwallActivity.getResources().getIdentifier("id_web_redirect", "id", offerwallActivity.getApplicationContext().getPackageName());
        webRedirect = offerwallActivity.findViewById(id_web_redirect);
        int id_indeterminate_progress = offerwallActivity.getResources().getIdentifier("id_indeterminate_progress", "id", offerwallActivity.getApplicationContext().getPackageName());

        indeterminateProgress = offerwallActivity.findViewById(id_indeterminate_progress);
        progress = offerwallActivity.findViewById(idProgress);
        // The bar starts at 10 of 100 so some progress shows before the first callback arrives.
        progress.setProgress(10);
        progress.setMax(100);
        adview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.e("GetCoinScreen:: WebChromeClient onProgressChanged ...");
                // Makes the bar visible again when a later load starts after an earlier one hid it
                // at 100.
                if (progress.getVisibility() == View.GONE) {
                    progress.setVisibility(View.VISIBLE);
                }
                setValue(newProgress);
                // Example: callbacks of 10, 70 and 100 leave the bar hidden after 100; a new load
                // reporting 15 shows it again.
                if (newProgress == ProgressBar_DONE) {

                    progress.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            public void setValue(int progress) {
                GetCoinScreen.this.progress.setProgress(progress);
            }
        });
        adview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.e("Offerwall load failed: " + description + ":" + failingUrl);
                // Any load error in the main view closes the whole offerwall activity rather than
                // leaving a partial page.
                offerwallActivity.finish();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    Logger.e("GetCoinScreen:: WebViewClient onPageFinished " + url);
                    // When dialogs are enabled, this dismisses the dialog opened in onPageStarted
                    // or by the startup Runnable.
                    if (isDialog) {
                        Logger.e("GetCoinScreen:: WebViewClient onPageFinished is Dialog");
                        if (pd != null && pd.isShowing()) {
                            Logger.e("GetCoinScreen:: WebViewClient onPageFinished is Dialog  and pd is not null");
                            pd.dismiss();
                        } else {
                            Logger.e("GetCoinScreen:: WebViewClient onPageFinished is Dialog  and pd is null");
                        }
                    }

                    super.onPageFinished(view, url);
                } catch (Exception e) {
                    Logger.printStackTrace("GetCoinScreen:: WebViewClient thanks you url Error:", e);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {

                    Logger.e("GetCoinScreen:: onPageStarted url is " + url);

                    // Dismisses any earlier dialog first so only one is on screen;
                    // setCancelable(false) keeps the user from backing out of it until the page
                    // finishes.
                    if (isDialog) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }

                        pd = ProgressDialog.show(offerwallActivity, "", "Loading...");
                        pd.setCancelable(false);
                    }


                    super.onPageStarted(view, url, favicon);
                } catch (Exception e) {
                    Logger.printStackTrace("GetCoinScreen:: onPageStarted gave error :", e);
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.e("GetCoinScreen:: shouldOverrideUrlLoading url is " + url);
                // Returning true cancels the load in the main view, so the campaign list stays and
                // the link goes to the second view.
                if (isDialog) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                }
                redirectWebView(url);
                return true;
            }

        });

        // show dialog at start; it is dismissed in onPageFinished
        offerwallActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread because ProgressDialog.show must run there;
                // onPageFinished dismisses this dialog.
                if (isDialog) {
                    pd = ProgressDialog.show(offerwallActivity, "", "Loading...");
                }
            }
        });


        // prepare must run before getAsRequestString so the request string is built from the data
        // filled in from the config.
        PokktPackage.getPokktPackage().prepare(offerwallActivity,
                offerwallActivity.pokktConfig,
                true);

        // The query is the package request string followed by the session user-info string,
        // appended after the '?' that ends campaignUrl.
        String pokktDataPackage = PokktPackage.getPokktPackage().getAsRequestString(offerwallActivity.pokktConfig) + SessionManager
                .getUserInfoRequestString();

        // Registered before loadUrl because an interface added to a WebView only becomes visible
        // to page script on the next page load.
        adview.addJavascriptInterface(new MyJavaScriptInterface(offerwallActivity), "AndroidFunction");

        adview.getSettings().setJavaScriptEnabled(true);

        String callCampaignUrl = campaignUrl + pokktDataPackage;
        Logger.e("GetCoinScreen:: calling get campaign list with url " + callCampaignUrl);
        adview.loadUrl(callCampaignUrl);
        // loadUrl is asynchronous, so this event is sent as soon as loading starts, whether or not
        // the page later loads.
        PokktUtils.sendAnalyticsEvent(offerwallActivity, pokktConfig, "offer wall open", null);
    }

    private void redirectWebView(String mUrl) {
        // Each call installs a fresh client on webRedirect; the redirect state lives in
        // GetCoinScreen's fields, so it carries over from one call to the next.
        webRedirect.loadUrl(mUrl);
        Logger.i("Redirected URL is :" + mUrl);
        webRedirect.getSettings().setJavaScriptEnabled(true);
        webRedirect.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean retval = false;
                String TAG = "shouldOverrideUrlLoading";
                // URLs are matched by substring in this order: install or store link, then
                // webredirect, then selfredirect; a URL matching none returns false, and
                // webRedirect loads it itself.
                if (url.contains("appinstall") || url.contains("market://details?") || url.contains("https://play.google.com/store/apps/")) {
                    // Take the package id from the query string.
                    Logger.e(TAG + " appinstall/market trying to load market url " + url);
                    String packageName = "";
                    String[] pair = url.split("\\?");
                    String[] keyValuePairs = pair.length > 1 ? pair[1].split("&") : new String[0];
                    for (String keyValPair : keyValuePairs) {
                        Logger.e(TAG + " webredirect query string pair found " + keyValPair);
                        String[] query = keyValPair.split("=");
                        Logger.e(TAG + " webredirect query string pair parts are " + query.length);
                        if ("id".equalsIgnoreCase(query[0]) && query.length == 2) {
                            Logger.e(TAG + " webredirect query string found package " + query[1]);
                            packageName = query[1];
                            // Each "id" value also overwrites the stored transaction id; the
                            // mismatch branch below restores it from transactionID.
                            PokktStorage.getStore(offerwallActivity).setTransactionId(query[1]);
                        }
                    }
                    // The link is compared with the package remembered from an earlier
                    // webredirect; if none was seen, the field is null, the comparison is false,
                    // and webRedirect loads the URL itself.
                    if (!packageName.equals(GetCoinScreen.this.packageName)) {
                        Logger.e(GetCoinScreen.this.packageName + " not equal to " + packageName);
                        PokktStorage.getStore(offerwallActivity).setTransactionId(transactionID);
                        retval = false;
                    } else {

                        try {
                            Logger.e(TAG + " appinstall/market package name : " + packageName);
                            Logger.e(TAG + " appinstall/market t_id : " + transactionID);
                            Logger.e(TAG + " appinstall/market points : " + points);

                            // On a match, the package, points and transaction id are stored, and
                            // the app-install flag is set with the webredirect flag cleared,
                            // before the database write is queued.
                            PokktStorage.getStore(offerwallActivity).setPackageInstall(packageName);
                            PokktStorage.getStore(offerwallActivity).setPoints(points);
                            PokktStorage.getStore(offerwallActivity).setTransactionId(transactionID);
                            PokktStorage.getStore(offerwallActivity).setWebdirect(false);
                            PokktStorage.getStore(offerwallActivity).setAppInstall(true);
                        } catch (Exception e) {
                            Logger.printStackTrace(TAG + " appinstall/market Error:", e);
                        }
                        Logger.e(TAG + " appinstall/market install open true");

                        // The database write runs on PokktUtils.execute, off the UI thread; it
                        // reads the store when the task runs, not when it is queued.
                        PokktUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DbManager.add(offerwallActivity, PokktStorage.getStore(offerwallActivity), "0");
                                } catch (PokktRuntimeException e) {
                                    Logger.printStackTrace(e);
                                }


                            }
                        });

                        if (url.contains("https://play.google.com/store/apps/")) {
                            String newUrl = url.replace("https://play.google.com/store/apps/", "market://");
                            retval = true;
                            webRedirect.stopLoading();
                            offerwallActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl)));
                        } else {
                            webRedirect.stopLoading();
                            offerwallActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            retval = true;
                        }
                    }

                } else if (url.contains("webredirect")) {
                    Logger.e(TAG + " webredirect trying to load web url " + url);
                    // Using the logged sample ".../proceed/178/50/300758/webredirect", splitting
                    // on '/' puts "300758" at length-2 as the transaction id and "50" at length-3
                    // as points; the length check keeps those indexes from going below 1.
                    String[] chunks = url.split("/");
                    int chunksLength = chunks.length;
                    if (chunksLength > 3) {
                        try {
                            transactionID = chunks[chunksLength - 2];
                            points = chunks[chunksLength - 3];
                            Logger.e(TAG + " webredirect t_id : " + transactionID);
                            Logger.e(TAG + " webredirect points : " + points);
                            PokktStorage.getStore(offerwallActivity).setPoints(points);
                            PokktStorage.getStore(offerwallActivity).setTransactionId(transactionID);
                            PokktStorage.getStore(offerwallActivity).setWebdirect(true);
                            PokktStorage.getStore(offerwallActivity).setAppInstall(false);
                        } catch (Exception e) {
                            Logger.printStackTrace(TAG + " webredirect Error:", e);
                        }
                    } else {
                        Logger.e(TAG + " webredirect url " + url + " is not proper. expecting like http://www.offerwall.example/mobile/proceed/178/50/300758/webredirect");
                    }

                    try {
                        // Without a '?', indexOf returns -1 and substring(0) takes the whole URL,
                        // so usually no pair's key equals "package" and packageName keeps its
                        // earlier value.
                        String[] keyValuePairs = url.substring(url.indexOf("?") + 1).split("&");
                        for (String keyValPair : keyValuePairs) {
                            Logger.e(TAG + " webredirect query string pair found " + keyValPair);
                            String[] query = keyValPair.split("=");
                            Logger.e(TAG + " webredirect query string pair parts are " + query.length);
                            // This sets the shared packageName field, which is what a later
                            // install link is compared against.
                            if ("package".equalsIgnoreCase(query[0]) && query.length == 2) {
                                Logger.e(TAG + " webredirect query string found package " + query[1]);
                                packageName = query[1];
                                PokktStorage.getStore(offerwallActivity).setPackageInstall(query[1]);
                            }
                        }
                    } catch (Exception e) {
                        Logger.printStackTrace(TAG + " webredirect query string parsing Error:", e);
                    }

                    // This branch leaves retval false, so webRedirect goes on to load the
                    // webredirect page itself after the write is queued.
                    PokktUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DbManager.add(offerwallActivity, PokktStorage.getStore(offerwallActivity), "0");
                            } catch (PokktRuntimeException e) {
                                Logger.printStackTrace(e);
                            }


                        }
                    });


                } else if (url.contains("selfredirect")) {
                    Logger.e(TAG + " selfredirect trying to load web url " + url);

                    // Parsed the same way as webredirect, but both flags are cleared and no
                    // package is read, so packageName keeps any earlier value.
                    String[] chunks = url.split("/");
                    int chunksLength = chunks.length;
                    if (chunksLength > 3) {
                        try {
                            transactionID = chunks[chunksLength - 2];
                            points = chunks[chunksLength - 3];
                            Logger.e(TAG + " selfredirect t_id : " + transactionID);
                            Logger.e(TAG + " selfredirect points : " + points);
                            PokktStorage.getStore(offerwallActivity).setPoints(points);
                            PokktStorage.getStore(offerwallActivity).setTransactionId(transactionID);
                            PokktStorage.getStore(offerwallActivity).setWebdirect(false);
                            PokktStorage.getStore(offerwallActivity).setAppInstall(false);
                        } catch (Exception e) {
                            Logger.printStackTrace(TAG + " selfredirect Error:", e);
                        }
                    } else {
                        Logger.e(TAG + " selfredirect url " + url + " is not proper. expecting like http://www.offerwall.example/mobile/proceed/178/50/300758/webredirect");
                    }
                    PokktUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DbManager.add(offerwallActivity, PokktStorage.getStore(offerwallActivity), "0");
                            } catch (PokktRuntimeException e) {
                                Logger.printStackTrace(e);
                            }


                        }
                    });
                }

                // Only the install branch can return true, by handing the URL to another app; the
                // other branches let webRedirect keep loading.
                return retval;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // The spinner is shown for each load in the second view and hidden when that load
                // finishes or fails.
                if (indeterminateProgress.getVisibility() == View.INVISIBLE) {
                    indeterminateProgress.setVisibility(View.VISIBLE);
                }

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                Logger.e("onPageFinished = " + url);
                if (indeterminateProgress.getVisibility() == View.VISIBLE) {
                    indeterminateProgress.setVisibility(View.INVISIBLE);
                }

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Hidden without a visibility check, so a failed load never leaves the spinner
                // running.
                indeterminateProgress.setVisibility(View.INVISIBLE);
                Logger.e("onReceivedError = " + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }


        });
    }


    public class MyJavaScriptInterface {
        Context mContext;

        MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Called by the page with the raw campaign JSON; Parser filters it against the device, and
         * a null result means nothing is sent back to the page.
         */
        @JavascriptInterface
        public void getCampaignList(
                final String campaign_list_json) { // Must match Javascript interface
            Logger.e("MyJavaScriptInterface:: raw campaign_list_json start ...");
            Logger.e(campaign_list_json);
            Logger.e("MyJavaScriptInterface:: raw campaign_list_json end ...");
            final String campaigns = Parser.getCampaignAvailable(campaign_list_json, mContext);
            if (campaigns == null) {
                Logger.e("Filtered Campaign List is empty");
            } else {
                Logger.e("MyJavaScriptInterface:: filtering campaign_list_json after filtering " + campaigns);
                // Bridge methods run on a WebView background thread, while WebView calls must
                // happen on the UI thread, so the reload is posted there.
                offerwallActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The filtered string is pasted into the script unchanged, so it must be a
                        // valid JavaScript expression; for example "[{"id":1}]" becomes
                        // "javascript:updateCampaignList([{"id":1}])".
                        adview.loadUrl("javascript:updateCampaignList(" + campaigns + ")"); // update the webpage with the filtered list
                    }
                });
                Logger.e("MyJavaScriptInterface:: filtering campaign_list_json end ...");
            }
        }

    }
}
