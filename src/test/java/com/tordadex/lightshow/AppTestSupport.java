package com.tordadex.lightshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.tordadex.lightshow.activity.LaunchActivity;
import com.tordadex.lightshow.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.audio.ColorMap;
import data.BleDevice;

/** Starts the app as a user does and reads what the stand-in lights received. */
public final class AppTestSupport {
    public static final String TWO_LIGHTS = "BLEDOM-01@AA:BB:CC:DD:EE:01,SL-RGB-02@AA:BB:CC:DD:EE:02";

    private static final List<Activity> launched = new ArrayList<>();
    /** The controller of the MainActivity that launchApp started last. */
    public static ActivityController<MainActivity> mainController;

    private AppTestSupport() {
    }

    /** The permissions a user grants in the app's settings (the app asks for the audio ones). */
    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** From the manifest's launch intent through LaunchActivity to MainActivity, lights in range. */
    public static MainActivity launchApp(String lights) {
        // Activities of earlier tests would still hear this app's events.
        for (Activity old : launched) {
            if (EventBus.getDefault().isRegistered(old)) EventBus.getDefault().unregister(old);
        }
        launched.clear();
        System.setProperty("lights", lights);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        LaunchActivity launcher = start(Robolectric.buildActivity(LaunchActivity.class, launch));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        mainController = Robolectric.buildActivity(MainActivity.class, next);
        MainActivity main = start(mainController);
        idle();
        return main;
    }

    /** Starts an activity that the next launch closes. */
    public static <T extends Activity> T start(ActivityController<T> controller) {
        launched.add(controller.get());
        return controller.setup().visible().get();
    }

    public static MainActivity launchConnected() {
        grantAll();
        MainActivity main = launchApp(TWO_LIGHTS);
        assertEquals(2, lights().size());
        clearFrames();
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment currentFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static Fragment openTab(MainActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        idle();
        return currentFragment(main);
    }

    public static List<BleDevice> lights() {
        return MyApplication.getInstance().bleManager.getConnectedDevices();
    }

    public static void clearFrames() {
        for (BleDevice light : lights()) light.getFrames().clear();
    }

    /** The frames a light received, as hex strings. */
    public static List<String> frames(BleDevice light) {
        List<String> hex = new ArrayList<>();
        for (byte[] frame : light.getFrames()) hex.add(BleDevice.toHex(frame));
        return hex;
    }

    /** Asserts that every connected light received exactly these frames since the last clear. */
    public static void assertEveryLightGot(String... expected) {
        for (BleDevice light : lights()) assertEquals(light.getName(), List.of(expected), frames(light));
    }

    public static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the bar's thumb to a fraction of its track and releases it; returns the progress under the finger. */
    public static int drag(SeekBar bar, float fraction) {
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        int x = bar.getPaddingLeft() + Math.round(fraction * track);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            touch(bar, action, x, bar.getHeight() / 2f);
        return Math.round((x - bar.getPaddingLeft()) / (float) track * bar.getMax());
    }

    /** Without the audio permissions a tab asks for them, its dialog opens the settings page; cancel closes it. */
    public static void assertAsksForAudioPermissions(int tabId) {
        MainActivity main = launchApp("");
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            openTab(main, tabId);
            assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO},
                    shadowOf(main).getLastRequestedPermission().requestedPermissions);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(main.getString(R.string.dialog_mic_title), shadowOf(dialog).getTitle().toString());
            assertEquals(main.getString(R.string.dialog_mic_message), shadowOf(dialog).getMessage().toString());
            shadowOf(main).clearNextStartedActivities();
            dialog.getButton(button).performClick();
            idle();
            assertFalse(dialog.isShowing());
            Intent settings = shadowOf(main).getNextStartedActivity();
            if (button == DialogInterface.BUTTON_NEGATIVE) assertNull(settings);
            else {
                assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
                assertEquals(Uri.parse("package:" + main.getPackageName()), settings.getData());
                openTab(main, R.id.colorFragment);
            }
        }
    }

    /** The colour frame of a palette entry at a loudness level, as the light shows compute it; null when a channel is 0. */
    public static String paletteFrame(float level, int index) {
        int c = ColorMap.colors[index % 140], rgb = ColorMap.colorFor(level, Color.red(c), Color.green(c), Color.blue(c));
        int r = Color.red(rgb), g = Color.green(rgb), b = Color.blue(rgb);
        return r * g * b == 0 ? null : String.format("7E 07 05 03 %02X %02X %02X 00 EF", r, g, b);
    }

    /** Waits (at most 10 s) for a background thread's effect, running the main looper's due tasks meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }
}
