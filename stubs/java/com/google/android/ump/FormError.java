/*
 * Stand-in for Google's User Messaging Platform, which the registry does not serve (see README): no
 * network; a consent update succeeds with no form required, after which ads may be requested.
 * Callbacks come on the main looper.
 */
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
