/*
 * Tests profile reporting and vehicle sign-in against BackendStandIn, which records the profiles
 * and sign-ins it receives. It sends CAR_SIGN messages through the transfer Client to the running
 * MainActivity, and counts the acknowledgments broadcast back as RECEIVE_MESSAGE_RESPONSE_ACTION.
 * A sign-in the backend refuses is kept in SPUtils under SIGN4_KEY and is resent when the fake
 * network comes back. A successful sign-in clears that copy and releases
 * HttpSign4Vehicle.instance.
 */
package com.quarero.carnet.m.main.avn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.blankj.utilcode.util.SPUtils;
import com.quarero.carnet.m.main.avn.stat.HttpSign4Vehicle;
import com.quarero.lib.transfer.Client;
import com.quarero.lib.transfer.constants.Constant;
import com.quarero.lib.transfer.enums.KEY_ENUM;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Shared by the class so the backend started before the application can be checked and stopped
     * later.
     */
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Before the application is created, which reports the profile.
        backend = new BackendStandIn(80).start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }


    /**
     * Sets the active network and then broadcasts CONNECTIVITY_ACTION, so receivers read the new
     * state. Null means no network.
     */
    private static void network(NetworkInfo info) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void theProfileIsReportedOnceAndCarSignSignsTheVehicleInRetryingAfterAFailure() throws Exception {
        // The application reports its profile without any activity being started, and only once.
        AppHost.waitUntil("profile reported", () -> backend.profiles.size() == 1);
        assertEquals("ANDROID", backend.profiles.get(0).get("deviceOsType").getAsString());
        assertEquals(BuildConfig.APPLICATION_ID, backend.profiles.get(0).get("packageName").getAsString());

        List<String> acknowledged = new CopyOnWriteArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each acknowledgment is stored as "key=message", so a CAR_SIGN answered with "1"
                // appears as sign + "=1".
                acknowledged.add(intent.getStringExtra(Constant.KEY) + "=" + intent.getStringExtra(Constant.MESSAGE));
            }
        }, new IntentFilter(Constant.RECEIVE_MESSAGE_RESPONSE_ACTION));

        // MainActivity is started first so the app's end of the transfer link is up before the
        // Client connects to 127.0.0.1.
        ActivityController<MainActivity> phone = Robolectric.buildActivity(MainActivity.class).setup();
        Client head = Client.getInstance();
        head.startClient("127.0.0.1", RuntimeEnvironment.getApplication());
        String sign = KEY_ENUM.CAR_SIGN.toString();

        // Without its identificationCode the backend refuses: the saved copy stays.
        head.sendMessage(sign, "{\"solutionProvider\":\"D010\",\"apkVersion\":\"1.0\"}");
        // The message is still sent to the backend even without an identificationCode.
        AppHost.waitUntil("first sign-in", () -> backend.signIns.size() == 1);
        AppHost.waitUntil("acknowledged", () -> acknowledged.contains(sign + "=1"));
        AppHost.run(300);
        // The refused sign-in leaves its copy in SPUtils, so the stored string still contains
        // "D010".
        assertTrue(SPUtils.getInstance().getString(HttpSign4Vehicle.SIGN4_KEY).contains("D010"));

        // When the network comes back the saved sign-in is sent again.
        network(null);
        // Going from no network to a connected Wi-Fi network triggers the resend of the saved
        // sign-in, seen as the second request.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppHost.waitUntil("retried", () -> backend.signIns.size() == 2);
        // HttpSign4Vehicle.instance stays set while a saved sign-in is still waiting.
        assertNotNull(HttpSign4Vehicle.instance);

        head.sendMessage(sign, "{\"identificationCode\":\"LSV123456\",\"solutionProvider\":\"D010\",\"icChip\":\"6666\"}");
        AppHost.waitUntil("signed in", () -> backend.signIns.size() == 3);
        // The third request carries the identificationCode and icChip from the message as sent.
        assertEquals("LSV123456", backend.signIns.get(2).get("identificationCode").getAsString());
        assertEquals("6666", backend.signIns.get(2).get("icChip").getAsString());
        // Once the sign-in succeeds, the saved copy becomes an empty string.
        AppHost.waitUntil("saved copy removed", () -> SPUtils.getInstance().getString(HttpSign4Vehicle.SIGN4_KEY).isEmpty());
        // Off Dalvik, Retrofit calls back on OkHttp's thread, so the release may come a moment later.
        AppHost.waitUntil("the network observer is released", () -> HttpSign4Vehicle.instance == null);
        // None of these sign-ins sent the profile again.
        assertEquals("the profile went once", 1, backend.profiles.size());

        // Closing the Client and destroying MainActivity shuts the link down before the next test.
        head.close();
        phone.pause().stop().destroy();
    }
}
