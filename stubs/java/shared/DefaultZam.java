/*
 * Stand-in for the default zam of Google Play services that the project's zap.java creates; the
 * registry does not serve it (see README).
 */
package shared;

import com.google.android.gms.internal.base.zam;

public class DefaultZam implements zam {
    public DefaultZam(Object options) {
    }
}
