/*
 * Fills LauncherActivity's four view fields from a root view and clears them on unbind. Every
 * lookup is required, so a missing id or a view of another class throws at bind time, with the
 * quoted field name in the message.
 */
package com.jalbeza.app.flashlight.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbeza.app.flashlight.R;

public class LauncherActivity_ViewBinding implements Unbinder {
    private LauncherActivity target;

    @UiThread
    public LauncherActivity_ViewBinding(LauncherActivity target) {
        // The decor view is used as the root, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        this.target = target;

        target.layoutBannerContainer = Utils.findRequiredViewAsType(source, R.id.layoutBannerContainer, "field 'layoutBannerContainer'", RelativeLayout.class);
        target.buttonStart = Utils.findRequiredViewAsType(source, R.id.buttonStart, "field 'buttonStart'", Button.class);
        target.buttonViewMyOtherApps = Utils.findRequiredViewAsType(source, R.id.buttonViewMyOtherApps, "field 'buttonViewMyOtherApps'", ImageButton.class);
        target.listViewFreeApps = Utils.findRequiredViewAsType(source, R.id.listViewFreeApps, "field 'listViewFreeApps'", ListView.class);
    }

    @Override
    public void unbind() {
        LauncherActivity target = this.target;
        // unbind can run once; a repeat call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fields are cleared after the target reference, so the activity holds no stale views.
        target.layoutBannerContainer = null;
        target.buttonStart = null;
        target.buttonViewMyOtherApps = null;
        target.listViewFreeApps = null;
    }
}
