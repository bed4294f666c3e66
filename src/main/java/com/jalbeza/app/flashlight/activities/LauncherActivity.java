/*
 * Main menu screen. Start opens FlashlightActivity, but on Android 6.0 and later it first checks
 * the camera permission and asks for it if missing. The other-apps button opens
 * CrossPromoActivity, while the list on this screen is filled with promoted apps and a banner and
 * a consent icon are added. When the permission answer comes back, a refusal only shows a toast; a
 * grant does not open the flashlight, so the user taps Start again.
 */
package com.jalbeza.app.flashlight.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellato.android.ads.gdpr.GdprHelper;
import com.jalbeza.app.flashlight.R;

import androidx.core.content.ContextCompat;

public class LauncherActivity extends BaseActivity {

    /**
     * The two request codes let onRequestPermissionsResult tell its answers apart, and they must
     * not clash with other codes used by this activity.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS_CAMERA = 12341;
    private static final int REQUEST_CODE_ASK_PERMISSIONS_SDCARD = 12342;

    @BindView(R.id.layoutBannerContainer)
    RelativeLayout layoutBannerContainer;
    @BindView(R.id.buttonStart)
    Button buttonStart;
    @BindView(R.id.buttonViewMyOtherApps)
    ImageButton buttonViewMyOtherApps;
    @BindView(R.id.listViewFreeApps)
    ListView listViewFreeApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Binding has to come after setContentView, or the required lookups throw.
        ButterKnife.bind(this);

        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before Android 6.0 permissions are granted at install time, so the check is
                // skipped and the flashlight opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(LauncherActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS_CAMERA);
                        // Returning here stops the flashlight from starting before the user has
                        // answered; the answer arrives in onRequestPermissionsResult.
                        return;
                    }
                }
                Intent intent = new Intent(LauncherActivity.this, FlashlightActivity.class);
                startActivity(intent);
            }
        });

        buttonViewMyOtherApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LauncherActivity.this, CrossPromoActivity.class);
                startActivity(intent);
            }
        });

        // The list gets promoted apps for the launcher location through the base class.
        loadCrossPromo(listViewFreeApps);

        enableAdmob(layoutBannerContainer);
        GdprHelper.addGdprIcon(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_CAMERA:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Cannot play without permission.", Toast.LENGTH_SHORT).show();
                }
                // On a grant nothing more happens here; the flashlight opens only on the next tap
                // of Start.
                return;
            case REQUEST_CODE_ASK_PERMISSIONS_SDCARD:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Cannot play without permission.", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                // Any other request code is passed to the framework's own handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
