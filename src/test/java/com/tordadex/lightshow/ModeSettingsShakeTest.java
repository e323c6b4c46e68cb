/*
 * Tests of the mode tab's effect wheel and bars, the settings popup and its three screens, and
 * shake handling. PhoneWithAccelerometer adds an accelerometer so one exists when
 * MyApplication.onCreate runs. shake() feeds sensor events through Robolectric's shadows with
 * timestamps from a shared nanosecond clock that moves forward a second per shake. Vibration is
 * read from ShadowVibrator, and settle() advances the main looper a second so pending work runs.
 */
package com.tordadex.lightshow;

import static com.tordadex.lightshow.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.tordadex.lightshow.activity.AboutActivity;
import com.tordadex.lightshow.activity.InstructionActivity;
import com.tordadex.lightshow.activity.MainActivity;
import com.tordadex.lightshow.activity.ShakeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVibrator;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = ModeSettingsShakeTest.PhoneWithAccelerometer.class)
public class ModeSettingsShakeTest {
    /** The app on a phone that has an accelerometer (Robolectric's has none). */
    public static class PhoneWithAccelerometer extends MyApplication {
        @Override
        public void onCreate() {
            // The sensor is added before super.onCreate, so the app's setup already sees it.
            addAccelerometer();
            super.onCreate();
        }
    }

    static SensorManager sensors() {
        return RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    }

    static void addAccelerometer() {
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    static ShadowVibrator vibrator() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
    }

    long nanos = 1_000_000_000L;

    /** Six strong samples over 0.3 s, then a calm second. */
    void shake() {
        // Six samples at nanos + 0, 60, …, 300 ms, each of magnitude √(18² + 9² + 9.8²) ≈ 22.4
        // m/s², more than twice gravity.
        for (int i = 0; i < 6; i++) {
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[]{18, 9, 9.8f}).setTimestamp(nanos + i * 60_000_000L).build());
        }
        nanos += 1_000_000_000L;
    }

    /** Shakes until one vibrates: MyApplication's timer must clear `vibrating` first (every 2 s). */
    void shakeUntilItVibrates() throws InterruptedException {
        // Wall-clock loop: the sleep lets real time pass between shakes, and the test fails after
        // 10 s without a vibration.
        for (long end = System.currentTimeMillis() + 10_000; !vibrator().isVibrating(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            shake();
        }
    }

    static void settle() {
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Action codes are MotionEvent's: 0 DOWN, 2 MOVE, 1 UP, with two moves so the view sees
        // motion before release.
        touch(view, 0, fromX, fromY);
        touch(view, 2, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, 2, toX, toY);
        touch(view, 1, toX, toY);
    }

    @Test
    public void modeWheelDragSelectsEffectsCyclicallyAndBarsShowTheirValues() {
        MainActivity main = launchConnected();
        View tab = openTab(main, R.id.modeFragment).requireView();
        WheelView wheel = tab.findViewById(R.id.wheelview);
        assertEquals(28, wheel.getAdapter().getItemsCount());
        for (int i = 0; i < 28; i++) {
            int id = main.getResources().getIdentifier("mode" + (i + 1), "string", main.getPackageName());
            assertEquals(main.getString(id), wheel.getAdapter().getItem(i));
        }
        // The wheel is taken to show seven rows. Dragging up three rows from item 0 selects 3.
        // Dragging down five from there goes to -2, which wraps to 26 of 28.
        float item = wheel.getHeight() / 7f, x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        drag(wheel, x, y, x, y - 3 * item);
        assertEquals(3, wheel.getCurrentItem());
        drag(wheel, x, y, x, y + 5 * item);
        assertEquals(26, wheel.getCurrentItem());
        int[] bars = {R.id.sb_brightness, R.id.speed_seekbar}, labels = {R.id.liangdu_text, R.id.speed_text};
        String[] names = {main.getString(R.string.liangdu), main.getString(R.string.speed)};
        for (int i = 0; i < 2; i++) {
            SeekBar bar = tab.findViewById(bars[i]);
            TextView label = tab.findViewById(labels[i]);
            // span is the track between the paddings, so touching at a fraction f of it gives a
            // label value of f × 100. The label follows the finger during the drag, showing 40,
            // and shows 25 at release.
            float left = bar.getPaddingLeft(), span = bar.getWidth() - left - bar.getPaddingRight();
            touch(bar, 0, left + span * 0.8f, 5);
            touch(bar, 2, left + span * 0.4f, 5);
            assertEquals(names[i] + ":40", label.getText().toString());
            touch(bar, 2, left + span * 0.25f, 5);
            touch(bar, 1, left + span * 0.25f, 5);
            assertEquals(names[i] + ":25", label.getText().toString());
        }
        settle();
        assertEveryLightGot();
    }

    ListView openSettings(MainActivity main) {
        main.findViewById(R.id.btn_setting).performClick();
        idle();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String[] titles = {main.getString(R.string.about), main.getString(R.string.line_order), main.getString(R.string.Instructions)};
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) assertEquals(titles[i], list.getAdapter().getItem(i).toString());
        return list;
    }

    <T extends Activity> T pick(MainActivity main, int item, Class<T> screen) {
        // Clicks the settings row, checks the started intent's target and builds that screen from
        // the same intent.
        ListView list = openSettings(main);
        list.performItemClick(list.getChildAt(item), item, item);
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void aboutShowsVersionAndBackCloses() {
        AboutActivity about = pick(launchConnected(), 0, AboutActivity.class);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.btn_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void instructionsShowTheEnglishDocumentAndBackCloses() {
        InstructionActivity screen = pick(launchConnected(), 2, InstructionActivity.class);
        String shown = ((TextView) screen.findViewById(R.id.pdfView)).getText().toString();
        // Here pdfView is a TextView, and its text begins with the document's file name and page
        // count.
        assertTrue(shown, shown.startsWith("Document: Instructions_en.pdf\nPages: 1\n"));
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lineOrderDialogListsSixEntriesOkAndCancelClose() {
        MainActivity main = launchConnected();
        // The same flow runs twice, once closing with OK and once with Cancel.
        for (int button : new int[]{R.id.btn_yes, R.id.btn_cancel}) {
            ListView list = openSettings(main);
            list.performItemClick(list.getChildAt(1), 1, 1);
            idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            WheelView wheel = dialog.findViewById(R.id.wv);
            assertEquals(6, wheel.getAdapter().getItemsCount());
            for (int i = 0; i < 6; i++) assertEquals(i == 0 ? "RGB" : "", wheel.getAdapter().getItem(i));
            float item = wheel.getHeight() / 7f, x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
            // Nine rows up on a six-entry wheel stops at the last index, 5, rather than wrapping
            // to 3 as a cyclic wheel would.
            drag(wheel, x, y, x, y - 9 * item);
            assertEquals(5, wheel.getCurrentItem());
            dialog.findViewById(button).performClick();
            idle();
            assertFalse(dialog.isShowing());
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEveryLightGot();
    }

    @Test
    public void shakeVibratesCyclesPatternsAndIsIgnoredWhileVibrating() throws InterruptedException {
        launchConnected();
        MyApplication app = MyApplication.getInstance();
        shake();
        assertTrue(vibrator().isVibrating());
        // The pattern waits 100 ms and vibrates 400 ms. A repeat of -1 means Android plays it
        // once.
        assertArrayEquals(new long[]{100, 400}, vibrator().getPattern());
        assertEquals(-1, vibrator().getRepeat());
        settle();
        assertFalse(vibrator().isVibrating());
        shakeUntilItVibrates();
        settle();
        // This shake comes while the vibrating flag is still set, so it is ignored.
        shake();
        assertFalse(vibrator().isVibrating());
        // powerOn is false here, and the next shake that vibrates sets it back to true.
        assertFalse(app.powerOn);
        shakeUntilItVibrates();
        assertTrue(app.powerOn);
        settle();
        assertEveryLightGot();
    }

    @Test
    @Config(application = MyApplication.class)
    public void shakeOnShakeScreenVibratesOnlyWhileItIsShown() {
        // This test runs under plain MyApplication, so it adds the accelerometer itself before
        // ShakeActivity is built.
        addAccelerometer();
        ActivityController<ShakeActivity> screen = Robolectric.buildActivity(ShakeActivity.class).setup();
        shake();
        assertTrue(vibrator().isVibrating());
        assertArrayEquals(new long[]{100, 400}, vibrator().getPattern());
        settle();
        // Once the screen is paused, a shake no longer vibrates.
        screen.pause();
        shake();
        assertFalse(vibrator().isVibrating());
    }
}
