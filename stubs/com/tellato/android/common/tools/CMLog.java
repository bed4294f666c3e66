// Replacement for the ad library's logging switch.
package com.tellato.android.common.tools;

public class CMLog {
    private static boolean loggerEnabled;

    public static void setLoggerEnabled(boolean enabled) {
        loggerEnabled = enabled;
    }
}
