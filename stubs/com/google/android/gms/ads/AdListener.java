// Stand-in for the Google Mobile Ads SDK's banner listener (the ad service is not rebuilt):
// only the callbacks that the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
