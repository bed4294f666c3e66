/*
 * Binds the twenty view fields of FlashlightActivity to views found by id under a root, and clears
 * them all again on unbind. Each lookup is required: a missing id, or a view that is not the
 * stated class, throws at bind time with the quoted field name in the message, so layout and field
 * types must stay in step. After unbind the activity holds no references to these views, and the
 * binding keeps no reference to the activity.
 */
package com.jalbeza.app.flashlight.activities;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbeza.app.flashlight.R;

public class FlashlightActivity_ViewBinding implements Unbinder {
    private FlashlightActivity target;

    @UiThread
    public FlashlightActivity_ViewBinding(FlashlightActivity target) {
        // The window's decor view is the root, so binding has to happen after the activity's
        // layout is set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FlashlightActivity_ViewBinding(FlashlightActivity target, View source) {
        // The target is kept only so that unbind can reach the fields later.
        this.target = target;

        // The three containers: the banner slot, the bottom button row and the main area.
        target.layoutBannerContainer = Utils.findRequiredViewAsType(source, R.id.layoutBannerContainer, "field 'layoutBannerContainer'", RelativeLayout.class);
        target.layoutButtonBottom = Utils.findRequiredViewAsType(source, R.id.layoutButtonBottom, "field 'layoutButtonBottom'", LinearLayout.class);
        target.layoutMain = Utils.findRequiredViewAsType(source, R.id.layoutMain, "field 'layoutMain'", RelativeLayout.class);
        // The five option buttons are ImageViews, each with its own id.
        target.buttonOption1 = Utils.findRequiredViewAsType(source, R.id.buttonOption1, "field 'buttonOption1'", ImageView.class);
        target.buttonOption2 = Utils.findRequiredViewAsType(source, R.id.buttonOption2, "field 'buttonOption2'", ImageView.class);
        target.buttonOption3 = Utils.findRequiredViewAsType(source, R.id.buttonOption3, "field 'buttonOption3'", ImageView.class);
        target.buttonOption4 = Utils.findRequiredViewAsType(source, R.id.buttonOption4, "field 'buttonOption4'", ImageView.class);
        target.buttonOption5 = Utils.findRequiredViewAsType(source, R.id.buttonOption5, "field 'buttonOption5'", ImageView.class);
        // The power control is a Button and the battery status is a TextView, so a layout that
        // changes either type breaks this cast.
        target.buttonPower = Utils.findRequiredViewAsType(source, R.id.buttonPower, "field 'buttonPower'", Button.class);
        target.textViewBatteryStatus = Utils.findRequiredViewAsType(source, R.id.textViewBatteryStatus, "field 'textViewBatteryStatus'", TextView.class);
        // Each scale layout further down pairs with an ImageView control: main scale with
        // buttonMainScale, disco with buttonDisco, strobe with buttonStrobeFrequency.
        target.layoutMainScale = Utils.findRequiredViewAsType(source, R.id.layoutMainScale, "field 'layoutMainScale'", RelativeLayout.class);
        // The screen flashlight area is bound as a TextView, not as a plain View.
        target.screenFlashlight = Utils.findRequiredViewAsType(source, R.id.screenFlashlight, "field 'screenFlashlight'", TextView.class);
        target.buttonColor = Utils.findRequiredViewAsType(source, R.id.buttonColor, "field 'buttonColor'", Button.class);
        target.buttonPoliceHorn = Utils.findRequiredViewAsType(source, R.id.buttonPoliceHorn, "field 'buttonPoliceHorn'", Button.class);
        target.buttonMainScale = Utils.findRequiredViewAsType(source, R.id.buttonMainScale, "field 'buttonMainScale'", ImageView.class);
        target.layoutDiscoScale = Utils.findRequiredViewAsType(source, R.id.layoutDiscoScale, "field 'layoutDiscoScale'", RelativeLayout.class);
        target.buttonDisco = Utils.findRequiredViewAsType(source, R.id.buttonDisco, "field 'buttonDisco'", ImageView.class);
        // The SurfaceView is bound like any other view, with no surface setup done here.
        target.surfaceViewVideo = Utils.findRequiredViewAsType(source, R.id.surfaceViewVideo, "field 'surfaceViewVideo'", SurfaceView.class);
        target.layoutStrobeScale = Utils.findRequiredViewAsType(source, R.id.layoutStrobeScale, "field 'layoutStrobeScale'", RelativeLayout.class);
        target.buttonStrobeFrequency = Utils.findRequiredViewAsType(source, R.id.buttonStrobeFrequency, "field 'buttonStrobeFrequency'", ImageView.class);
    }

    @Override
    public void unbind() {
        FlashlightActivity target = this.target;
        // A second unbind, or one after the target has been cleared, fails here before any field
        // is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field bound above is set back to null in the same order, so an added binding also
        // needs a line here.
        target.layoutBannerContainer = null;
        target.layoutButtonBottom = null;
        target.layoutMain = null;
        target.buttonOption1 = null;
        target.buttonOption2 = null;
        target.buttonOption3 = null;
        target.buttonOption4 = null;
        target.buttonOption5 = null;
        target.buttonPower = null;
        target.textViewBatteryStatus = null;
        target.layoutMainScale = null;
        target.screenFlashlight = null;
        target.buttonColor = null;
        target.buttonPoliceHorn = null;
        target.buttonMainScale = null;
        target.layoutDiscoScale = null;
        target.buttonDisco = null;
        target.surfaceViewVideo = null;
        target.layoutStrobeScale = null;
        target.buttonStrobeFrequency = null;
    }
}
