// Stand-in for the ad library's callback that runs the app's action once an interstitial is done.
package com.tellato.android.ads;

public interface ActionAdListener {
    void startAction();
}
