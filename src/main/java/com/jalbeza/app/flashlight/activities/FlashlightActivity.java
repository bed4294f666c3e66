/*
 * Drives a flashlight screen with a main mode and five extra modes. The main mode keeps the camera
 * torch lit or blinks it at a rate picked on a rotary dial. The extra modes use a full-screen view
 * to show a colour, strobe, flash police colours, run disco patterns or videos, or blink a chosen
 * colour. UI handlers on the main thread write shared fields (mMainStatus, mStatus, mOption,
 * mDisco, timings, colour) and submit the threadFlashlight runnable to a one-thread executor,
 * whose loop rereads those fields each pass and ends when its status field turns off. Entering an
 * extra mode parks the main status in mTempStatus and switches main off; setMainLayout restores it
 * and restarts the main light. The camera is opened in onCreate and onResume and released in
 * onPause, and the torch calls share the activity lock with that release.
 */
package com.jalbeza.app.flashlight.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellato.android.ads.ActionAdListener;
import com.jalbeza.app.flashlight.R;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FlashlightActivity extends BaseActivity implements SurfaceHolder.Callback {


    /**
     * Shared on/off values for both mMainStatus (main torch mode) and mStatus (the open extra
     * mode).
     */
    private final static Integer POWER_OFF = 0;
    private final static Integer POWER_ON = 1;

    /**
     * Mode indices matching the case labels in the switches below: 0 is the main torch mode, 1 to
     * 5 are the extra modes opened by buttonOption1 to buttonOption5.
     */
    private static final Integer OPTION_0 = POWER_OFF;
    private static final Integer OPTION_1 = POWER_ON;
    private static final Integer OPTION_2 = 2;
    private static final Integer OPTION_3 = 3;
    private static final Integer OPTION_4 = 4;
    private static final Integer OPTION_5 = 5;

    /**
     * Disco dial positions: 0 and 1 are colour patterns drawn by the worker loop, while 2 and 3
     * play video_1 and video_2 and make that loop exit.
     */
    private static final Integer DISCO_0 = OPTION_0;
    private static final Integer DISCO_1 = OPTION_1;
    private static final Integer DISCO_2 = OPTION_2;
    private static final Integer DISCO_3 = OPTION_3;

    /**
     * COLOR_OFF is the black screen shown when a mode is off; COLOR_DEFAULT is the starting colour
     * of options 1 and 5 and the blue half of the police flash.
     */
    private static final int COLOR_OFF = Color.BLACK;
    private static final int COLOR_DEFAULT = Color.BLUE;

    @BindView(R.id.screenFlashlight)
    TextView screenFlashlight;

    @BindView(R.id.layoutButtonBottom)
    LinearLayout layoutButtonBottom;

    @BindView(R.id.buttonColor)
    Button buttonColor;

    @BindView(R.id.buttonDisco)
    ImageView buttonDisco;

    @BindView(R.id.buttonStrobeFrequency)
    ImageView buttonStrobeFrequency;

    @BindView(R.id.buttonPoliceHorn)
    Button buttonPoliceHorn;

    @BindView(R.id.surfaceViewVideo)
    SurfaceView surfaceViewVideo;

    @BindView(R.id.buttonMainScale)
    ImageView buttonMainScale;

    @BindView(R.id.layoutMainScale)
    RelativeLayout layoutMainScale;

    @BindView(R.id.layoutStrobeScale)
    RelativeLayout layoutStrobeScale;

    @BindView(R.id.layoutDiscoScale)
    RelativeLayout layoutDiscoScale;

    @BindView(R.id.buttonPower)
    Button buttonPower;

    @BindView(R.id.buttonOption1)
    ImageView buttonOption1;
    @BindView(R.id.buttonOption2)
    ImageView buttonOption2;
    @BindView(R.id.buttonOption3)
    ImageView buttonOption3;
    @BindView(R.id.buttonOption4)
    ImageView buttonOption4;
    @BindView(R.id.buttonOption5)
    ImageView buttonOption5;

    @BindView(R.id.layoutMain)
    RelativeLayout layoutMain;

    @BindView(R.id.textViewBatteryStatus)
    TextView textViewBatteryStatus;

    @BindView(R.id.layoutBannerContainer)
    RelativeLayout layoutBannerContainer;

    /**
     * mMainStatus powers the main mode and mStatus the open extra mode; mTempStatus holds the main
     * status while an extra mode is open so setMainLayout can restore it. Main starts on, matching
     * the steady torch lit in onCreate.
     */
    private Integer mMainStatus = POWER_ON, mStatus = POWER_ON, mTempStatus = POWER_OFF, mOption = OPTION_0, mDisco = DISCO_0;
    /**
     * Phase flag shared by every worker loop: true means the next pass is the on phase. It is not
     * reset when modes change, so a new loop may begin on either phase.
     */
    private boolean isOnPhaseNext = false;

    /**
     * Result of isFlashAvailable, taken when the camera opens; turnOnFlash reads it instead of
     * querying the parameters each time.
     */
    private boolean isFlashAvailable = false;

    /**
     * blinkingFrequency is the main dial step, 0 for a steady light up to 6 for the fastest blink;
     * mCurrentLoadedSound is the horn sample ID kept for unload.
     */
    private int blinkingFrequency = 0, mCurrentLoadedSound;
    /**
     * Half-periods in milliseconds: the main blink time comes from blinkingFrequency, the strobe
     * time from its dial, and the police time stays fixed.
     */
    private long blinkingFrequencyTime = 2000;
    private long strobeFrequencyTime = 450;
    private long policeFrequencyTime = 100;
    /**
     * Colour used by options 1 and 5; the colour picker's listener writes it live while the dialog
     * is open.
     */
    private int mCurrentColor = COLOR_DEFAULT;

    /**
     * Tracks whether the looping horn is playing, so the horn button toggles between load-and-play
     * and pause-and-unload.
     */
    private boolean isHornSound = false;
    private boolean isBannerOpen;

    private MediaPlayer mediaPlayer;
    /**
     * Single-thread executor that runs threadFlashlight passes one after another.
     */
    private ThreadPoolExecutor threadPoolExecutor;

    private SoundPool soundPool;

    /**
     * Used only as a Runnable submitted to threadPoolExecutor; it is never started as a thread of
     * its own.
     */
    private Thread threadFlashlight;
    private Camera mCamera;

    /**
     * Docks the banner container, full width and 55 dp high, to the top in main mode or the bottom
     * in extra modes, then brings it to the front so the full-screen view does not cover it.
     */
    private void bannerPosition(boolean isTop) {

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(55));

        if (isTop) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }


        layoutBannerContainer.setLayoutParams(params);

        layoutBannerContainer.bringToFront();
        layoutMain.invalidate();
    }

    /**
     * Switches from main mode to extra mode option. Main is turned off first so its worker loop
     * leaves at its next check; the pass submitted below waits behind it in the one-thread
     * executor and starts once it ends. mStatus is set on so the extra mode begins running.
     */
    private void disableMainLayoutAndSetExtra(int option) {

        // Saves the main power state before clearing it; setMainLayout copies it back on return.
        mTempStatus = mMainStatus;
        mMainStatus = POWER_OFF;
        turnOffFlash();
        layoutButtonBottom.setVisibility(View.GONE);
        textViewBatteryStatus.setVisibility(View.GONE);
        layoutMainScale.setVisibility(View.GONE);
        mOption = option;
        mStatus = POWER_ON;
        screenFlashlight.setVisibility(View.VISIBLE);

        bannerPosition(false);

        // Option 1 only paints a static colour and submits no worker; options 2 to 5 rely on the
        // worker loop to animate.
        switch (mOption) {
            case 1:
                buttonColor.setVisibility(View.VISIBLE);
                mCurrentColor = COLOR_DEFAULT;
                screenColor(mCurrentColor);
                break;
            case 2:
                layoutStrobeScale.setVisibility(View.VISIBLE);
                // Resets only the dial image to -90, the angle that maps to the 450 ms start
                // value; strobeFrequencyTime keeps whatever the dial last set.
                setDefaultScalePosition(buttonStrobeFrequency, -90);
                threadPoolExecutor.submit(threadFlashlight);
                break;
            case 3:
                buttonPoliceHorn.setVisibility(View.VISIBLE);
                threadPoolExecutor.submit(threadFlashlight);
                break;
            case 4:
                surfaceViewVideo.setVisibility(View.VISIBLE);
                layoutDiscoScale.setVisibility(View.VISIBLE);
                // The disco dial starts in the DISCO_0 band, matching mDisco, which starts there
                // and is reset by setMainLayout.
                setDefaultScalePosition(buttonDisco, 0);
                threadPoolExecutor.submit(threadFlashlight);
                break;
            case 5:
                buttonColor.setVisibility(View.VISIBLE);
                // Unlike option 1, the screen is not painted here; the worker's first pass paints
                // it.
                mCurrentColor = COLOR_DEFAULT;
                threadPoolExecutor.submit(threadFlashlight);
                break;
        }

    }

    /**
     * Returns the touch angle around the view centre in degrees, with screen y flipped and the
     * sign negated, so the upper half gives 0 to -180 and the lower half 0 to 180. For a 200 px
     * view, a touch at (100, 0) gives atan2(100, 0) = 90, hence -90; one at (0, 100) gives 180,
     * hence -180; one at (200, 100) gives 0.
     */
    private double getDegreesFromTouchEvent(View view, float x, float y) {
        return (Math.toDegrees(
                Math.atan2(
                        view.getHeight() / 2 - y,
                        x - view.getWidth() / 2)) * -1);
    }

    /**
     * Opens the camera once and starts its preview, returning true at once when a camera is
     * already open. Any exception from opening or from the preview is logged and false is
     * returned. While mCamera is null the torch methods return without effect.
     */
    private boolean initializeCamera() {

        if (mCamera == null) {

            if (Camera.getNumberOfCameras() < 0) {
                return false;
            } else {
                try {
                    mCamera = Camera.open();
                    mCamera.startPreview();
                    // Torch support is checked once per open, right after the camera becomes
                    // available.
                    isFlashAvailable = isFlashAvailable();

                } catch (Exception e) {
                    Log.d("flashlight", "Camera exception " + e.toString());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True only when the open camera lists FLASH_MODE_TORCH among its supported flash modes; no
     * camera or a null mode list gives false.
     */
    private boolean isFlashAvailable() {

        if (mCamera != null) {

            Camera.Parameters params;
            List<String> flashModes;

            params = mCamera.getParameters();
            flashModes = params.getSupportedFlashModes();

            if (flashModes != null) {

                for (int i = 0; i < flashModes.size(); i++) {

                    if (flashModes.get(i).equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * Shows the colour-wheel dialog starting at oldColor. The listener fires as the wheel moves,
     * so mCurrentColor changes live; OK paints it on the screen view, and Cancel puts back the
     * colour saved in temp. Closing the dialog another way keeps the last picked colour without
     * painting it. In option 5 the worker reads mCurrentColor on each on phase, so picks show
     * there before OK.
     */
    private void pickColor(int oldColor, final ColorPicker.OnColorChangedListener listener) {

        final int temp = mCurrentColor;
        View dialogView = getLayoutInflater().inflate(R.layout.layout_color_picker, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        Button ok = dialogView.findViewById(R.id.buttonOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                screenColor(mCurrentColor);

            }
        });

        Button cancel = dialogView.findViewById(R.id.buttonCancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                mCurrentColor = temp;

            }
        });

        ColorPicker colorPicker = dialogView.findViewById(R.id.colorPicker);
        SaturationBar saturationBar = dialogView.findViewById(R.id.saturationBar);
        colorPicker.setColor(oldColor);
        colorPicker.setShowOldCenterColor(false);
        colorPicker.setOnColorChangedListener(listener);
        colorPicker.addSaturationBar(saturationBar);

    }

    /**
     * Converts density-independent pixels to rounded pixels: at density 2.0 the 55 dp banner
     * becomes 110 px.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * (getResources().getDisplayMetrics().density));
    }

    /**
     * Sets an absolute rotation: each call builds a fresh matrix turned by degrees about the image
     * centre, so the dial snaps to the given angle rather than adding to the last one.
     */
    private void rotateScale(ImageView imageView, float degrees) {

        final Matrix matrix = new Matrix();
        matrix.postRotate(degrees, imageView.getWidth() / 2, imageView.getHeight() / 2);
        imageView.setImageMatrix(matrix);

    }

    /**
     * Paints the full-screen view; this must run on the UI thread, which is why the worker posts
     * it through runOnUiThread.
     */
    private void screenColor(int color) {
        screenFlashlight.setBackgroundColor(color);
    }

    /**
     * Applies the main dial step. Steps 1 to 6 set the blink half-period, so step 3 gives 500 ms
     * on and 500 ms off. Step 0 keeps the previous time and lights the torch steadily, and the
     * loop then only sleeps and rechecks mMainStatus. When main is on a pass is submitted; a loop
     * already running picks up the new time at its next sleep, and the queued pass runs after that
     * loop ends.
     */
    private void setBlinkingTimeAndTurnOn() {

        Log.d("Blinking", " " + blinkingFrequency);

        switch (blinkingFrequency) {
            case 1:
                blinkingFrequencyTime = 1000;
                break;
            case 2:
                blinkingFrequencyTime = 750;
                break;
            case 3:
                blinkingFrequencyTime = 500;
                break;
            case 4:
                blinkingFrequencyTime = 333;
                break;
            case 5:
                blinkingFrequencyTime = 250;
                break;
            case 6:
                blinkingFrequencyTime = 166;
                break;
            case 0:
                if (mMainStatus == POWER_ON) {
                    turnOnFlash();
                }
                break;
        }

        if (mMainStatus == POWER_ON) {
            threadPoolExecutor.submit(threadFlashlight);
        }

    }

    /**
     * Rotates a dial image to its default angle just before the next draw, when its size is known
     * so the centre pivot is right, then removes itself so it runs once.
     */
    private void setDefaultScalePosition(final ImageView imageView, final int defaultPosition) {
        ViewTreeObserver vto = imageView.getViewTreeObserver();

        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                rotateScale(imageView, defaultPosition);

                if (imageView.getViewTreeObserver().isAlive()) {
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });

    }

    /**
     * Returns from an extra mode to main mode. It stops the horn if option 3 was open, restores
     * the saved main status, resets mode and disco state and swaps the extra controls for the main
     * ones. It then restarts the main light through setBlinkingTimeAndTurnOn, keeping the dial
     * step. Callers set mStatus off first so the extra loop ends before the queued main pass runs.
     */
    private void setMainLayout() {

        if (mOption == OPTION_3) {
            soundPool.autoPause();
            soundPool.unload(mCurrentLoadedSound);
            isHornSound = false;
        }

        // For example, if main was blinking at step 3 before option 2 opened, mTempStatus is on,
        // so main comes back on and blinks at 500 ms again.
        mMainStatus = mTempStatus;
        mOption = OPTION_0;
        mDisco = DISCO_0;

        // The horn image goes back to off because the sample was unloaded above.
        buttonPoliceHorn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_sound_off));

        screenColor(COLOR_OFF);
        screenFlashlight.setVisibility(View.GONE);

        buttonColor.setVisibility(View.GONE);
        layoutStrobeScale.setVisibility(View.GONE);
        buttonPoliceHorn.setVisibility(View.GONE);
        surfaceViewVideo.setVisibility(View.GONE);
        layoutDiscoScale.setVisibility(View.GONE);
        layoutButtonBottom.setVisibility(View.VISIBLE);
        textViewBatteryStatus.setVisibility(View.VISIBLE);
        layoutMainScale.setVisibility(View.VISIBLE);

        bannerPosition(true);

        setBlinkingTimeAndTurnOn();
    }

    /**
     * Plays a raw video resource on surfaceViewVideo with a fresh MediaPlayer, releasing any
     * previous one. Preparation is asynchronous and onPrepared starts playback. With a completion
     * listener the video plays once; with null it loops, which is how the disco videos run. Setup
     * failures are logged and the player is left unstarted.
     */
    private void startAnimation(int videoId, MediaPlayer.OnCompletionListener onCompletionListener) throws IOException {

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDisplay(surfaceViewVideo.getHolder());
            AssetFileDescriptor afd = getResources().openRawResourceFd(videoId);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor can be closed once setDataSource has taken its file, offset and
            // length.
            afd.close();
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    Log.e("flashlight", "Failed to run player: " + what + " extra: " + extra);
                    // Returning false makes the player also call the completion listener after the
                    // error.
                    return false;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        mp.start();

                    } catch (IllegalStateException e) {
                        // no prob not played
                        Log.e("flashlight", "Failed to start animation", e);
                    }
                }
            });

            if (onCompletionListener != null) {
                mediaPlayer.setOnCompletionListener(onCompletionListener);
                mediaPlayer.setLooping(false);
            } else {
                mediaPlayer.setLooping(true);
            }
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            Log.e("flashlight", "Failed to start animation", e);
        }
    }

    /**
     * Stops playback if it is running and then releases the player; an IllegalStateException from
     * the playing check or stop is logged and the release still happens.
     */
    private void stopAnimation() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                // ok already stopped
                Log.e("flashlight", "Failed to stop player.");
            }
            mediaPlayer.release();
        }

    }

    /**
     * Switches the torch off through the camera parameters; does nothing when no camera is open.
     * Synchronized on the activity, the same lock onPause holds while releasing the camera.
     */
    private synchronized void turnOffFlash() {

        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
        }
    }

    /**
     * Lights the torch through the camera parameters when torch mode is supported; does nothing
     * with no camera open. Shares the activity lock with turnOffFlash and the camera release in
     * onPause.
     */
    private synchronized void turnOnFlash() {

        if (mCamera != null) {

            if (isFlashAvailable) {
                Camera.Parameters params = mCamera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(params);

            } else {
                // With no torch mode, main mode is switched off so its loop ends. The worker
                // loops call this too, so the toast is shown on the UI thread.
                mMainStatus = POWER_OFF;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(FlashlightActivity.this, "Flash is unavailable!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

    }

    /**
     * Shows the battery level extra as a percentage on each ACTION_BATTERY_CHANGED broadcast, with
     * 0% when the extra is missing. It is registered in onResume and unregistered in onPause, so
     * it updates only between them.
     */
    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            int level = intent.getIntExtra("level", 0);
            textViewBatteryStatus.setText(String.valueOf(level) + "%");
        }
    };

    /**
     * In an extra mode, back returns to main mode; in main mode it finishes the activity. Both
     * actions are passed to adsManager.showInterstitial as the listener's startAction.
     */
    @Override
    public void onBackPressed() {
        if (mOption != OPTION_0) {
            adsManager.showInterstitial(this, new ActionAdListener() {
                @Override
                public void startAction() {
                    // Stop the option loop and any video first, so the pass queued by
                    // setMainLayout can start. Strobe may have left the torch on, so it is
                    // switched off before the main mode restores its own state.
                    mStatus = POWER_OFF;
                    turnOffFlash();
                    stopAnimation();
                    screenFlashlight.setVisibility(View.VISIBLE);
                    screenColor(COLOR_OFF);
                    setMainLayout();
                }
            });
        } else {
            adsManager.showInterstitial(this, new ActionAdListener() {
                @Override
                public void startAction() {
                    finish();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flashlight);

        // Views must be bound before any listener, camera or layout code below touches them.
        ButterKnife.bind(this);

        // Keeps the display on while this activity is shown, since the screen modes use it as the
        // light.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Allows up to 20 simultaneous streams on the music stream; only the horn sample is ever
        // loaded.
        soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);

        // mMainStatus starts on with dial step 0, so the torch is lit steadily at launch without
        // any worker pass.
        initializeCamera();
        turnOnFlash();

        // The main dial starts at -180, the step 0 position matching blinkingFrequency's initial
        // 0.
        setDefaultScalePosition(buttonMainScale, -180);

        // Main dial: down and move rotate the image to follow the finger within the upper half; up
        // snaps it to the nearest of seven 30-degree marks and sets the step. For example, a
        // release at -50 degrees falls in -75 to -45, so the dial snaps to -60 and step 4 gives
        // 333 ms half-periods.
        buttonMainScale.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        Float degrees = (float) getDegreesFromTouchEvent(v, x, y);

                        // Angles in the lower half are ignored while dragging, leaving the image
                        // where it was.
                        if (degrees <= 0 && degrees >= -180) {
                            rotateScale(buttonMainScale, degrees);
                        }

                        break;
                    case MotionEvent.ACTION_UP:

                        int x1 = (int) event.getX();
                        int y1 = (int) event.getY();

                        Float degrees1 = (float) getDegreesFromTouchEvent(v, x1, y1);

                        // Lower-right releases count as the fastest step and lower-left ones as
                        // the steady step, so every release angle maps to a step.
                        if ((degrees1 < 0 && degrees1 >= -15) || (degrees1 >= 0 && degrees1 <= 90)) {
                            rotateScale(buttonMainScale, 0);
                            blinkingFrequency = 6;

                        } else if (degrees1 < -15 && degrees1 >= -45) {
                            rotateScale(buttonMainScale, -30);
                            blinkingFrequency = 5;

                        } else if (degrees1 < -45 && degrees1 >= -75) {
                            rotateScale(buttonMainScale, -60);
                            blinkingFrequency = 4;

                        } else if (degrees1 < -75 && degrees1 >= -105) {
                            rotateScale(buttonMainScale, -90);
                            blinkingFrequency = 3;

                        } else if (degrees1 < -105 && degrees1 >= -135) {
                            rotateScale(buttonMainScale, -120);
                            blinkingFrequency = 2;

                        } else if (degrees1 < -135 && degrees1 >= -165) {
                            rotateScale(buttonMainScale, -150);
                            blinkingFrequency = 1;

                        } else if ((degrees1 < -165 && degrees1 >= -195)
                                || (degrees1 > 90 && degrees1 <= 180)) {

                            rotateScale(buttonMainScale, -180);
                            blinkingFrequency = 0;

                        }

                        // Runs on every release, so even an unchanged step submits another worker
                        // pass while main is on.
                        setBlinkingTimeAndTurnOn();

                        break;
                    default:
                        break;
                }

                return true;
            }
        });

        // One core and one maximum thread with an unbounded queue: passes run one at a time in
        // submit order, and a pass submitted during a running loop waits until that loop ends.
        threadPoolExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

        // Each executor pass runs one loop chosen by mOption, which ends when its status field
        // turns off or, for disco, when a video position is chosen.
        threadFlashlight = new Thread() {

            // Posts the colour to the UI thread only while the extra mode is on.
            private void flashScreen(final int color) {

                if (mStatus.equals(POWER_ON)) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            screenColor(color);
                        }
                    });

                }
            }

            // Like flashScreen but also sleeps; when mStatus is off it neither paints nor sleeps,
            // so the rest of a disco sequence falls through at once.
            private void flashScreenAndSleep(final int color, long sleep) {

                if (mStatus.equals(POWER_ON)) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            screenColor(color);
                        }
                    });
                    try {
                        // Sleep
                        Thread.sleep(sleep);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void run() {

                try {

                    // mOption picks the branch once per pass; the extra loop's inner switch
                    // rereads it on each iteration.
                    Log.d("Blinking", "Option: " + String.valueOf(mOption));

                    // Main Button
                    if (mOption == OPTION_0) {

                        Log.d("Blinking", "Status: " + String.valueOf(mMainStatus)
                                + " Blinking frequency: "
                                + blinkingFrequency + " isOnPhaseNext: " + isOnPhaseNext);

                        // Besides an exception, this loop ends only when mMainStatus turns off:
                        // from the power button, an extra mode opening, a missing torch in
                        // turnOnFlash, or onDestroy.
                        while (mMainStatus == POWER_ON) {

                            // Each pass flips isOnPhaseNext, so one full on/off cycle takes two
                            // sleeps.
                            if (blinkingFrequency != 0) {
                                if (isOnPhaseNext) {
                                    turnOnFlash();
                                    isOnPhaseNext = false;
                                } else {
                                    turnOffFlash();
                                    isOnPhaseNext = true;
                                }
                            }

                            // With step 0 this only waits blinkingFrequencyTime, the last time
                            // set, before checking the status again.
                            Thread.sleep(blinkingFrequencyTime);
                        }

                    } else {

                        // Ends at the next check once mStatus turns off, for example from the
                        // power button or back.
                        while (mStatus.equals(POWER_ON)) {
                            // Additional Buttons
                            if (mDisco == DISCO_2 || mDisco == DISCO_3) {
                                break;
                            }

                            switch (mOption) {
                                case 2:

                                    // Strobe switches screen and torch together, each phase
                                    // lasting strobeFrequencyTime, 20 to 900 ms from the strobe
                                    // dial.
                                    if (isOnPhaseNext) {
                                        isOnPhaseNext = false;
                                        flashScreen(Color.WHITE);

                                        turnOnFlash();
                                    } else {
                                        isOnPhaseNext = true;
                                        flashScreen(Color.BLACK);
                                        turnOffFlash();

                                    }
                                    Thread.sleep(strobeFrequencyTime);
                                    break;

                                // Police Horn
                                case 3:

                                    // Screen only, no torch: blue and red alternate every 100 ms.
                                    if (isOnPhaseNext) {
                                        isOnPhaseNext = false;

                                        flashScreen(COLOR_DEFAULT);

                                    } else {
                                        isOnPhaseNext = true;
                                        flashScreen(Color.RED);
                                    }

                                    Thread.sleep(policeFrequencyTime);
                                    break;

                                // Disco event
                                case 4:

                                    // Each pass shows four colours for 125 ms each, a 500 ms
                                    // cycle, after which the outer loop rechecks mStatus and
                                    // mDisco.
                                    switch (mDisco) {
                                        case 0:

                                            flashScreenAndSleep(Color.BLUE, 125);
                                            flashScreenAndSleep(Color.WHITE, 125);
                                            flashScreenAndSleep(Color.GREEN, 125);
                                            flashScreenAndSleep(Color.YELLOW, 125);
                                            break;

                                        case 1:

                                            flashScreenAndSleep(Color.parseColor("#FFC0CB"), 125);
                                            flashScreenAndSleep(Color.parseColor("#FFA500"), 125);
                                            flashScreenAndSleep(Color.parseColor("#EE82EE"), 125);
                                            flashScreenAndSleep(Color.RED, 125);
                                            break;
                                    }
                                    break;

                                // Color event
                                case 5:
                                    // mCurrentColor is read on each on phase, so a colour picked
                                    // while running shows on the next one; every phase lasts 500
                                    // ms.
                                    if (isOnPhaseNext) {
                                        isOnPhaseNext = false;
                                        flashScreen(mCurrentColor);
                                    } else {
                                        isOnPhaseNext = true;
                                        flashScreen(COLOR_OFF);

                                    }
                                    Thread.sleep(500);
                                    break;
                            }
                        }
                    }

                } catch (Exception e) {
                    // Also catches InterruptedException from the sleeps; the pass ends and a later
                    // submission can start a new one.
                    e.printStackTrace();
                }

            }
        };

        // The power button toggles whichever mode is open. In main mode it flips mMainStatus;
        // turning it off ends the worker loop after its current sleep.
        buttonPower.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.d("Power", mOption.toString());
                switch (mOption) {
                    case 0:
                        if (mMainStatus == POWER_OFF) {
                            mMainStatus = POWER_ON;
                            setBlinkingTimeAndTurnOn();

                        } else {
                            mMainStatus = POWER_OFF;
                            turnOffFlash();
                        }
                        break;

                    // Option 1 has no worker, so power just paints the chosen colour or blanks the
                    // screen.
                    case 1:
                        if (mStatus == POWER_OFF) {

                            mStatus = POWER_ON;
                            screenColor(mCurrentColor);

                        } else {
                            mStatus = POWER_OFF;

                            screenColor(COLOR_OFF);
                        }
                        break;

                    // Disco: turning on resumes the current dial position, a worker pattern for 0
                    // and 1 or a looping video for 2 and 3; any player is stopped first so the
                    // last one does not keep running.
                    case 4:
                        if (mStatus == POWER_OFF) {

                            mStatus = POWER_ON;
                            switch (mDisco) {
                                case 0:
                                    screenFlashlight.setVisibility(View.VISIBLE);
                                    stopAnimation();
                                    threadPoolExecutor.submit(threadFlashlight);
                                    break;
                                case 1:
                                    screenFlashlight.setVisibility(View.VISIBLE);
                                    stopAnimation();
                                    threadPoolExecutor.submit(threadFlashlight);
                                    break;
                                case 2:
                                    screenFlashlight.setVisibility(View.GONE);
                                    screenColor(COLOR_OFF);
                                    try {
                                        stopAnimation();
                                        startAnimation(R.raw.video_1, null);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 3:
                                    screenFlashlight.setVisibility(View.GONE);
                                    screenColor(COLOR_OFF);
                                    try {
                                        stopAnimation();
                                        startAnimation(R.raw.video_2, null);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }

                        } else {
                            // The worker pattern loop ends at its next mStatus check; the video is
                            // stopped and the screen shown black.
                            mStatus = POWER_OFF;
                            stopAnimation();
                            screenFlashlight.setVisibility(View.VISIBLE);
                            screenColor(COLOR_OFF);
                        }
                        break;

                    // Options 2, 3 and 5 are driven only by the worker; turning off also clears
                    // the torch strobe may have left on and blanks the screen.
                    default:
                        if (mStatus == POWER_OFF) {
                            mStatus = POWER_ON;
                            threadPoolExecutor.submit(threadFlashlight);
                        } else {
                            turnOffFlash();
                            mStatus = POWER_OFF;
                            screenColor(COLOR_OFF);
                        }
                        break;
                }

            }
        });

        buttonOption1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                disableMainLayoutAndSetExtra(OPTION_1);
            }
        });

        buttonColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each wheel change goes straight into mCurrentColor; pickColor puts the old value
                // back on Cancel.
                pickColor(mCurrentColor, new ColorPicker.OnColorChangedListener() {

                    @Override
                    public void onColorChanged(int color) {
                        mCurrentColor = color;

                    }
                });

            }
        });

        buttonOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableMainLayoutAndSetExtra(OPTION_2);
            }
        });

        // The strobe dial reacts only to moves, so a tap without movement leaves the speed
        // unchanged.
        buttonStrobeFrequency.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_MOVE:

                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        Float degrees = (float) getDegreesFromTouchEvent(v, x, y);

                        if (degrees < 0 && degrees >= -180) {
                            rotateScale(buttonStrobeFrequency, degrees);
                            // Maps the angle to the strobe half-period: -90 gives 450 ms (the
                            // default position and value), and -180 gives 900 ms. The long cast
                            // truncates before scaling, so -90.7 also gives 450. Angles just
                            // below 0 give the 20 ms of the right horizontal, not less.
                            strobeFrequencyTime = Math.max(20, (long) getDegreesFromTouchEvent(v, x, y) * -5);

                        } else if (degrees >= 0 && degrees < 90) {
                            rotateScale(buttonStrobeFrequency, 0);
                            strobeFrequencyTime = 20;

                        } else {
                            // Remaining angles, the lower-left quarter, pin the slowest 900 ms.
                            rotateScale(buttonStrobeFrequency, -180);
                            strobeFrequencyTime = 900;
                        }

                        break;
                    default:
                        break;

                }

                return true;
            }
        });

        buttonOption3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                disableMainLayoutAndSetExtra(OPTION_3);
            }
        });

        buttonOption4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                disableMainLayoutAndSetExtra(OPTION_4);
            }
        });

        // The disco dial chooses one of four bands on each move, snapping to 0, -60, -120 or -180.
        // Pattern bands submit a worker pass on every move event; passes queue behind a running
        // loop and each runs once more after it ends. Video bands set mDisco, which ends a running
        // pattern loop, and start the video only while the mode is on.
        buttonDisco.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_MOVE:

                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        Float degrees = (float) getDegreesFromTouchEvent(v, x, y);

                        if ((degrees < 0 && degrees >= -30) || (degrees >= 0 && degrees <= 90)) {
                            rotateScale(buttonDisco, 0);
                            mDisco = DISCO_0;
                            screenFlashlight.setVisibility(View.VISIBLE);
                            screenColor(COLOR_OFF);
                            threadPoolExecutor.submit(threadFlashlight);

                        } else if (degrees < -30 && degrees >= -90) {
                            mDisco = DISCO_1;
                            screenFlashlight.setVisibility(View.VISIBLE);
                            screenColor(COLOR_OFF);
                            rotateScale(buttonDisco, -60);
                            threadPoolExecutor.submit(threadFlashlight);

                        } else if (degrees < -90 && degrees >= -150) {

                            mDisco = DISCO_2;

                            if (mStatus == POWER_ON) {
                                screenFlashlight.setVisibility(View.GONE);
                                screenColor(COLOR_OFF);
                                try {
                                    stopAnimation();
                                    startAnimation(R.raw.video_1, null);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            rotateScale(buttonDisco, -120);

                        } else if ((degrees < -150 && degrees >= -180)
                                || (degrees > 90 && degrees <= 180)) {

                            mDisco = DISCO_3;

                            if (mStatus == POWER_ON) {
                                screenFlashlight.setVisibility(View.GONE);
                                screenColor(COLOR_OFF);
                                try {
                                    stopAnimation();
                                    startAnimation(R.raw.video_2, null);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            rotateScale(buttonDisco, -180);
                        }
                        break;
                    default:
                        break;

                }

                return true;
            }
        });

        buttonOption5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                disableMainLayoutAndSetExtra(OPTION_5);
            }
        });

        buttonPoliceHorn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // First press loads the horn sample and plays it once loading completes; the next
                // press pauses all streams and unloads the sample. setMainLayout and onPause use
                // the same pause call.
                if (!isHornSound) {
                    isHornSound = true;

                    mCurrentLoadedSound = soundPool.load(FlashlightActivity.this,
                            R.raw.horn_sound, 1);
                    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId,
                                                   int status) {
                            // Full volume on both channels, loop count -1 repeating until paused
                            // or unloaded, normal rate.
                            soundPool.play(sampleId, 1, 1, 1, -1, 1f);
                        }
                    });
                    buttonPoliceHorn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_sound_on));
                } else {
                    isHornSound = false;
                    soundPool.autoPause();
                    soundPool.unload(mCurrentLoadedSound);
                    buttonPoliceHorn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_sound_off));
                }

            }
        });

        enableAdmob(layoutBannerContainer);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Release the camera while paused, and null it so initializeCamera reopens it in onResume.
        // The lock keeps a worker pass from switching the torch on a camera being released.
        synchronized (this) {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }

        // The horn pauses while away; onResume resumes it only for option 3.
        if (mOption == OPTION_3) {
            soundPool.autoPause();
        }

        // Pairs with the registration at the end of onResume.
        unregisterReceiver(mBatteryInfoReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reopens the camera released in onPause.
        initializeCamera();
        // The reopened camera starts dark; a steady main light is lit again here, as blinking
        // is by its running loop.
        if (mMainStatus == POWER_ON && blinkingFrequency == 0) {
            turnOnFlash();
        }

        if (mOption == OPTION_3) {
            soundPool.autoResume();
        }

        // When isBannerOpen is set, resuming returns to main mode the same way back does from an
        // extra mode, then clears the flag.
        if (isBannerOpen) {

            mStatus = POWER_OFF;
            stopAnimation();
            screenFlashlight.setVisibility(View.VISIBLE);
            screenColor(COLOR_OFF);
            setMainLayout();

            isBannerOpen = false;
        }
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // right after registering.
        registerReceiver(mBatteryInfoReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    }

    /**
     * Ends the running loop so the worker thread stops with the executor, then frees the players.
     */
    @Override
    public void onDestroy() {
        mMainStatus = POWER_OFF;
        mStatus = POWER_OFF;
        // shutdown does not interrupt the running pass, so with both statuses off its loop ends
        // after at most its current sleep, and queued passes exit at once.
        threadPoolExecutor.shutdown();
        stopAnimation();
        soundPool.release();
        super.onDestroy();
    }

    /**
     * SurfaceHolder.Callback methods left empty; the video player is given the surface through
     * getHolder in startAnimation.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

}
