/*
 * Binds SplashActivity's single layout field from a root view, with the window's decor view as the
 * default root, and clears it on unbind. The lookup throws if the id is missing or the view is not
 * a RelativeLayout.
 */
package com.jalbeza.app.flashlight.activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbeza.app.flashlight.R;

public class SplashActivity_ViewBinding implements Unbinder {
    private SplashActivity target;

    @UiThread
    public SplashActivity_ViewBinding(SplashActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SplashActivity_ViewBinding(SplashActivity target, View source) {
        this.target = target;

        target.relativeLayoutMain = Utils.findRequiredViewAsType(source, R.id.relativeLayoutMain, "field 'relativeLayoutMain'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        SplashActivity target = this.target;
        // A repeated unbind throws here instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.relativeLayoutMain = null;
    }
}
