/*
 * Supplies a default AdMob ad request, built with no added targeting or settings.
 */
package com.quarero.carnet.m.main.avn;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;

public class ADKit {
    @NonNull
    public static AdRequest adRequest() {
        return new AdRequest.Builder().build();
    }
}
