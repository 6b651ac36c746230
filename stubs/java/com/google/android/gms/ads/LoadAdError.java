/*
 * Stand-in for Google Mobile Ads, which the registry does not serve (see README): no network, every
 * load answers with a plain ad and every callback comes on the main looper.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
