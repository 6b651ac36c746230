/*
 * Under the zh-rCN qualifiers, the splash still hands over to MainActivity and ads may still be
 * requested. The private static consentInformation of AppOpenManager stays null, so no consent is
 * asked.
 */
package com.quarero.carnet.m.main.avn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SplashChineseLocaleTest {

    @Test
    public void inMainlandChinaNoConsentIsAskedAndTheSplashStillHandsOver() throws Exception {
        AppHost.startProcess();
        Robolectric.buildActivity(BootActivity.class).setup();
        AppHost.run(300);
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue(AppOpenManager.canRequestAds());
        // The field is private, so it is read by reflection. Passing null to get reads it as a
        // static field.
        Field consent = AppOpenManager.class.getDeclaredField("consentInformation");
        consent.setAccessible(true);
        assertNull(consent.get(null));
    }
}
