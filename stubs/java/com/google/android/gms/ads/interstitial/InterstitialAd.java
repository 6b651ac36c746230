/*
 * Stand-in for Google Mobile Ads, which the registry does not serve (see README): no network, every
 * load answers with a plain ad and every callback comes on the main looper.
 */
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        answer(callback, new InterstitialAd());
    }
}
