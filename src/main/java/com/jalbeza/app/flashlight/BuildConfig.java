package com.jalbeza.app.flashlight;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.jalbeza.app.flashlight";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "width480";
    public static final int VERSION_CODE = 1730089;
    public static final String VERSION_NAME = "1.480.0.89";
}
