/*
 * Initialises the ad wrapper once from the tag-manager container, and on that first initialisation
 * also starts the analytics library when the container holds a non-empty key.
 */
package com.jalbeza.app.flashlight.helpers;

import android.app.Activity;

import com.tellato.android.ads.AdsWrapper;
import com.tellato.android.common.gtm.TagManagerWrapper;
import com.jalbeza.app.flashlight.Const;
import com.gameanalytics.android.GameAnalytics;
import com.google.android.gms.tagmanager.Container;

public class AdHelper implements Const {

    private AdHelper() {
    }

    public static void initAds(Activity activity) {
        AdsWrapper.setDebugLogLevel(0);

        // Without a container holder nothing is initialised and the call returns.
        if (TagManagerWrapper.getContainerHolder() != null) {
            Container container = TagManagerWrapper
                    .getContainerHolder().getContainer();

            if (!AdsWrapper.isInitilized()) {
                AdsWrapper.initialise(activity, container);

                // Analytics can start only inside the first-initialisation branch, so later calls
                // never reach it even if the key changes.
                if (!container.getString("cc-anl-gameanl-skey").isEmpty()) {
                    GameAnalytics.setDebugLogLevel(1);
                    GameAnalytics.initialise(activity,
                            container.getString("cc-anl-gameanl-skey"),
                            container.getString("cc-anl-gameanl-gkey"));
                }
            }
        }
    }
}
