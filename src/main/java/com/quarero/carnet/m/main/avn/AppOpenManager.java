/*
 * Shows a full-screen AdMob app-open ad when the app process comes to the foreground, and sends a
 * local broadcast when the splash ad phase is over. Each foreground start runs showAd. A loaded ad
 * is shown if the last one was shown more than a minute ago; with no ad loaded, the chain runs
 * consent (skipped for a zh_CN system locale), one-time SDK setup and then an ad load. Activity
 * callbacks keep track of the current activity, which the consent form and the ad are shown on.
 * Static flags shared by all instances allow one load at a time, block showing over an ad on
 * screen, and stop late load results from acting after the five-second timeout has fired.
 */
package com.quarero.carnet.m.main.avn;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Boolean extra key, set to true on each splash-finish broadcast.
     */
    public static final String NOTIFY_SPLASH_AD_FINISH = "notify_splash_ad_finish";

    /**
     * Action of the local broadcast that tells listeners the splash ad phase has ended.
     */
    public static final  String INTENT_ACTION_SPLASH_AD = "intent_action_splash_ad";

    private final Application application;
    /**
     * How long a load that should be shown at once may take before the splash is released without
     * it: 5000 ms.
     */
    private final int                  timeoutMillis = 5000;
    /**
     * Created with the no-argument constructor, so it posts the timeout to the looper of the
     * thread that builds the manager.
     */
    private final Handler handler = new Handler();
    /**
     * Runs only if a show-now load has not finished in time. It marks the timeout first, so the
     * load callbacks, which check timedOut, neither show the ad nor broadcast a second time.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d("开屏广告超时,定时任务被执行!!!");
            timedOut.set(true);
            sendSplashFinishBroadcast();
        }
    };

    /**
     * The loaded ad waiting to be shown; null means none is loaded, which makes showAd start the
     * consent and load chain.
     */
    private         AppOpenAd appOpenAd      = null;
    /**
     * Epoch milliseconds of the last ad shown; 0 until the first show, which makes the first
     * staleness check true.
     */
    private         long      lastShownTime  = 0L;
    /**
     * Activity used for the consent form and for showing the ad; set on start and resume, cleared
     * when that activity is destroyed.
     */
    private         Activity  currentActivity;

    /**
     * Static, so MobileAds.initialize runs at most once per process however many managers exist.
     */
    private static final AtomicBoolean sdkInitialized = new AtomicBoolean(false);
    /**
     * Set while a load is in flight; fetchAd claims it with getAndSet and both load callbacks
     * clear it.
     */
    private static final AtomicBoolean adLoading = new AtomicBoolean(false);
    /**
     * Set by the timeout runnable and reset when a new show-now load arms the timeout.
     */
    private static final AtomicBoolean timedOut = new AtomicBoolean(false);
    /**
     * True from the moment an ad reports shown until it is dismissed; a failed show does not
     * change it.
     */
    private static final AtomicBoolean adShowing = new AtomicBoolean(false);
    // Trình quản lý tin nhắn và sự đồng ý của Google Play (UMP).
    private static ConsentInformation consentInformation;

    /**
     * Registers for per-activity callbacks to track the current activity, and for process
     * lifecycle events so onStart runs when the app comes to the foreground. If the process is
     * already started when the observer is added, the lifecycle delivers ON_START right away, so
     * showAd can run at once.
     */
    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner
                .get()
                .getLifecycle()
                .addObserver(this);
    }

    /**
     * Ads may always be requested in mainland China; elsewhere only once consent allows it.
     */
    public static boolean canRequestAds() {
        if (isChineseLocale()) {
            return true;
        }
        // Reads the static field once so the null check and the call use the same object; before
        // the first consent request it is null and ads are refused.
        ConsentInformation info = consentInformation;
        return info != null && info.canRequestAds();
    }

    /**
     * Quy trình đầu tiên.(1)
     * Outside mainland China, requests consent before initializing ads.
     */
    private void requestConsent() {
        // For a zh_CN locale the consent steps are skipped and the SDK is set up directly.
        if (!isChineseLocale()) {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                            .setTagForUnderAgeOfConsent(false)
                            .build();
            // Replaces the shared consent object that canRequestAds reads.
            consentInformation = UserMessagingPlatform.getConsentInformation(currentActivity);
            LogUtils.d("(1)征求意见: 准备确定是否需要征求意见.");
            // The update and the form run asynchronously; on success the flow continues in the
            // form-dismissed callback.
            consentInformation
                .requestConsentInfoUpdate(
                    currentActivity,
                    params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            LogUtils.d("第1步成功.");
                            LogUtils.d("(2)征求意见: 加载并展示表单."); // nếu bắt buộc.
                            UserMessagingPlatform
                                    .loadAndShowConsentFormIfRequired(currentActivity,
                                            new ConsentForm.OnConsentFormDismissedListener() {
                                                @Override
                                                public void onConsentFormDismissed(FormError formError) {
                                                    // A form error or a refusal ends the splash without
                                                    // ads; the SDK is not initialized on this path.
                                                    if (formError != null || !consentInformation.canRequestAds()) {
                                                        LogUtils.e("第2步失败.", formError == null ? "" : formError.getErrorCode(),
                                                                formError == null ? "" : formError.getMessage(),
                                                                "准备发送开屏广告结束通知!");
                                                        sendSplashFinishBroadcast();
                                                        return;
                                                    }
                                                    if (consentInformation.canRequestAds()) {
                                                        LogUtils.d("第2步成功.");
                                                        initializeAds();
                                                    }
                                                }
                                            });
                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {
                            LogUtils.e("第1步失败.", formError.getErrorCode(), formError.getMessage(),
                                    "准备发送开屏广告结束通知!");
                            sendSplashFinishBroadcast();
                        }
                    }
            );
            // Consent stored from an earlier session can already allow ads before the async update
            // returns, and then ads start at once instead of waiting. If the form callback later
            // calls initializeAds too, the loaded and loading checks in fetchAd keep it from
            // starting a second load.
            if (!consentInformation.canRequestAds()) {
                return;
            }
        }
        initializeAds();
    }

    /**
     * Whether the system locale is mainland China (zh_CN).
     */
    private static boolean isChineseLocale() {
        // Checks the system language, not the app's, and needs both language zh and country CN;
        // zh_TW or en_CN do not match.
        Locale loc = LanguageUtils.getSystemLanguage();
        return TextUtils.equals(loc.getLanguage(), "zh") && TextUtils.equals(loc.getCountry(), "CN");
    }

    /**
     * Bắt đầu MobileAds SDK và trình tải lên ứng dụng..
     */
    private void initializeAds() {
        // getAndSet lets only the first caller initialize; later calls go straight to fetching.
        if (!sdkInitialized.getAndSet(true)) {
            LogUtils.d("初始化广告SDK");
            MobileAds.initialize(application);
        }
        fetchAd();
    }

    /**
     * Called when the app comes to the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        LogUtils.d("onStart()");
        showAd();
    }

    /**
     * Yêu cầu quảng cáo.
     *
     * @return Yêu cầu quảng cáo.
     */
    private AdRequest buildAdRequest() {
        // Delegates to ADKit, which returns a plain request with no extra targeting.
        return ADKit.adRequest();
    }

    /**
     * Quá trình thứ hai.(2)
     * "Tải" rồi "Hiển thị".
     */
    private void fetchAd() {
        // An ad already waiting is kept; showAd decides when it appears.
        if (appOpenAd != null) {
            return;
        }
        // Claims the loading flag atomically, so a second caller returns while a load is in
        // flight.
        if (adLoading.getAndSet(true)) {
            return;
        }
        // Decided once, before the request. The ad is shown as soon as it loads if no ad is on
        // screen and either the last ad is over a minute old or the splash activity is in front.
        // Example: an ad shown 30 s ago with another activity in front gives false, so the new ad
        // is only preloaded.
        boolean loadThenShowNow = !adShowing.get()
                               && (isAdStale()
                                || currentActivity instanceof BootActivity);
        LogUtils.d("fetchAd(" + loadThenShowNow + "): 开始加载开屏广告!");
        AppOpenAd.AppOpenAdLoadCallback appOpenAdLoadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                LogUtils.d("fetchAd(): 加载开屏广告成功!", appOpenAd);
                AppOpenManager.this.appOpenAd = appOpenAd;
                adLoading.set(false);
                // Only a show-now load cancels the timeout and shows the ad; a preload just keeps
                // the ad for the next onStart.
                if (loadThenShowNow) {
                    handler.removeCallbacks(timeoutRunnable); // stop the timeout
                    // After a timeout the splash is already released, so the ad is kept for the
                    // next foreground start instead of being shown now.
                    if (!timedOut.get()) { // not timed out yet
                        showAd();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                LogUtils.e("fetchAd(): 加载开屏广告失败!", loadAdError.toString());
                adLoading.set(false);
                // A show-now failure releases the splash unless the timeout already did.
                if (loadThenShowNow) {
                    handler.removeCallbacks(timeoutRunnable);
                    if (!timedOut.get()) {
                        sendSplashFinishBroadcast();
                    }
                }
            }
        };
        // start the timeout while the ad loads asynchronously
        if (loadThenShowNow) {
            // Reset and armed before the load starts, so the timeout covers the whole asynchronous
            // request.
            timedOut.set(false);
            handler.postDelayed(timeoutRunnable, timeoutMillis);
        }
        // Requests a portrait app-open ad for the unit ID kept in string resources; the result
        // arrives through the callback above.
        AppOpenAd.load(application,
                application.getString(R.string.splash_ad_unit_id),
                buildAdRequest(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                appOpenAdLoadCallback);
    }

    /**
     * Quy trình hiển thị.
     */
    private void showAd() {

        // Never starts a second ad on top of one being shown.
        if (adShowing.get()) return;
        // Show only when an ad is loaded and more than a minute has passed since the last one.
        if (appOpenAd != null) {
            // Example: an ad shown at 100000 ms and a return to the foreground at 130000 ms give
            // 30000 ms, which is not over 60000, so the ad waits.
            if (isAdStale()) {
                LogUtils.d("Will show ad.");
                // Thiết lập trình nghe toàn màn hình.
                FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                    // fetchAd runs before adShowing is cleared, so it still sees an ad on screen,
                    // sets show-now to false and only preloads the next ad, with no timeout.
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Đặt ad ở mức null.
                        appOpenAd = null;
                        // preload the next ad
                        fetchAd();
                        adShowing.set(false);
                        // Dismissal ends the splash phase, so listeners are told here.
                        sendSplashFinishBroadcast();
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        LogUtils.e("开屏广告,展示失败:", adError);
                        // The failed ad is dropped, so the next showAd loads a new one.
                        appOpenAd = null;
                        // The splash is released even though nothing was shown.
                        sendSplashFinishBroadcast();
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Marks the ad as showing and records the time that isAdStale measures
                        // from.
                        adShowing.set(true);
                        lastShownTime = new Date().getTime();
                    }
                };
                appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                appOpenAd.show(currentActivity);
            } else {
                // A fresh ad is held back, but the splash activity is still released so it does
                // not wait for an ad that will not appear.
                if (currentActivity instanceof BootActivity) {
                    sendSplashFinishBroadcast();
                }
            }
        } else {
            LogUtils.d("No loaded ad.");
            // With no ad loaded, the full chain starts: consent, SDK setup, then a load.
            requestConsent();
        }
    }

    private void sendSplashFinishBroadcast() {
        // The local broadcast stays inside this app's process, and the extra is always true.
        Intent splashFinishIntent = new Intent(INTENT_ACTION_SPLASH_AD);
        splashFinishIntent.putExtra(NOTIFY_SPLASH_AD_FINISH, true);
        LocalBroadcastManager.getInstance(application).sendBroadcast(splashFinishIntent);
    }

    /**
     * Whether more than a minute has passed since an ad was last shown.
     *
     * @return <code>true</code> if more than 60 seconds have passed, otherwise <code>false</code>.
     */
    private boolean isAdStale() {
        long currentTime = new Date().getTime();
        // Strictly greater, so exactly 60000 ms after the last show is not yet stale. With
        // lastShownTime at 0, any current clock time counts as stale.
        return currentTime - lastShownTime > 60000L;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Both start and resume update it, so the latest activity in front is the one used for the
        // consent form and the ad.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

        // Only the current activity's destroy clears the reference. Consent and show then see null
        // until another activity starts or resumes.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
