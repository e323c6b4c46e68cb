/*
 * Robolectric tests of scanning for lights, connecting and reconnecting them, the device list,
 * Bluetooth state changes and the back gestures and buttons. Each test launches the app through
 * AppTestSupport with the lights named in the system property "lights" as comma-separated NAME@MAC
 * entries. Tests change that property before the click, timeout or broadcast that should see the
 * new set. rows() reads the device RecyclerView as "name|mac|state|button" strings, so frame() has
 * to run after each change for the list to lay out again. assertTimeFrames() decodes the time
 * frames a light received.
 */
package com.tordadex.lightshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordadex.lightshow.activity.DeviceActivity;
import com.tordadex.lightshow.activity.InstructionActivity;
import com.tordadex.lightshow.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import data.BleDevice;

@RunWith(RobolectricTestRunner.class)
public class LightsTest {
    /**
     * Starts with a comma so it can be appended straight onto TWO_LIGHTS, giving a third light.
     */
    private static final String THIRD = ",BLEDOM-03@AA:BB:CC:DD:EE:03";

    /**
     * Starts DeviceActivity from the same intent MainActivity fired, after checking its target.
     * The frame afterwards gives the list children before rows() reads them.
     */
    private static DeviceActivity openDeviceList(MainActivity main) {
        main.findViewById(R.id.btn_device).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), next.getComponent().getClassName());
        DeviceActivity devices = AppTestSupport.start(Robolectric.buildActivity(DeviceActivity.class, next));
        frame();
        return devices;
    }

    /** Runs the main looper through a frame, so that lists lay out again. */
    private static void frame() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Each row of the device list as "name|mac|state|button". */
    private static List<String> rows(DeviceActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_device);
        List<String> rows = new ArrayList<>();
        // getChildCount counts only laid-out child views, so a row that is not laid out is missing
        // from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : new int[]{R.id.tv_name, R.id.tv_mac, R.id.tv_rssi, R.id.btn_connect}) {
                // The bar goes before every field but the first, because the builder is still
                // empty before the name.
                row.append(row.length() == 0 ? "" : "|").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private static android.view.View button(DeviceActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.rv_device);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches by prefix of the whole row string, so a name that is a prefix of another
            // picks whichever row comes first. An unlisted name fails the test.
            if (rows(activity).get(i).startsWith(name)) return list.getChildAt(i).findViewById(R.id.btn_connect);
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Each frame must be exactly nine space-separated hex bytes, "7E 07 83 hh mm ss dw FF EF":
     * eight characters of header, then hour, minute, second and weekday at bytes 3 to 6, and "FF
     * EF" from character 21. The sent time is rebuilt on today's date and must lie within 5 s of
     * now.
     */
    private static void assertTimeFrames(BleDevice light, int count) {
        List<String> frames = AppTestSupport.frames(light);
        assertEquals(light.getName(), count, frames.size());
        for (String frame : frames) {
            String[] b = frame.split(" ");
            assertEquals("7E 07 83", frame.substring(0, 8));
            assertEquals("FF EF", frame.substring(21));
            Calendar now = Calendar.getInstance();
            Calendar sent = (Calendar) now.clone();
            sent.set(Calendar.HOUR_OF_DAY, Integer.parseInt(b[3], 16));
            sent.set(Calendar.MINUTE, Integer.parseInt(b[4], 16));
            sent.set(Calendar.SECOND, Integer.parseInt(b[5], 16));
            assertTrue(frame, Math.abs(now.getTimeInMillis() - sent.getTimeInMillis()) < 5000);
            // Calendar numbers Sunday 1 to Saturday 7, so the weekday byte is expected as 0 for
            // Sunday through 6 for Saturday.
            assertEquals(now.get(Calendar.DAY_OF_WEEK) - 1, Integer.parseInt(b[6], 16));
        }
    }

    /**
     * Sends DOWN, MOVE and UP at 0, 20 and 40 ms, at y 300, moving x through the start, the
     * midpoint and the end. For example, swipe(main, 5, 300) touches x 5, 152.5 and 300.
     */
    private static void swipe(android.app.Activity activity, float fromX, float toX) {
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 2}}) {
            float x = fromX + (toX - fromX) * step[1] / 2;
            MotionEvent event = MotionEvent.obtain(0, step[1] * 20L, step[0], x, 300, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void startScansAndConnectsTheLightsAndSendsEachTheTime() {
        AppTestSupport.grantAll();
        AppTestSupport.launchApp(AppTestSupport.TWO_LIGHTS);
        List<BleDevice> lights = AppTestSupport.lights();
        assertEquals("BLEDOM-01", lights.get(0).getName());
        assertEquals("SL-RGB-02", lights.get(1).getName());
        // The first light hears the time when it connects and again when the second one does.
        assertTimeFrames(lights.get(0), 2);
        assertTimeFrames(lights.get(1), 1);
    }

    @Test
    public void deviceListShowsTheLightsAndRefreshScansAgain() {
        MainActivity main = AppTestSupport.launchConnected();
        DeviceActivity devices = openDeviceList(main);
        assertEquals(List.of("BLEDOM-01|AA:BB:CC:DD:EE:01|Connected|Disconnect",
                "SL-RGB-02|AA:BB:CC:DD:EE:02|Connected|Disconnect"), rows(devices));

        // A light whose name matches no filter is neither listed nor connected.
        System.setProperty("lights", AppTestSupport.TWO_LIGHTS + THIRD + ",Desk-4@AA:BB:CC:DD:EE:04");
        devices.findViewById(R.id.btn_update).performClick();
        frame();
        // Desk-4 is left out, so only BLEDOM-03 is added to the two connected lights.
        assertEquals(3, rows(devices).size());
        assertEquals("BLEDOM-03|AA:BB:CC:DD:EE:03|Connected|Disconnect", rows(devices).get(2));
        assertEquals(3, AppTestSupport.lights().size());
    }

    @Test
    public void listButtonsDisconnectAndConnectAndADroppedLightComesBack() {
        MainActivity main = AppTestSupport.launchConnected();
        DeviceActivity devices = openDeviceList(main);
        BleDevice first = AppTestSupport.lights().get(0);
        // lights() drops the disconnected light while its row stays listed as not connected.
        button(devices, "BLEDOM-01").performClick();
        frame();
        assertTrue(rows(devices).contains("BLEDOM-01|AA:BB:CC:DD:EE:01|Not connected|Connect"));
        assertEquals(1, AppTestSupport.lights().size());

        button(devices, "BLEDOM-01").performClick();
        frame();
        assertEquals(2, AppTestSupport.lights().size());
        assertTrue(rows(devices).contains("BLEDOM-01|AA:BB:CC:DD:EE:01|Connected|Disconnect"));
        // MainActivity sends the time to every connected light when one connects.
        assertTimeFrames(first, 1);

        // Clears the frames so the count below covers only what the dropped light gets on coming
        // back.
        AppTestSupport.clearFrames();
        BleDevice second = AppTestSupport.lights().get(1);
        // Disconnects outside the list's buttons. The light is expected to reconnect by itself and
        // receive the time once.
        MyApplication.getInstance().bleManager.disconnect(second);
        frame();
        assertTrue(AppTestSupport.lights().contains(second));
        assertTimeFrames(second, 1);
    }

    @Test
    public void aLightOutOfRangeStaysConnectingAndJoinsWhenBack() {
        MainActivity main = AppTestSupport.launchConnected();
        DeviceActivity devices = openDeviceList(main);
        button(devices, "SL-RGB-02").performClick();
        frame();
        // With only BLEDOM-01 left in range, the reconnect requested by the next click cannot find
        // SL-RGB-02.
        System.setProperty("lights", "BLEDOM-01@AA:BB:CC:DD:EE:01");
        button(devices, "SL-RGB-02").performClick();
        frame();
        String connecting = "SL-RGB-02|AA:BB:CC:DD:EE:02|Connecting…|Connect";
        assertTrue(rows(devices).contains(connecting));
        // The attempt fails at the 8 s connect timeout and MyApplication tries again.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertTrue(rows(devices).contains(connecting));
        assertEquals(1, AppTestSupport.lights().size());
        System.setProperty("lights", AppTestSupport.TWO_LIGHTS);
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertTrue(rows(devices).contains("SL-RGB-02|AA:BB:CC:DD:EE:02|Connected|Disconnect"));
    }

    @Test
    public void bluetoothOffShowsTipAndBluetoothOnScansAgain() {
        MainActivity main = AppTestSupport.launchConnected();
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        AppTestSupport.idle();
        assertEquals(main.getString(R.string.tip_open_ble), ShadowToast.getTextOfLatestToast());

        System.setProperty("lights", AppTestSupport.TWO_LIGHTS + THIRD);
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        AppTestSupport.idle();
        assertEquals(3, AppTestSupport.lights().size());
    }

    @Test
    public void withoutBluetoothPermissionsTheScanOnlyShowsTheMessage() {
        // No grantAll here, so the permission check stops the scan before any light connects.
        MainActivity main = AppTestSupport.launchApp(AppTestSupport.TWO_LIGHTS);
        assertEquals(main.getString(R.string.dialog_scan_message), ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestSupport.lights().isEmpty());
        assertTrue(MyApplication.getInstance().connectedDevices.isEmpty());
    }

    @Test
    public void backButtonsAndEdgeSwipesGoBack() {
        MainActivity main = AppTestSupport.launchConnected();
        // A swipe starting at x 200 is ignored, while one starting at x 5 finishes the screen. In
        // DeviceActivity, a 25-pixel swipe from the edge is also ignored.
        swipe(main, 200, 300);
        assertFalse("a swipe away from the edge does nothing", main.isFinishing());
        swipe(main, 5, 300);
        assertTrue(main.isFinishing());

        DeviceActivity devices = openDeviceList(main);
        swipe(devices, 5, 30);
        assertFalse("a short swipe does nothing", devices.isFinishing());
        swipe(devices, 5, 300);
        assertTrue(devices.isFinishing());
        DeviceActivity again = openDeviceList(main);
        again.findViewById(R.id.btn_back).performClick();
        assertTrue(again.isFinishing());

        InstructionActivity instructions = AppTestSupport.start(Robolectric.buildActivity(InstructionActivity.class));
        instructions.findViewById(R.id.btn_back).performClick();
        assertTrue(instructions.isFinishing());
    }
}
