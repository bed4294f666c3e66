// Replacement for the ad library's tools: init keeps the application context.
package com.tellato.android.common.tools;

import android.content.Context;

public class CMTools {
    private static Context context;

    public static void init(Context context) {
        CMTools.context = context.getApplicationContext();
    }
}
