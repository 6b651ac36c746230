/*
 * Stand-in for a Google Play services internal type that the project's zap.java hands out; the
 * registry does not serve it (see README). No member of it is called.
 */
package com.google.android.gms.internal.base;

public interface zam {
}
