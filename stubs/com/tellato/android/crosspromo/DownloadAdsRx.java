// Stand-in for the cross-promotion library's loader (the promotion server is not rebuilt): the
// server can't be reached, so the list stays empty.
package com.tellato.android.crosspromo;

import android.app.Activity;
import android.widget.ListView;

public class DownloadAdsRx {
    public DownloadAdsRx(ListView listView, Activity activity, AdLocations location) {
    }
}
