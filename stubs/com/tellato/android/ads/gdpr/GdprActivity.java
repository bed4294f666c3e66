// Stand-in for the ad library's consent screen: "Agree" stores PERSONALIZED and returns RESULT_OK;
// Back leaves RESULT_CANCELED.
package com.tellato.android.ads.gdpr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.ads.consent.ConsentStatus;

public class GdprActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button agree = new Button(this);
        agree.setText("Agree");
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GdprHelper.storeConsentStatus(GdprActivity.this, ConsentStatus.PERSONALIZED);
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(agree);
    }
}
