/*
 * Checks the splash's 3000 ms delay and where it leads: to the consent screen, started for a
 * result, while no consent is stored, otherwise to the menu. Tests move the main looper's clock
 * with idleFor and hand the consent screen's result back with receiveResult. Robolectric clears
 * shared preferences between tests, so each test starts with consent UNKNOWN unless it taps Agree
 * first.
 */
package com.jalbeza.app.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.jalbeza.app.flashlight.activities.LauncherActivity;
import com.jalbeza.app.flashlight.activities.SplashActivity;
import com.tellato.android.ads.gdpr.GdprActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the splash as the launcher does and lets its 3000 ms pass. */
    private static SplashActivity splashAfterDelay() {
        // setupActivity runs create, start and resume, so the delay is already posted when the
        // clock is advanced.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        idleFor(3000);
        return splash;
    }

    private static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Starts the consent screen with the splash's intent and taps "Agree". */
    private static GdprActivity agree(Intent intent) {
        GdprActivity gdpr = Robolectric.buildActivity(GdprActivity.class, intent).setup().get();
        ((ViewGroup) gdpr.findViewById(android.R.id.content)).getChildAt(0).performClick();
        return gdpr;
    }

    @Test
    public void firstRunOpensConsentAfterTheDelayAndAgreeOpensTheMenu() {
        // The time is taken before setup, so the first idleFor stops exactly 2999 ms after the
        // splash opened: 1 ms short of the delay. The idleFor(1) then reaches 3000 ms.
        long opened = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        idleFor(opened + 2999 - SystemClock.uptimeMillis());
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(1);
        IntentForResult consent = shadowOf(splash).getNextStartedActivityForResult();
        // The consent screen is started with request code 1, which receiveResult passes back to
        // the splash.
        assertEquals(1, consent.requestCode);
        assertEquals(GdprActivity.class.getName(), startedClass(splash));

        GdprActivity gdpr = agree(consent.intent);
        assertEquals(Activity.RESULT_OK, shadowOf(gdpr).getResultCode());
        assertTrue(gdpr.isFinishing());
        // Only a RESULT_OK delivered here makes the splash start the menu and finish.
        shadowOf(splash).receiveResult(consent.intent, shadowOf(gdpr).getResultCode(), null);
        assertEquals(LauncherActivity.class.getName(), startedClass(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedConsentOpensTheMenu() {
        // Agree stores PERSONALIZED in shared preferences before the splash is created, so the
        // splash skips the consent screen.
        agree(new Intent(RuntimeEnvironment.getApplication(), GdprActivity.class));
        assertEquals(LauncherActivity.class.getName(), startedClass(splashAfterDelay()));
    }

    @Test
    public void cancelledConsentLeavesTheSplashShowing() {
        SplashActivity splash = splashAfterDelay();
        Intent consent = shadowOf(splash).getNextStartedActivity();
        shadowOf(splash).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void backBeforeTheDelayStartsNothing() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        splash.onBackPressed();
        idleFor(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void destroyBeforeTheDelayStartsNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.pause().stop().destroy();
        idleFor(3000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void homeBeforeTheDelayCancelsUntilTheSplashResumes() {
        // Both reasons must cancel the pending start. After the splash comes back to the front, a
        // fresh 3000 ms leads to the consent screen.
        for (String reason : new String[]{"homekey", "recentapps"}) {
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
            idleFor(3000);
            assertNull(reason, shadowOf(controller.get()).getNextStartedActivity());

            controller.pause().stop().restart().start().resume();
            idleFor(3000);
            assertEquals(reason, GdprActivity.class.getName(), startedClass(controller.get()));
            // Destroying each splash keeps its posted work from reaching the next pass of the
            // loop.
            controller.pause().stop().destroy();
        }
    }
}
