package com.tordadex.lightshow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.tordadex.lightshow.activity.LaunchActivity;
import com.tordadex.lightshow.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import data.BleDevice;

/** Starts the app as a user does and reads what the stand-in lights received. */
public final class AppTestSupport {
    public static final String TWO_LIGHTS = "BLEDOM-01@AA:BB:CC:DD:EE:01,SL-RGB-02@AA:BB:CC:DD:EE:02";

    private static final List<Activity> launched = new ArrayList<>();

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
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class, next));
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
}
