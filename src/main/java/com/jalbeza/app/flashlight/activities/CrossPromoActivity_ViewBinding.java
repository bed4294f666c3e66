/*
 * Fills CrossPromoActivity's view fields from a root view and clears them again on unbind. Each
 * lookup throws when its id is missing or the view has the wrong class, and the quoted field name
 * goes into that error message. unbind works once, and a second call throws IllegalStateException.
 */
package com.jalbeza.app.flashlight.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbeza.app.flashlight.R;

public class CrossPromoActivity_ViewBinding implements Unbinder {
    private CrossPromoActivity target;

    @UiThread
    public CrossPromoActivity_ViewBinding(CrossPromoActivity target) {
        // The decor view is the window's root, so setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CrossPromoActivity_ViewBinding(CrossPromoActivity target, View source) {
        this.target = target;

        target.listViewFreeApps = Utils.findRequiredViewAsType(source, R.id.listViewFreeApps, "field 'listViewFreeApps'", ListView.class);
        target.buttonCloseAds = Utils.findRequiredViewAsType(source, R.id.buttonCloseAds, "field 'buttonCloseAds'", Button.class);
    }

    @Override
    public void unbind() {
        CrossPromoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields, so any later unbind call fails at the guard
        // above.
        this.target = null;

        target.listViewFreeApps = null;
        target.buttonCloseAds = null;
    }
}
