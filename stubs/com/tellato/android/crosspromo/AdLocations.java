// Stand-in for the cross-promotion library's ad places.
package com.tellato.android.crosspromo;

public enum AdLocations {
    launcher, offerwall
}
