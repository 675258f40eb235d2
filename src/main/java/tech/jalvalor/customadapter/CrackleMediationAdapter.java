/*
 * Bridges the Google Mobile Ads mediation Adapter API to CrackleSdk ad objects for app open,
 * banner, interstitial, native, rewarded and rewarded interstitial ads. Each load method sets the
 * AdManager platform, parses the JSON server parameter through getServerParams, builds the
 * matching Crackle ad with a listener, applies sfp and the region, and then calls loadAd. Crackle
 * listener events are posted to the main looper. A load success stores the callback that onSuccess
 * returns in a field, and later click, display, dismiss, show-failure and reward events reach only
 * a field that has been set. NativeMapper and MappedImage turn a CrackleNativeAd into a
 * NativeAdMapper, and showNativeAd puts the Crackle-rendered view inside a NativeAdView.
 */
package tech.jalvalor.customadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAd;
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.NativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.CrackleSdk;
import tech.jalvalor.core_sdk.ads.CrackleAdLoader;
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd;
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd;
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView;
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd;
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd;
import tech.jalvalor.core_sdk.ads.nativeads.CrackleGamNativeAdView;
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd;
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder;
import tech.jalvalor.core_sdk.core.AdManager;
import tech.jalvalor.core_sdk.listener.CrackleAdListener;
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener;

public class CrackleMediationAdapter extends Adapter {

    /**
     * Domain given to every AdError built in this class, whether it wraps a Crackle AdsError or
     * reports an internal or size failure.
     */
    public static final String DOMAIN_NAME = "crackle";
    /**
     * Must match the package and class declared here, so renaming either means updating this
     * string.
     */
    public static final String MEDIATION_ADAPTER_CLASS_NAME = "tech.jalvalor.customadapter.CrackleMediationAdapter";


    /**
     * Each callback field below stays null until the onSuccess call for its format runs on the
     * main thread. Event forwarding checks for null, so an event that arrives before then is
     * dropped.
     */
    MediationBannerAdCallback mediationBannerAdCallback;
    /**
     * Kept as a field because the native success lambda reads it when its posted task runs, and
     * hands it to cacheGamNativeAd along with the ad.
     */
    private CrackleAdLoader crackleAdLoader;
    private MediationAppOpenAdCallback appOpenAdListener;
    private MediationInterstitialAdCallback interstitialListener;
    /**
     * The two rewarded formats share a callback type but use separate fields, so loading one does
     * not overwrite the callback of the other.
     */
    private MediationRewardedAdCallback rewardedInterstitialListener;
    private MediationRewardedAdCallback rewardedListener;
    private MediationNativeAdCallback mediationNativeAdCallback;


    /**
     * @param context Context
     */
    public static void crackleInitialize(Context context) {
        // Static entry point outside the mediation initialize flow. It starts CrackleSdk with an
        // empty completion callback, so the caller gets no signal when initialization finishes,
        // and a thrown error is only logged.
        try {
            // setPlatform("3") runs before every SDK entry point in this class: here, in
            // initialize, and at the start of each load.
            AdManager.INSTANCE.setPlatform("3");
            CrackleSdk.INSTANCE.initialize(context, () -> {
            });
        } catch (Throwable th) {
            // Only the stack trace array is logged, with the same fixed tag string that every log
            // call in this class uses.
            AdManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s3&av=1.1.6.2");
        }
    }


    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        // Reports the core SDK version as major.minor.micro, so "1.1.6" splits into 1, 1 and 6.
        // The dot is escaped because split takes a regex, and an unescaped "." would match every
        // character and return no parts.
        String versionString = "1.1.6";
        String[] parts = versionString.split("\\.");
        if (parts.length >= 3) {
            int major = Integer.parseInt(parts[0]);
            int minor = Integer.parseInt(parts[1]);
            int micro = Integer.parseInt(parts[2]);
            return new VersionInfo(major, minor, micro);
        }

        // Reached only when the string has fewer than three parts.
        return new VersionInfo(0, 0, 0);
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        String versionString = "1.1.6.2";
        String[] parts = versionString.split("\\.");
        if (parts.length >= 4) {
            int major = Integer.parseInt(parts[0]);
            int minor = Integer.parseInt(parts[1]);
            int micro = (Integer.parseInt(parts[2]) * 100) + Integer.parseInt(parts[3]);
            return new VersionInfo(major, minor, micro);
        }
        return new VersionInfo(0, 0, 0);
    }


    @Override
    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback initializationCompleteCallback, @NonNull List<MediationConfiguration> list) {
        try {
            AdManager.INSTANCE.setPlatform("3");
            // Success is reported from the SDK completion callback, so mediation waits until the
            // SDK calls it. Failure is reported only when initialize throws synchronously.
            CrackleSdk.INSTANCE.initialize(context, () -> initializationCompleteCallback.onInitializationSucceeded());
        } catch (Throwable th) {
            AdManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s3&av=1.1.6.2");
            initializationCompleteCallback.onInitializationFailed("Init failed");
        }

    }


    @Override
    public void loadAppOpenAd(@NonNull MediationAppOpenAdConfiguration mediationAppOpenAdConfiguration, @NonNull MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> mediationAdLoadCallback) {
        // Steps run in a fixed order: platform, params, ad object, listener, sfp, region, then
        // loadAd. The listener is therefore attached before loading starts.
        try {
            AdManager.INSTANCE.setPlatform("3");

            Context context = mediationAppOpenAdConfiguration.getContext();
            // A missing or unparsable parameter falls back to the ServerParams() defaults instead
            // of failing the load here.
            ServerParams serverParams = getServerParams(mediationAppOpenAdConfiguration.getServerParameters());

            CrackleAppOpenAd appOpenAd = new CrackleAppOpenAd(context, serverParams.getAdUnitId());

            // Every listener method posts its work to the main looper. Calls into the mediation
            // callbacks and writes of appOpenAdListener therefore happen on the main thread,
            // whatever thread the SDK reports from.
            appOpenAd.setListener(new CrackleAdListener() {
                @Override
                public void onAdClicked() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // Null until the posted onAdLoaded task has run, so a click that arrives
                        // earlier is ignored.
                        if (appOpenAdListener != null) appOpenAdListener.reportAdClicked();
                    });
                }

                @Override
                public void onAdDismissed() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (appOpenAdListener != null) appOpenAdListener.onAdClosed();
                    });
                }

                @Override
                public void onAdDisplayed() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // One display is reported both as an open and as an impression, in that
                        // order.
                        if (appOpenAdListener != null) {
                            appOpenAdListener.onAdOpened();
                            appOpenAdListener.reportAdImpression();
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdsError adsError) {
                    // Load failures go to the load callback, not the ad callback, and keep the
                    // Crackle code and message.
                    new Handler(Looper.getMainLooper())
                            .post(() -> mediationAdLoadCallback.onFailure(new AdError(adsError.getCode(), adsError.getMessage(), DOMAIN_NAME)));
                }

                @Override
                public void onAdFailedToShow(@NonNull AdsError adsError) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (appOpenAdListener != null)
                            appOpenAdListener.onAdFailedToShow(new AdError(adsError.getCode(), adsError.getMessage(), DOMAIN_NAME));
                    });
                }

                @Override
                public void onAdLoaded(double ecpm) {
                    // The returned callback is stored for later events. The MediationAppOpenAd
                    // passed to onSuccess shows the ad by casting the Context it receives to
                    // Activity, so showing requires an Activity context.
                    new Handler(Looper.getMainLooper())
                            .post(() -> appOpenAdListener = mediationAdLoadCallback
                                    .onSuccess(activity -> appOpenAd.showAd((Activity) activity)));
                }
            });

            try {
                // fp is parsed as an integer and divided by 100, so "150" gives 1.5 and the
                // default "0" gives 0.0. A non-integer string such as "1.5" throws
                // NumberFormatException, and sfp then falls back to 0.0 after logging.
                appOpenAd.sfp(Integer.parseInt(serverParams.getFp()) / 100.0);
            } catch (Throwable th) {
                appOpenAd.sfp(0.0);
                AdManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s3&av=1.1.6.2");
            }

            // The region comes from the parsed country and is set after the listener and sfp, just
            // before loadAd.
            AdManager.INSTANCE.updateRegion(context, serverParams.getCountry());
            appOpenAd.loadAd();
        } catch (Throwable th) {
            // Any throwable during setup ends in one failure with code 0. Failures after loadAd
            // starts arrive through onAdFailedToLoad instead.
            AdManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s3&av=1.1.6.2");
            mediationAdLoadCallback.onFailure(new AdError(0, "Internal error", DOMAIN_NAME));
        }
    }


    @Override
    public void loadBannerAd(@NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration, @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        try {

            AdManager.INSTANCE.setPlatform("3");

            Context context = mediationBannerAdConfiguration.getContext();
            ServerParams serverParams = getServerParams(mediationBannerAdConfiguration.getServerParameters());

            CrackleMediationAdView view = new CrackleMediationAdView(context);

            // A Google size with a positive width and height is used directly as dp. Sizes that
            // report a non-positive dimension are measured in pixels and converted to dp.
            AdSize googleAdSize = mediationBannerAdConfiguration.getAdSize();

            int width, height;
            if (googleAdSize.getWidth() > 0 && googleAdSize.getHeight() > 0) {
                width = googleAdSize.getWidth();
                height = googleAdSize.getHeight();
            } else {
                int widthPx = googleAdSize.getWidthInPixels(context);
                int heightPx = googleAdSize.getHeightInPixels(context);

                // If even the pixel size is not positive, the size can't be mapped, so the load
                // fails with code 3 and no ad is requested.
                if (widthPx <= 0 || heightPx <= 0) {
                    mediationAdLoadCallback.onFailure(new AdError(3, "AdSize not supported", DOMAIN_NAME));
                    return;
                }

                float density = context.getResources().getDisplayMetrics().density;
                // Written as !(density > 0) so that NaN is rejected along with zero and negative
                // values. Dividing by any of them would give an unusable size.
                if (!(density > 0)) {
                    mediationAdLoadCallback.onFailure(new AdError(0, "Internal error", DOMAIN_NAME));
                    return;
                }
                // ceil rounds partial dp up. For example, 1080 by 150 px at density 3.0 gives 360
                // by 50 dp, and 1080 px at density 2.75 gives 392.7, which becomes 393.
                width = (int) Math.ceil(widthPx / density);
                height = (int) Math.ceil(heightPx / density);
            }

            // Exact standard sizes are tested first, then minimum sizes, then a custom size. For
            // example, 320x50 gives BANNER, 336x280 gives RECTANGLE, 970x90 and 360x50 both give
            // BANNER, and 300x50 fits no rule and becomes CUSTOM(300, 50). The 728x90 test must
            // come before the minimum-size tests, or that size would map to BANNER.
            if (width == 320 && height == 50) {
                view.setAdSizes(tech.jalvalor.core_sdk.AdSize.BANNER.INSTANCE);
            } else if (width == 320 && height == 100) {
                view.setAdSizes(tech.jalvalor.core_sdk.AdSize.LARGE.INSTANCE);
            } else if (width == 728 && height == 90) {
                view.setAdSizes(tech.jalvalor.core_sdk.AdSize.LEADERBOARD.INSTANCE);
            } else if (width == 300 && height == 250) {
                view.setAdSizes(tech.jalvalor.core_sdk.AdSize.RECTANGLE.INSTANCE);
            } else if (width >= 300 && height >= 250) {
                view.setAdSizes(tech.jalvalor.core_sdk.AdSize.RECTANGLE.INSTANCE);
            } else if (width >= 320 && height >= 50) {
                view.setAdSizes(tech.jalvalor.core_sdk.AdSize.BANNER.INSTANCE);
            } else {
                view.setAdSizes(new tech.jalvalor.core_sdk.AdSize.CUSTOM(width, height));
            }

            // Banner events cover only clicks and load results. Opens and impressions are not
            // forwarded from this listener.
            view.setListener(new CrackleAdViewAdListener() {
                @Override
                public void onAdClicked() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (mediationBannerAdCallback != null) {
                            mediationBannerAdCallback.reportAdClicked();
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdsError adsError) {
                    new Handler(Looper.getMainLooper())
                            .post(() -> mediationAdLoadCallback
                                    .onFailure(new AdError(adsError.getCode(),
                                            adsError.getMessage(), DOMAIN_NAME)));
                }

                @Override
                public void onAdLoaded(double ecpm) {
                    // Runs on the main thread, so the view hierarchy calls and the onSuccess
                    // report happen there.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            View contentView = view.getView();
                            // Shared with the attach listener so that destroy runs at most once
                            // for this view.
                            AtomicBoolean isDestroyed = new AtomicBoolean(false);
                            // The detach-time destroy is registered only while AdManager reports
                            // that it is enabled. Otherwise this code never destroys the view.
                            if (AdManager.INSTANCE.isEnabled()) {
                                // Starts at load time and is reset on every attach, so the detach
                                // check measures how long the view has been attached.
                                AtomicLong viewAttachTime = new AtomicLong(System.currentTimeMillis());
                                contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                                    @Override
                                    public void onViewAttachedToWindow(@NonNull View v) {
                                        viewAttachTime.set(System.currentTimeMillis());
                                    }

                                    @Override
                                    public void onViewDetachedFromWindow(@NonNull View v) {
                                        // Example: a view attached at 1000 ms and detached at 1150
                                        // ms has been attached for 150 ms, so it is kept and a
                                        // quick reattach still shows the ad. A view detached at
                                        // 1300 ms has been attached for 300 ms, so it is destroyed
                                        // once, and later detaches do nothing.
                                        if (System.currentTimeMillis() - viewAttachTime.get() > 200 && !isDestroyed.get()) {
                                            isDestroyed.set(true);
                                            view.destroy();
                                        }
                                    }
                                });
                            }
                            // Stores the CrackleMediationAdView on the content view, so code that
                            // holds only the view can reach the Crackle object.
                            contentView.setTag(R.id.crackle_ad_view_tag, view);
                            // The MediationBannerAd given to mediation just returns contentView.
                            // The stored callback is then used for click reports.
                            mediationBannerAdCallback = mediationAdLoadCallback
                                    .onSuccess(() -> contentView);
                        } catch (Throwable th) {
                            AdManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s3&av=1.1.6.2");
                        }
                    });
                }
            });
            // The ad unit is set on the view after the listener and before sfp and loadAd. The
            // full-screen formats take it in their constructor instead.
            view.setAdUnit(serverParams.getAdUnitId());

            try {
                view.sfp(Integer.parseInt(serverParams.getFp()) / 100.0);
            } catch (Throwable th) {
                view.sfp(0.0);
                AdManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s3&av=1.1.6.2");
            }
            AdManager.INSTANCE.updateRegion(context, serverParams.getCountry());
            view.loadAd();
        } catch (Throwable th) {
            AdManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s3&av=1.1.6.2");
            mediationAdLoadCallback.onFailure(new AdError(0, "Internal error", DOMAIN_NAME));
        }
    }


    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        try {

            AdManager.INSTANCE.setPlatform("3");

            Context context = mediationInterstitialAdConfiguration.getContext();
            ServerParams serverParams = getServerParams(mediationInterstitialAdConfiguration.getServerParameters());

            // The full-screen flow is the same as for app open ads, with events going to
            // interstitialListener.
            CrackleInterstitialAd interstitialAd = new CrackleInterstitialAd(context, serverParams.getAdUnitId());

            interstitialAd.setListener(new CrackleAdListener() {
                @Override
                public void onAdClicked() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (interstitialListener != null) {
                            interstitialListener.reportAdClicked();
                        }
                    });
                }

                @Override
                public void onAdDismissed() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (interstitialListener != null) {
                            interstitialListener.onAdClosed();
                        }
                    });
                }

                @Override
                public void onAdDisplayed() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (interstitialListener != null) {
                            interstitialListener.onAdOpened();
                            interstitialListener.reportAdImpression();
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdsError adsError) {
                    new Handler(Looper.getMainLooper())
                            .post(() -> mediationAdLoadCallback.onFailure(new AdError(adsError.getCode(), adsError.getMessage(), DOMAIN_NAME)));
                }

                @Override
                public void onAdFailedToShow(@NonNull AdsError adsError) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (interstitialListener != null)
                            interstitialListener.onAdFailedToShow(new AdError(adsError.getCode(), adsError.getMessage(), DOMAIN_NAME));
                    });
                }

                @Override
                public void onAdLoaded(double ecpm) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // Replaces interstitialListener with the callback for this load. Show
                        // events that arrive before this task runs are dropped by the null checks
                        // above.
                        interstitialListener = mediationAdLoadCallback.onSuccess(activity -> interstitialAd.showAd((Activity) activity));
                    });
                }
            });

            try {
                // Same fp rule as the other formats: "150" gives 1.5, and a non-integer string
                // falls back to 0.0.
                interstitialAd.sfp(Integer.parseInt(serverParams.getFp()) / 100.0);
            } catch (Throwable th) {
                interstitialAd.sfp(0.0);
                AdManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s3&av=1.1.6.2");
            }

            AdManager.INSTANCE.updateRegion(context, serverParams.getCountry());
            interstitialAd.loadAd();
        } catch (Throwable th) {
            AdManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s3&av=1.1.6.2");
            mediationAdLoadCallback.onFailure(new AdError(0, "Internal error", DOMAIN_NAME));
        }
    }


    @Override
    public void loadNativeAdMapper(@NonNull MediationNativeAdConfiguration mediationNativeAdConfiguration, @NonNull MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        try {
            AdManager.INSTANCE.setPlatform("3");

            Context context = mediationNativeAdConfiguration.getContext();
            ServerParams serverParams = getServerParams(mediationNativeAdConfiguration.getServerParameters());

            // Unlike the other formats, the region is updated here before the loader is built.
            AdManager.INSTANCE.updateRegion(context, serverParams.getCountry());
            // build() assigns the field before loadAd is called. The forNativeAd lambda reads the
            // field only inside a posted task, which runs after the assignment.
            crackleAdLoader = new CrackleAdLoader.Builder(context, serverParams.getAdUnitId())
                    .forNativeAd(ad -> {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                // The loaded ad is cached with its loader in AdManager before
                                // success is reported. The ad is then wrapped in a NativeMapper.
                                AdManager.INSTANCE.cacheGamNativeAd(crackleAdLoader, ad);
                                mediationNativeAdCallback = mediationAdLoadCallback
                                        .onSuccess(new NativeMapper(context, ad));
                            } catch (Throwable th) {
                                AdManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s3&av=1.1.6.2");
                            }


                        });
                        // The lambda returns null, and all of its work happens in the posted task.
                        return null;
                    })
                    .withCrackleListener(new CrackleAdViewAdListener() {
                        @Override
                        public void onAdClicked() {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (mediationNativeAdCallback != null) {
                                    mediationNativeAdCallback.reportAdClicked();
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull AdsError adsError) {
                            new Handler(Looper.getMainLooper())
                                    .post(() -> mediationAdLoadCallback.onFailure(new AdError(adsError.getCode(),
                                            adsError.getMessage(), DOMAIN_NAME)));
                        }

                        // Left empty because success is reported from forNativeAd, which receives
                        // the ad itself.
                        @Override
                        public void onAdLoaded(double ecpm) {

                        }
                    })
                    .build();

            try {
                // Same fp rule as the other formats, applied to the loader before loadAd.
                crackleAdLoader.sfp(Integer.parseInt(serverParams.getFp()) / 100.0);
            } catch (Throwable th) {
                crackleAdLoader.sfp(0.0);
                AdManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s3&av=1.1.6.2");
            }


            crackleAdLoader.loadAd();
        } catch (Throwable th) {
            AdManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s3&av=1.1.6.2");
            mediationAdLoadCallback.onFailure(new AdError(0, "Internal error", DOMAIN_NAME));
        }
    }


    /**
     * Copies the assets of a CrackleNativeAd into a NativeAdMapper. Each text asset is set only
     * when it is non-null, so a missing asset keeps the mapper's default value.
     */
    public static class NativeMapper extends NativeAdMapper {
        private static final boolean assertionsDisabled;

        static {
            // Set to true once here. With this value, the AssertionError branches below are never
            // taken.
            assertionsDisabled = true;
        }

        private NativeMapper(Context context, CrackleNativeAd ad) {
            if (ad.getHeadline() != null) {
                setHeadline(ad.getHeadline());
            }
            if (ad.getBody() != null) {
                setBody(ad.getBody());
            }
            if (ad.getCallToAction() != null) {
                setCallToAction(ad.getCallToAction());
            }
            if (ad.getStarRating() != null) {
                setStarRating(ad.getStarRating());
            }
            if (ad.getAdvertiser() != null) {
                setAdvertiser(ad.getAdvertiser());
            }
            if (ad.getStore() != null) {
                setStore(ad.getStore());
            }
            // The icon uses the drawable from the SDK when one is present, and otherwise is
            // decoded from its URI through the ContentResolver. Any Exception in this block,
            // including a null stream failing at close, leaves the icon unset without stopping the
            // remaining assets.
            try {
                if (ad.getIconUri() != null) {
                    if (ad.getIconDrawable() != null) {
                        setIcon(new MappedImage(ad.getIconDrawable(), ad.getIconUri()));
                    } else {
                        InputStream stream = context.getContentResolver().openInputStream(ad.getIconUri());
                        Drawable drawable = Drawable.createFromStream(stream, ad.getIconUri().toString());
                        if (!assertionsDisabled && stream == null) {
                            throw new AssertionError();
                        }
                        stream.close();
                        setIcon(new MappedImage(drawable, ad.getIconUri()));
                    }
                }
            } catch (Exception ignored) {
            }
            // The main image follows the same pattern as the icon and is set as a one-element
            // image list.
            try {
                if (ad.getMainImageUri() != null) {
                    if (ad.getMainImageDrawable() != null) {
                        setImages(Collections.singletonList(new MappedImage(ad.getMainImageDrawable(), ad.getMainImageUri())));
                    } else {
                        InputStream stream = context.getContentResolver().openInputStream(ad.getMainImageUri());
                        Drawable drawable = Drawable.createFromStream(stream, ad.getMainImageUri().toString());
                        if (!assertionsDisabled && stream == null) {
                            throw new AssertionError();
                        }
                        stream.close();
                        setImages(Collections.singletonList(new MappedImage(drawable, ad.getMainImageUri())));
                    }
                }
            } catch (Exception ignored) {
            }
            if (ad.getMedia() != null) {
                setMediaView(ad.getMedia());
            }
            // Boolean.TRUE.equals treats a null isVideoContent as false.
            setHasVideoContent(Boolean.TRUE.equals(ad.isVideoContent()));

            // Google leaves click handling to this mapper and records impressions itself. Clicks
            // reach Google through mediationNativeAdCallback from the Crackle listener.
            setOverrideClickHandling(true);
            setOverrideImpressionRecording(false);

        }
    }

    /**
     * Binds the Google NativeAd to the publisher's NativeAdView and clears the view's existing
     * children. It then adds the view that CrackleGamNativeAdView builds from the binder and
     * returns the same NativeAdView.
     */
    public static NativeAdView showNativeAd(Context context, NativeAd gamNativeAd, NativeAdView googleNativeAdView, CrackleNativeAdViewBinder binder) {

        googleNativeAdView.setNativeAd(gamNativeAd);
        googleNativeAdView.removeAllViews();

        // The response id is used as bidId, or an empty string when ResponseInfo or its id is
        // null.
        String bidId = (gamNativeAd.getResponseInfo() != null && gamNativeAd.getResponseInfo().getResponseId() != null)?
                gamNativeAd.getResponseInfo().getResponseId() : "";
        View adView = CrackleGamNativeAdView.INSTANCE.showNativeAd(context, bidId, binder);
        googleNativeAdView.addView(adView);
        return googleNativeAdView;
    }


    /**
     * A NativeAd.Image that returns exactly the drawable and URI it was built with.
     */
    public static class MappedImage extends NativeAd.Image {
        public final Drawable drawable;
        public final Uri uri;

        public MappedImage(Drawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }

        @Override
        public Drawable getDrawable() {
            return this.drawable;
        }

        @Override
        public Uri getUri() {
            return this.uri;
        }

        @Override
        public double getScale() {
            // Every mapped image reports a fixed scale of 1.0.
            return 1.0d;
        }
    }


    @Override
    public void loadRewardedAd(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration, @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        try {

            AdManager.INSTANCE.setPlatform("3");

            Context context = mediationRewardedAdConfiguration.getContext();
            ServerParams serverParams = getServerParams(mediationRewardedAdConfiguration.getServerParameters());

            // The rewarded flow is the same as for interstitial ads, with an added reward
            // listener.
            CrackleRewardedAd rewardedAd = new CrackleRewardedAd(context, serverParams.getAdUnitId());

            rewardedAd.setListener(new CrackleAdListener() {
                @Override
                public void onAdClicked() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (rewardedListener != null) {
                            rewardedListener.reportAdClicked();
                        }
                    });
                }

                @Override
                public void onAdDismissed() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (rewardedListener != null) {
                            rewardedListener.onAdClosed();
                        }
                    });
                }

                @Override
                public void onAdDisplayed() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (rewardedListener != null) {
                            rewardedListener.onAdOpened();
                            rewardedListener.reportAdImpression();
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdsError adsError) {
                    new Handler(Looper.getMainLooper())
                            .post(() -> mediationAdLoadCallback.onFailure(new AdError(adsError.getCode(), adsError.getMessage(), DOMAIN_NAME)));
                }

                @Override
                public void onAdFailedToShow(@NonNull AdsError adsError) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (rewardedListener != null)
                            rewardedListener.onAdFailedToShow(new AdError(adsError.getCode(), adsError.getMessage(), DOMAIN_NAME));
                    });
                }

                @Override
                public void onAdLoaded(double ecpm) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        rewardedListener = mediationAdLoadCallback.onSuccess(activity -> rewardedAd.showAd((Activity) activity));
                    });
                }
            });

            // On a reward, video completion is reported first and then the earned reward. The
            // RewardItem reads the amount and type from the Crackle reward on each call.
            rewardedAd.setRewardedListener(reward -> new Handler(Looper.getMainLooper()).post(() -> {
                if (rewardedListener != null) {
                    rewardedListener.onVideoComplete();
                    rewardedListener.onUserEarnedReward(new RewardItem() {
                        @Override
                        public int getAmount() {
                            return reward.getAmount();
                        }

                        @Override
                        public String getType() {
                            return reward.getType();
                        }
                    });
                }
            }));

            try {
                // Same fp rule as the other formats: an integer string divided by 100, falling
                // back to 0.0.
                rewardedAd.sfp(Integer.parseInt(serverParams.getFp()) / 100.0);
            } catch (Throwable th) {
                rewardedAd.sfp(0.0);
                AdManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s3&av=1.1.6.2");
            }

            AdManager.INSTANCE.updateRegion(context, serverParams.getCountry());
            rewardedAd.loadAd();
        } catch (Throwable th) {
            AdManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s3&av=1.1.6.2");
            mediationAdLoadCallback.onFailure(new AdError(0, "Internal error", DOMAIN_NAME));
        }
    }


    @Override
    public void loadRewardedInterstitialAd(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration, @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        try {

            AdManager.INSTANCE.setPlatform("3");

            Context context = mediationRewardedAdConfiguration.getContext();
            ServerParams serverParams = getServerParams(mediationRewardedAdConfiguration.getServerParameters());

            // The flow is the same as in loadRewardedAd, but the callback is kept in
            // rewardedInterstitialListener.
            CrackleRewardedInterstitialAd rewardedInterstitialAd = new CrackleRewardedInterstitialAd(context, serverParams.getAdUnitId());

            rewardedInterstitialAd.setListener(new CrackleAdListener() {
                @Override
                public void onAdClicked() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (rewardedInterstitialListener != null) {
                            rewardedInterstitialListener.reportAdClicked();
                        }
                    });
                }

                @Override
                public void onAdDismissed() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (rewardedInterstitialListener != null) {
                            rewardedInterstitialListener.onAdClosed();
                        }
                    });
                }

                @Override
                public void onAdDisplayed() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (rewardedInterstitialListener != null) {
                            rewardedInterstitialListener.onAdOpened();
                            rewardedInterstitialListener.reportAdImpression();
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdsError adsError) {
                    new Handler(Looper.getMainLooper())
                            .post(() -> mediationAdLoadCallback.onFailure(new AdError(adsError.getCode(), adsError.getMessage(), DOMAIN_NAME)));
                }

                @Override
                public void onAdFailedToShow(@NonNull AdsError adsError) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (rewardedInterstitialListener != null)
                            rewardedInterstitialListener.onAdFailedToShow(new AdError(adsError.getCode(), adsError.getMessage(), DOMAIN_NAME));
                    });
                }

                @Override
                public void onAdLoaded(double ecpm) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        rewardedInterstitialListener = mediationAdLoadCallback.onSuccess(activity -> rewardedInterstitialAd.showAd((Activity) activity));
                    });
                }
            });

            // Reward forwarding works as in loadRewardedAd, using this format's own callback
            // field.
            rewardedInterstitialAd.setRewardedListener(reward -> new Handler(Looper.getMainLooper()).post(() -> {
                if (rewardedInterstitialListener != null) {
                    rewardedInterstitialListener.onVideoComplete();
                    rewardedInterstitialListener.onUserEarnedReward(new RewardItem() {
                        @Override
                        public int getAmount() {
                            return reward.getAmount();
                        }

                        @Override
                        public String getType() {
                            return reward.getType();
                        }
                    });

                }
            }));

            try {
                rewardedInterstitialAd.sfp(Integer.parseInt(serverParams.getFp()) / 100.0);
            } catch (Throwable th) {
                rewardedInterstitialAd.sfp(0.0);
                AdManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s3&av=1.1.6.2");
            }

            AdManager.INSTANCE.updateRegion(context, serverParams.getCountry());
            rewardedInterstitialAd.loadAd();
        } catch (Throwable th) {
            AdManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s3&av=1.1.6.2");
            mediationAdLoadCallback.onFailure(new AdError(0, "Internal error", DOMAIN_NAME));
        }
    }

    /**
     * Holds the parsed fields of the JSON server parameter. fp stays a string and is parsed by
     * each load method.
     */
    public static class ServerParams {
        public final String adUnitId;
        public final String country;

        public final String fp;

        public ServerParams(String adUnitId, String country, String fp) {
            this.adUnitId = adUnitId;
            this.country = country;
            this.fp = fp;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public String getCountry() {
            return country;
        }

        public String getFp() {
            return fp;
        }

        /**
         * These defaults match the optString fallbacks in getServerParams, so a missing parameter
         * and a JSON object with no keys produce the same values.
         */
        public ServerParams() {
            this.adUnitId = "";
            this.country = "";
            this.fp = "0";
        }
    }

    /**
     * Reads the "parameter" string from the server bundle and parses it as JSON. For example,
     * {"ad_unit_id":"abc","country":"US","fp":"150"} gives adUnitId "abc", country "US" and fp
     * "150". A null, empty or invalid string returns the defaults, and invalid JSON is also
     * logged.
     */
    private ServerParams getServerParams(Bundle serverParameters) {
        String serverParam = serverParameters.getString("parameter");
        if (serverParam != null && !serverParam.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(serverParam);
                // optString supplies a default for each missing key. A numeric fp such as 150
                // comes back as the string "150", so the later integer parse still works.
                return new ServerParams(jsonObject.optString("ad_unit_id",""),
                        jsonObject.optString("country",""),
                        jsonObject.optString("fp","0"));
            } catch (Throwable th) {
                AdManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s3&av=1.1.6.2");
            }

        }
        return new ServerParams();
    }

}
