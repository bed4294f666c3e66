/*
 * Full-screen list of promoted apps with a close button. After the views are bound, the button
 * finishes the activity and the list goes to DownloadAdsRx with the offerwall location. This
 * screen does not call enableAdmob, so it shows no banner.
 */
package com.jalbeza.app.flashlight.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellato.android.crosspromo.AdLocations;
import com.tellato.android.crosspromo.DownloadAdsRx;
import com.jalbeza.app.flashlight.R;

public class CrossPromoActivity extends BaseActivity {
    @BindView(R.id.listViewFreeApps)
    ListView listViewFreeApps;
    @BindView(R.id.buttonCloseAds)
    Button buttonCloseAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cross_promo);
        // Binding must follow setContentView, because the lookup searches the window's views and
        // throws if a required id is not there yet.
        ButterKnife.bind(this);
        buttonCloseAds.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // The instance is not kept; the list and location are handed over when it is constructed.
        new DownloadAdsRx(listViewFreeApps, this, AdLocations.offerwall);


    }
}
