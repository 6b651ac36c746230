/*
 * Stand-in for Google Mobile Ads, which the registry does not serve (see README): no network, every
 * load answers with a plain ad and every callback comes on the main looper.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * What the interstitial and app-open stand-ins share: a loaded ad that, once shown, reports itself
 * shown and then dismissed.
 */
public abstract class FullScreenAd {
    protected static final Handler MAIN = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback shown = callback;
        if (shown == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                shown.onAdShowedFullScreenContent();
                shown.onAdImpression();
                shown.onAdDismissedFullScreenContent();
            }
        });
    }

    protected static <AdT> void answer(final AdLoadCallback<AdT> callback, final AdT ad) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdLoaded(ad);
            }
        });
    }
}
