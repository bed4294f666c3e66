/*
 * Runs FlashlightActivity under Robolectric and checks each of its modes against the device
 * services it drives. Two registered shadows replace the camera and the sound pool and record what
 * the activity does to them; toasts, dialogs and the media player are read through the framework's
 * own shadows. Each test first calls open, which sets the torch flag before setup, so the camera
 * opened during setup already has or lacks the torch mode. Taps and dial touches go through click
 * and touch, and each is followed by running the main looper, so posted work lands before an
 * assertion. Changes made on the activity's worker thread are awaited with waitFor, which polls
 * the screen colour or flash mode.
 */
package com.jalbeza.app.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbeza.app.flashlight.activities.FlashlightActivity;
import com.larswerkman.holocolorpicker.ColorPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Config applies both shadows to every test in the class, so each Camera.open and the recorded
 * SoundPool calls pass through them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FlashlightActivityTest.TorchCamera.class, FlashlightActivityTest.RecordingSoundPool.class})
public class FlashlightActivityTest {

    /** The device's camera, with a torch where a test gives it one; keeps the camera opened last. */
    @Implements(Camera.class)
    public static class TorchCamera extends ShadowCamera {
        /**
         * Static, so it outlives a test: noTorch resets it, and it must be set before the activity
         * opens its camera, because open reads it only at that moment.
         */
        static boolean hasTorch;
        /**
         * The camera opened last, which flashMode reads; after a pause and resume it points at the
         * new camera, as the pause test checks with assertNotSame.
         */
        static Camera opened;

        @Implementation
        protected static Camera open() {
            // ShadowCamera.open(0) still yields a real shadowed camera, so the replacement only
            // adds the torch flag.
            opened = ShadowCamera.open(0);
            if (hasTorch) {
                // With "torch" listed the flash counts as available; the tests that open with no
                // torch expect the "Flash is unavailable!" toast instead.
                shadowOf(opened.getParameters()).setSupportedFlashModes("off", "torch");
            }
            return opened;
        }

        /** Releasing the camera switches its torch off, as a device does. */
        @Implementation
        protected void release() {
            // Because flashMode keeps reading the last opened camera even after release, switching
            // the mode off here makes a released camera read "off" rather than its last mode.
            Camera.Parameters parameters = getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            setParameters(parameters);
            // The base release marks the camera released, which the pause test reads through
            // isReleased.
            super.release();
        }
    }

    /** The device's sound pool, recording the calls that Robolectric's leaves out. */
    @Implements(SoundPool.class)
    public static class RecordingSoundPool extends ShadowSoundPool {
        /**
         * The order of calls, cleared before each test; tests compare whole lists, so any extra or
         * reordered call in the activity fails them.
         */
        static final List<String> calls = new ArrayList<>();
        /**
         * Never cleared; the destroy test only checks that its own pool is present, so entries
         * from earlier tests do no harm.
         */
        static final List<SoundPool> released = new ArrayList<>();

        /**
         * The real pool behind this shadow, kept so that release can record which instance was
         * released.
         */
        @RealObject
        SoundPool pool;

        @Implementation
        protected boolean unload(int soundId) {
            calls.add("unload");
            return true;
        }

        @Implementation
        protected void autoPause() {
            calls.add("autoPause");
        }

        @Implementation
        protected void autoResume() {
            calls.add("autoResume");
        }

        /**
         * Records the pool without calling the base release.
         */
        @Implementation
        protected void release() {
            released.add(pool);
        }
    }

    // Both are set by open, which every test calls first.
    private ActivityController<FlashlightActivity> controller;
    private FlashlightActivity activity;

    // Runs before each test, because the static torch flag and call list would otherwise carry
    // over from the previous test.
    @Before
    public void noTorch() {
        TorchCamera.hasTorch = false;
        RecordingSoundPool.calls.clear();
    }

    // setup runs create, start and resume; the idle after it runs whatever those steps posted to
    // the main looper.
    private void open(boolean torch) {
        TorchCamera.hasTorch = torch;
        controller = Robolectric.buildActivity(FlashlightActivity.class).setup();
        activity = controller.get();
        idle();
    }

    // Runs the tasks that are due now without moving the looper's clock, so delayed posts stay
    // pending.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Idling after the click lets handlers the click posted run before the caller asserts.
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    // The generic return lets call sites assign the result to an ImageView or TextView without a
    // cast.
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    // No background counts as transparent; the cast means a background that is not a ColorDrawable
    // throws ClassCastException.
    private int screenColor() {
        ColorDrawable background = (ColorDrawable) view(R.id.screenFlashlight).getBackground();
        return background == null ? Color.TRANSPARENT : background.getColor();
    }

    private static String flashMode() {
        return TorchCamera.opened.getParameters().getFlashMode();
    }

    // Reads a private field by name through reflection, so a renamed field in the activity breaks
    // these tests only at run time.
    private Object field(String name) {
        return ReflectionHelpers.getField(activity, name);
    }

    /** Waits for the worker thread, running the main looper, until the condition holds. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock, because the worker runs on a real thread, unlike the
        // looper's own clock.
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            // Idling on each pass applies what the worker posted to the main thread before the
            // condition is checked.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(2);
        }
        fail("never saw " + what);
    }

    // The colours are awaited one after another, so the list checks their order: BLACK, WHITE,
    // BLACK needs black, then white, then black again. Two equal colours in a row would pass at
    // once.
    private void waitForColors(int... colors) throws InterruptedException {
        for (int color : colors) {
            waitFor(Integer.toHexString(color), () -> screenColor() == color);
        }
    }

    // Same as waitForColors but for flash modes, so OFF then TORCH requires the torch to come back
    // on after being off.
    private static void waitForFlash(String... modes) throws InterruptedException {
        for (String mode : modes) {
            waitFor("flash mode " + mode, () -> mode.equals(flashMode()));
        }
    }

    /** A touch on a dial at the angle that the app computes (0 right of centre, -90 straight above). */
    private static void touch(View dial, int action, double degrees) {
        // The angle is negated because screen y grows downward. For -90: radians is π/2, cos 0 and
        // sin 1, so x = width/2 and y = height/2 - 1000, straight above. For 0: x = width/2 +
        // 1000, y = height/2. The radius of 1000 lies far outside the view, and only the angle
        // matters.
        double radians = Math.toRadians(-degrees);
        float x = (float) (dial.getWidth() / 2 + 1000 * Math.cos(radians));
        float y = (float) (dial.getHeight() / 2 - 1000 * Math.sin(radians));
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        dial.dispatchTouchEvent(event);
        // Returns the obtained event to the pool once it has been dispatched.
        event.recycle();
    }

    // For a rotation by θ with a positive scale s, MSCALE_X is s·cosθ and MSKEW_Y is s·sinθ, so
    // atan2 recovers θ. IEEEremainder folds the difference into ±180, so a measured 180 matches an
    // expected -180 (remainder of 360 is 0).
    private static void assertRotation(int degrees, ImageView dial) {
        float[] values = new float[9];
        dial.getImageMatrix().getValues(values);
        double rotation = Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
        assertEquals(0, Math.IEEEremainder(rotation - degrees, 360), 0.01);
    }

    // Returns the picker inside the dialog that the colour button opened, found through the latest
    // alert dialog.
    private ColorPicker openPicker() {
        click(R.id.buttonColor);
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.colorPicker);
    }

    // Sets the picker's centre colour, then presses OK or Cancel; either one is expected to
    // dismiss the dialog.
    private void pickAndPress(int color, int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((ColorPicker) dialog.findViewById(R.id.colorPicker)).setNewCenterColor(color);
        dialog.findViewById(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    // The resource id the horn's background was inflated from, which tells the sound-on drawable
    // from the sound-off one.
    private int hornBackground() {
        return shadowOf(view(R.id.buttonPoliceHorn).getBackground()).getCreatedFromResId();
    }

    @Test
    public void torchIsOnWhenTheScreenOpensAndPowerTogglesIt() {
        open(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        click(R.id.buttonPower);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        click(R.id.buttonPower);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        // A pause followed by a resume must bring the torch back as it was.
        controller.pause().resume();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        click(R.id.buttonPower);
    }

    @Test
    public void withoutATorchTheScreenSaysSo() throws InterruptedException {
        open(false);
        assertEquals("Flash is unavailable!", ShadowToast.getTextOfLatestToast());
        click(R.id.buttonPower);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode()));

        // The strobe's worker asks for the torch too: it says so and goes on strobing the screen.
        click(R.id.buttonOption2);
        waitForColors(Color.BLACK, Color.WHITE, Color.BLACK);
        assertEquals(3, ShadowToast.shownToastCount());
        click(R.id.buttonPower);
    }

    @Test
    public void mainDialSnapsToItsStepsAndSetsTheHalfPeriod() {
        open(false);
        ImageView dial = view(R.id.buttonMainScale);
        // Rows run in order against one activity, so each row sees the state left by the row
        // before. Steps lie 30° apart and snap at 15° past a step (-14.5 gives 0, -15.5 gives
        // -30). Releases below the dial snap to the nearer end (45 gives 0, 135 gives -180). At
        // frequency 0 the half-period keeps its previous value: 1000 after the -135.5 row and 166
        // after the 45 row.
        double[][] releases = {
                // degrees, step, frequency, half-period
                {-100, -90, 3, 500}, {-14.5, 0, 6, 166}, {-15.5, -30, 5, 250}, {-44.5, -30, 5, 250},
                {-45.5, -60, 4, 333}, {-75.5, -90, 3, 500}, {-105.5, -120, 2, 750}, {-135.5, -150, 1, 1000},
                {-165.5, -180, 0, 1000}, {45, 0, 6, 166}, {135, -180, 0, 166}};
        for (double[] release : releases) {
            touch(dial, MotionEvent.ACTION_UP, release[0]);
            assertRotation((int) release[1], dial);
            assertEquals("at " + release[0], (int) release[2], field("blinkingFrequency"));
            assertEquals("at " + release[0], (long) release[3], field("blinkingFrequencyTime"));
        }
    }

    @Test
    public void blinkingFrequencyBlinksTheTorch() throws InterruptedException {
        open(true);
        touch(view(R.id.buttonMainScale), MotionEvent.ACTION_UP, 0);
        waitForFlash(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        click(R.id.buttonPower);
    }

    @Test
    public void batteryShowsTheLevel() {
        // Sent before open, so the sticky broadcast reaches the activity's receiver as soon as the
        // receiver registers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        open(false);
        assertEquals("57%", ((TextView) view(R.id.textViewBatteryStatus)).getText().toString());
    }

    @Test
    public void screenLightPaintsThePickedColour() {
        open(false);
        click(R.id.buttonOption1);
        assertEquals(View.VISIBLE, view(R.id.screenFlashlight).getVisibility());
        assertEquals(Color.BLUE, screenColor());

        assertEquals(Color.BLUE, openPicker().getColor());
        pickAndPress(Color.RED, R.id.buttonOk);
        assertEquals(Color.RED, screenColor());
        openPicker();
        pickAndPress(Color.GREEN, R.id.buttonCancel);
        assertEquals(Color.RED, screenColor());

        click(R.id.buttonPower);
        assertEquals(Color.BLACK, screenColor());
        click(R.id.buttonPower);
        assertEquals(Color.RED, screenColor());
    }

    @Test
    public void strobeAlternatesScreenAndTorchAtTheDialsHalfPeriod() throws InterruptedException {
        open(true);
        click(R.id.buttonPower);
        click(R.id.buttonOption2);
        ImageView dial = view(R.id.buttonStrobeFrequency);
        assertEquals(View.VISIBLE, view(R.id.layoutStrobeScale).getVisibility());
        assertRotation(-90, dial);
        touch(dial, MotionEvent.ACTION_MOVE, -90);
        // A move at -90 gives 450 ms, at 135 the dial clamps to -180 with 900 ms, at 10 it clamps
        // to 0 with 20 ms, and -3 still yields 20 ms.
        assertEquals(450L, field("strobeFrequencyTime"));
        touch(dial, MotionEvent.ACTION_MOVE, 135);
        assertEquals(900L, field("strobeFrequencyTime"));
        assertRotation(-180, dial);
        touch(dial, MotionEvent.ACTION_MOVE, 10);
        assertEquals(20L, field("strobeFrequencyTime"));
        assertRotation(0, dial);
        touch(dial, MotionEvent.ACTION_MOVE, -3);
        assertEquals(20L, field("strobeFrequencyTime"));

        waitForColors(Color.WHITE, Color.BLACK);
        waitForFlash(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF);
        // Power goes off while the loop sleeps its longest half-period.
        touch(dial, MotionEvent.ACTION_MOVE, 135);
        // Waiting for the torch first means power is pressed mid-cycle; the asserts right after it
        // need no waiting, even though the loop is in a 900 ms half-period.
        waitForFlash(Camera.Parameters.FLASH_MODE_TORCH);
        click(R.id.buttonPower);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertEquals(Color.BLACK, screenColor());

        // Back in the torch's phase returns to the main mode, whose light was off.
        click(R.id.buttonPower);
        waitForFlash(Camera.Parameters.FLASH_MODE_TORCH);
        activity.onBackPressed();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
    }

    @Test
    public void policeAlternatesBlueAndRedAndTheHornLoops() throws InterruptedException {
        open(false);
        click(R.id.buttonOption3);
        waitForColors(Color.BLUE, Color.RED, Color.BLUE);

        SoundPool soundPool = (SoundPool) field("soundPool");
        click(R.id.buttonPoliceHorn);
        // The horn is checked as played only after this simulated load completion; loop -1 means
        // SoundPool repeats it without end.
        shadowOf(soundPool).notifyResourceLoaded(R.raw.horn_sound, true);
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.horn_sound));
        assertEquals(-1, shadowOf(soundPool).getResourcePlaybacks(R.raw.horn_sound).get(0).loop);
        assertEquals(R.drawable.button_sound_on, hornBackground());
        click(R.id.buttonPoliceHorn);
        // Turning the horn off is expected to pause and then unload, and the background switches
        // to the sound-off drawable.
        assertEquals(List.of("autoPause", "unload"), RecordingSoundPool.calls);
        assertEquals(R.drawable.button_sound_off, hornBackground());

        click(R.id.buttonPoliceHorn);
        // With the horn playing again, Back is expected to stop it the same way, adding a second
        // pause and unload.
        activity.onBackPressed();
        assertEquals(List.of("autoPause", "unload", "autoPause", "unload"), RecordingSoundPool.calls);
        assertEquals(R.drawable.button_sound_off, hornBackground());
    }

    @Test
    public void discoCyclesColoursAndItsDialPlaysTheVideo() throws Exception {
        open(false);
        click(R.id.buttonOption4);
        waitForColors(Color.BLUE, Color.WHITE, Color.GREEN, Color.YELLOW);

        // Maps each file descriptor to "offset N", so the raw video resource's data source can be
        // recognised by the start offset that openRawResourceFd reports.
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
        long video = activity.getResources().openRawResourceFd(R.raw.video_1).getStartOffset();
        DataSource video1 = DataSource.toDataSource("offset " + video);
        // Registers a duration of 1000 ms and no preparation delay, so the shadow player can
        // prepare and play this source.
        ShadowMediaPlayer.addMediaInfo(video1, new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A move at -120 on the disco dial is expected to hide the screen light and play the video
        // in a loop.
        touch(view(R.id.buttonDisco), MotionEvent.ACTION_MOVE, -120);
        idle();
        assertEquals(View.GONE, view(R.id.screenFlashlight).getVisibility());
        MediaPlayer player = (MediaPlayer) field("mediaPlayer");
        assertEquals(video1, shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        click(R.id.buttonPower);
        // END is the state after release, so power is expected to release the player and show the
        // screen light again.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(View.VISIBLE, view(R.id.screenFlashlight).getVisibility());
    }

    @Test
    public void colourBlinkAlternatesThePickedColourAndBlack() throws InterruptedException {
        open(false);
        // Colour blink uses the colour picked in the dialog and alternates it with black.
        click(R.id.buttonOption5);
        openPicker();
        pickAndPress(Color.GREEN, R.id.buttonOk);
        waitForColors(Color.BLACK, Color.GREEN, Color.BLACK);
        click(R.id.buttonPower);
    }

    @Test
    public void backReturnsToTheMainModeWithItsTorchStateThenCloses() {
        open(true);
        click(R.id.buttonPower);
        click(R.id.buttonOption1);
        activity.onBackPressed();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());

        click(R.id.buttonPower);
        click(R.id.buttonOption1);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        activity.onBackPressed();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        assertEquals(View.VISIBLE, view(R.id.layoutButtonBottom).getVisibility());
        assertEquals(View.GONE, view(R.id.screenFlashlight).getVisibility());
        assertFalse(activity.isFinishing());

        click(R.id.buttonPower);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyEndsTheWorkerAndReleasesTheSounds() throws InterruptedException {
        open(true);
        // The release at 0 starts the worker blinking, so destroy has a running task to end.
        touch(view(R.id.buttonMainScale), MotionEvent.ACTION_UP, 0);
        controller.pause().stop().destroy();
        ThreadPoolExecutor worker = (ThreadPoolExecutor) field("threadPoolExecutor");
        // The executor counts as terminated only once its running task has returned, which waitFor
        // polls on the wall clock.
        waitFor("the worker ending", worker::isTerminated);
        assertTrue(RecordingSoundPool.released.contains(field("soundPool")));
    }

    @Test
    public void pauseReleasesCameraHornAndBatteryAndResumeRestartsThem() {
        open(true);
        click(R.id.buttonOption3);
        click(R.id.buttonPoliceHorn);
        Camera camera = TorchCamera.opened;
        TextView battery = view(R.id.textViewBatteryStatus);

        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(List.of("autoPause"), RecordingSoundPool.calls);
        // The level sent while paused must not reach the text; on resume the sticky broadcast
        // delivers 20% at once.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 20));
        idle();
        assertFalse("20%".equals(battery.getText().toString()));

        controller.resume();
        idle();
        assertNotSame(camera, TorchCamera.opened);
        assertFalse(shadowOf(TorchCamera.opened).isReleased());
        assertEquals(List.of("autoPause", "autoResume"), RecordingSoundPool.calls);
        assertEquals("20%", battery.getText().toString());

        activity.onBackPressed();
        assertEquals(View.VISIBLE, view(R.id.layoutButtonBottom).getVisibility());
        click(R.id.buttonPower);
    }
}
