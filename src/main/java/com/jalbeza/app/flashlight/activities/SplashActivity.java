/*
 * Splash screen that moves on after a delay. Each onResume schedules one delayed step, but only
 * while no handler exists. That step turns the background black and refreshes consent through
 * GdprHelper: in the EEA with an unknown status it opens GdprActivity for result, and otherwise,
 * or when the update fails, it opens LauncherActivity and finishes. Back, Home, long Home and
 * destroy drop the handler, so the step is cancelled, and the next resume schedules it afresh.
 */
package com.jalbeza.app.flashlight.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellato.android.ads.AdsManager;
import com.tellato.android.ads.gdpr.GdprActivity;
import com.tellato.android.ads.gdpr.GdprHelper;
import com.tellato.android.ads.homewatcher.HomeWatcher;
import com.tellato.android.ads.homewatcher.OnHomePressedListener;
import com.tellato.android.common.tools.CMLog;
import com.tellato.android.common.tools.CMTools;
import com.jalbeza.app.flashlight.Const;
import com.jalbeza.app.flashlight.R;
import com.google.ads.consent.ConsentStatus;

public class SplashActivity extends AppCompatActivity implements Const, OnHomePressedListener {
    private AdsManager adsManager;

    @BindView(R.id.relativeLayoutMain)
    RelativeLayout relativeLayoutMain;
    /**
     * Non-null while a step is pending, and also after it has fired, because the step does not
     * clear it. Only removeHandler sets it back to null.
     */
    private Handler handler;
    private HomeWatcher homeWatcher;


    private void launchGdpr() {
        Intent intent = new Intent(this, GdprActivity.class);
        // Request code 1 is what onActivityResult looks for to continue.
        startActivityForResult(intent, 1);
    }

    private void launchMenu() {
        startActivity(new Intent(this, LauncherActivity.class));
        // Finishing removes the splash from the back stack, so Back from the launcher does not
        // return here.
        finish();
    }

    private void removeHandler() {
        if (handler != null) {
            // A null token removes every callback and message posted to this handler.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    private void scheduleNextScreen() {
        // This guard stops repeated resumes from stacking several delayed steps. Because the
        // handler stays set after the step fires, coming back from GdprActivity does not schedule
        // the step again.
        if (handler == null) {
            // The handler is created in onResume, so it posts to the main thread and the step can
            // touch views.
            handler = new Handler();
            // The delay is 3000 ms from the resume that scheduled it, not the SPLASH_TIMEOUT
            // constant.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    relativeLayoutMain.setBackgroundColor(Color.BLACK);
                    GdprHelper.updateConsentStatus(SplashActivity.this, new GdprHelper.OnRequestConsentCallback() {
                        @Override
                        public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                            // Both conditions must hold: an EEA user whose status is already
                            // known, or any user outside the EEA, goes straight to the launcher.
                            if (GdprHelper.isEEATeritory(SplashActivity.this) && ConsentStatus.UNKNOWN.equals(consentStatus)) {
                                launchGdpr();
                            } else {
                                launchMenu();
                            }
                        }

                        @Override
                        public void onFailedToUpdateConsentInfo(String s) {
                            launchMenu();
                        }
                    });
                }
            }, 3000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK moves on; any other result leaves the splash showing, because the handler
        // is still set and resuming will not schedule again.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            launchMenu();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling first keeps the pending step from opening screens after the user has left.
        removeHandler();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        ButterKnife.bind(this);

        homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(this);
        homeWatcher.startWatch();

        // The logger is turned off and the tools are set up before the ads manager is created.
        CMLog.setLoggerEnabled(false);
        CMTools.init(this);

        adsManager = new AdsManager(this);
    }

    @Override
    public void onDestroy() {
        // A pending step must not run on, or start screens from, a destroyed splash.
        removeHandler();
        adsManager.onDestroy(this);
        // Stopping the watcher pairs with startWatch in onCreate.
        homeWatcher.stopWatch();
        super.onDestroy();
    }

    @Override
    public void onHomeLongPressed() {
        // Pressing Home cancels the step; returning later resumes the activity with a null
        // handler, so a new delay starts.
        removeHandler();
    }

    @Override
    public void onHomePressed() {
        removeHandler();
    }

    @Override
    protected void onPause() {
        adsManager.onPause(this);
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        adsManager.onResume(this);
        // The step is scheduled after ads resume, once for each resume that finds no handler.
        scheduleNextScreen();
    }
}
