/*
 * Follows the app from its icon: what the application set up on creation, the splash handing over
 * to MainActivity once ads may be requested, and the file button waiting for the interstitial to
 * close before opening TransferActivity.
 */
package com.quarero.carnet.m.main.avn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Intent;

import com.quarero.avn.filetransfer.TransferActivity;
import com.quarero.carnet.m.main.avn.network.NetworkMgr;
import com.quarero.carnet.m.main.avn.stat.HttpSign4Vehicle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /** From the icon: splash, consent and app-open ad, main screen, then the file entry's interstitial. */
    @Test
    public void splashHandsOverAfterTheAdAndTheFileEntryShowsTheInterstitialFirst() throws Exception {
        // The application's creation alone has already set up NetworkMgr, HttpSign4Vehicle and a
        // notification channel named by the application id.
        assertNotNull(NetworkMgr.getInstance());
        assertNotNull(HttpSign4Vehicle.instance);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(BuildConfig.APPLICATION_ID));

        // Creates the lifecycle-process provider, as Android would at process start, before the
        // splash is built.
        AppHost.startProcess();
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        // After 300 ms of looper time ads may be requested, and the splash has started
        // MainActivity and is finishing.
        AppHost.run(300);
        assertTrue(AppOpenManager.canRequestAds());
        Intent next = AppHost.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(boot.isFinishing());

        MainActivity main = AppHost.launch(next);
        AppHost.run(100);
        // Once ads may be requested, MainActivity loads an interstitial within 100 ms.
        assertNotNull("an interstitial is loaded once ads may be requested", main.interstitialAd);
        main.findViewById(R.id.btn_file).performClick();
        // While the interstitial is shown, the click starts nothing. After another 100 ms
        // TransferActivity is started and a new interstitial has been loaded.
        assertNull("the transfer screen waits for the ad to close", AppHost.nextStarted());
        AppHost.run(100);
        assertEquals(TransferActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertNotNull("the next interstitial is loaded", main.interstitialAd);
    }
}
