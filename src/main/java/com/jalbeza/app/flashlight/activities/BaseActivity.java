/*
 * Base activity that owns one AdsManager per screen, created in onCreate and given each pause,
 * resume and destroy call, so subclasses must call super.onCreate before they use adsManager.
 * enableAdmob asks that manager for a banner inside a given layout on the UI thread, and the
 * banner's load result decides whether the layout is shown or hidden. loadCrossPromo fills a list
 * with promoted apps for the launcher location.
 */
package com.jalbeza.app.flashlight.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tellato.android.ads.AdsManager;
import com.tellato.android.crosspromo.AdLocations;
import com.tellato.android.crosspromo.DownloadAdsRx;
import com.jalbeza.app.flashlight.Const;
import com.google.android.gms.ads.AdListener;

public abstract class BaseActivity extends Activity implements Const{
    public AdsManager adsManager;

    protected void enableAdmob(final RelativeLayout layout) {
        // A null layout means no banner is wanted, so nothing is loaded.
        if (layout != null) {
            //Show Admob banner in the given layout, hide the layout if it fails to load
            runOnUiThread(new Runnable() {
                public void run() {
                    adsManager.loadAdmobBanner(BaseActivity.this, layout, new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.d("AdsManager", "Admob banner failed to load: " + errorCode);
                            // Hiding the container keeps an empty banner slot from taking up
                            // screen space.
                            layout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // A layout hidden by an earlier failed load is shown again once a
                            // banner arrives.
                            layout.setVisibility(View.VISIBLE);
                            Log.d("AdsManager", "Admob banner loaded");
                        }
                    });
                }
            });
        }
    }

    protected void loadCrossPromo(ListView listViewFreeApps) {
        new DownloadAdsRx(listViewFreeApps, this, AdLocations.launcher);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adsManager = new AdsManager(this);
    }

    @Override
    public void onDestroy() {
        // The manager is released before the activity itself is torn down.
        adsManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Ads pause before the activity pauses and resume after it resumes, the reverse order on
        // each side.
        adsManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adsManager.onResume(this);

    }
}
