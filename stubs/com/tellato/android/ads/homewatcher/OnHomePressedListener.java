// Replacement for the ad library's Home key listener, used by HomeWatcher.
package com.tellato.android.ads.homewatcher;

public interface OnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}
