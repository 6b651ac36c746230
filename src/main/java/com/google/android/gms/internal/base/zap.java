/*
 * Holds a swappable shared zam: b starts as the default a, and zaa returns whatever b currently
 * is; b is volatile, so a replacement is seen by other threads.
 */
package com.google.android.gms.internal.base;

import shared.DefaultZam;

public final class zap {
    public static final zam a = new DefaultZam(null);
    public static volatile zam b = a;

    public static zam zaa() {
        return b;
    }
}
