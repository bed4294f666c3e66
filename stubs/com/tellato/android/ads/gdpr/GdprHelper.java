// Stand-in for the ad library's consent helper (the consent service is not rebuilt). The consent
// server can't be reached, so the location is unknown and counts as the EEA; the status is the one
// that GdprActivity stored, UNKNOWN until then.
package com.tellato.android.ads.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.ads.consent.ConsentStatus;

public class GdprHelper {
    private static final String PREFERENCES = "gdpr";
    private static final String KEY_STATUS = "consentStatus";

    public interface OnRequestConsentCallback {
        void onConsentInfoUpdated(ConsentStatus consentStatus);

        void onFailedToUpdateConsentInfo(String reason);
    }

    /** In the EEA or unknown: without the server the location is always unknown. */
    public static boolean isEEATeritory(Context context) {
        return true;
    }

    public static void updateConsentStatus(Activity activity, OnRequestConsentCallback callback) {
        String status = preferences(activity).getString(KEY_STATUS, ConsentStatus.UNKNOWN.name());
        callback.onConsentInfoUpdated(ConsentStatus.valueOf(status));
    }

    /** Puts a small button on top of the activity's content that opens the consent screen. */
    public static void addGdprIcon(final Activity activity) {
        Button icon = new Button(activity);
        icon.setText("Privacy");
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, GdprActivity.class));
            }
        });
        activity.addContentView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    static void storeConsentStatus(Context context, ConsentStatus status) {
        preferences(context).edit().putString(KEY_STATUS, status.name()).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
