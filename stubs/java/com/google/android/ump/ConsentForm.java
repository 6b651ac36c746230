/*
 * Stand-in for Google's User Messaging Platform, which the registry does not serve (see README): no
 * network; a consent update succeeds with no form required, after which ads may be requested.
 * Callbacks come on the main looper.
 */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
