package com.quarero.carnet.m.main.avn;

import android.content.Intent;
import android.util.Log;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import backend.BackendStandIn;

/**
 * Starts the app in its host, as a tap on its icon would: Robolectric creates MyApplication, the
 * launcher activity is launched, and the main looper then runs for start.seconds seconds while the
 * log goes to standard output. Activities the app starts in its own package are launched too. Run it with `mvn -B test -Pstart`; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** The backend stand-in answers before the application reports its profile. */
    @BeforeClass
    public static void startBackend() throws Exception {
        new BackendStandIn(80).start();
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AppHost.startProcess();
        String app = RuntimeEnvironment.getApplication().getPackageName();
        AppHost.launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app));
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 30) * 1000;
        while (System.currentTimeMillis() < end) {
            AppHost.run(100);
            Intent next = AppHost.nextStarted();
            if (next != null && next.getComponent() != null && app.equals(next.getComponent().getPackageName())) {
                AppHost.launch(next);
            } else if (next != null) {
                Log.i("AppStart", "not in this app: " + next);
            }
        }
    }
}
