/*
 * Checks the menu's buttons, the cross-promotion screen's close button and the banner by building
 * each activity with Robolectric and reading which activity it asked to start. With the camera
 * permission granted, Start goes straight to the flashlight; without it, the test feeds the
 * permission results back by hand. The banner and the consent icon come from the ad manager and
 * consent helper in this program, whose banner load always reports a failure.
 */
package com.jalbeza.app.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.jalbeza.app.flashlight.activities.CrossPromoActivity;
import com.jalbeza.app.flashlight.activities.FlashlightActivity;
import com.jalbeza.app.flashlight.activities.LauncherActivity;
import com.tellato.android.ads.gdpr.GdprActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

/** The menu, the cross-promotion screen and the banner. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Takes the next started intent off the shadow's queue; with none queued this throws
     * NullPointerException.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startWithCameraOpensTheFlashlight() {
        // Granted before setup, so the permission check on Start already passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LauncherActivity menu = Robolectric.setupActivity(LauncherActivity.class);
        menu.findViewById(R.id.buttonStart).performClick();
        assertEquals(FlashlightActivity.class.getName(), startedClass(menu));
    }

    @Test
    public void startWithoutCameraAsksForItAndADenialShowsAToast() {
        LauncherActivity menu = Robolectric.setupActivity(LauncherActivity.class);
        menu.findViewById(R.id.buttonStart).performClick();
        // Robolectric records the permission request as a started intent, and nothing else may
        // follow it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(menu).getNextStartedActivity().getAction());
        assertNull(shadowOf(menu).getNextStartedActivity());
        PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        String[] camera = {Manifest.permission.CAMERA};
        // Granted gives no toast and starts nothing. Denied gives the toast. An empty result, as
        // for a cancelled request, also counts as a denial, bringing the count to 2.
        menu.onRequestPermissionsResult(request.requestCode, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(menu).getNextStartedActivity());
        menu.onRequestPermissionsResult(request.requestCode, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Cannot play without permission.", ShadowToast.getTextOfLatestToast());
        menu.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void otherAppsAndConsentIconOpenTheirScreensAndTheEmptyBannerHides() {
        LauncherActivity menu = Robolectric.setupActivity(LauncherActivity.class);
        assertEquals(View.GONE, menu.findViewById(R.id.layoutBannerContainer).getVisibility());
        menu.findViewById(R.id.buttonViewMyOtherApps).performClick();
        assertEquals(CrossPromoActivity.class.getName(), startedClass(menu));

        ViewGroup content = menu.findViewById(android.R.id.content);
        // The consent icon is added with addContentView after the layout, so it is the last child
        // of the content view.
        content.getChildAt(content.getChildCount() - 1).performClick();
        assertEquals(GdprActivity.class.getName(), startedClass(menu));
    }

    @Test
    public void crossPromoCloseFinishes() {
        CrossPromoActivity crossPromo = Robolectric.setupActivity(CrossPromoActivity.class);
        crossPromo.findViewById(R.id.buttonCloseAds).performClick();
        assertTrue(crossPromo.isFinishing());
    }
}
