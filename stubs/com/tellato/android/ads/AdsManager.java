// Stand-in for the ad library's manager (the ad service is not rebuilt): it never has an ad.
package com.tellato.android.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;

public class AdsManager {
    /** The ad SDK's "no fill" error code. */
    private static final int ERROR_CODE_NO_FILL = 3;

    public AdsManager(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void loadAdmobBanner(Activity activity, RelativeLayout layout, AdListener listener) {
        listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
    }

    /** There is no interstitial to show, so the action runs at once. */
    public void showInterstitial(Activity activity, ActionAdListener listener) {
        listener.startAction();
    }
}
