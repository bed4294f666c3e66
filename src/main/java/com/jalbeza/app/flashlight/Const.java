/*
 * Shared constants, used unqualified by the activities that implement this interface.
 */
package com.jalbeza.app.flashlight;

public interface Const {
    int SPLASH_TIMEOUT = 2000;
    String TAG = "flashlight";
    String TAG_CONTAINER_ID = "GTM-XXXXXXX";
}
