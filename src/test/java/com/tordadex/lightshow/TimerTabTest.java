/*
 * Robolectric tests for the timer tab of MainActivity. Each test starts from
 * AppTestSupport.launchConnected with the timer tab open, keeps the first frame the first light
 * received, then clears the recorded frames so that later assertions see only frames the test
 * itself provokes. Helpers read view text and weekday backgrounds, and pickTime opens a row's time
 * picker and drags its hour and minute wheels with simulated touches. The tests compare what the
 * tab shows with the hex frames that every light received, and those recorded frames add up over a
 * test.
 */
package com.tordadex.lightshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.kyleduo.switchbutton.SwitchButton;
import com.tordadex.lightshow.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimerTabTest {
    /**
     * Two rows of seven weekday buttons: btw1x for the on timer and btw2x for the off timer, as
     * the frames in the weekday test show.
     */
    private static final int[] WEEK_BUTTONS = {R.id.btw11, R.id.btw12, R.id.btw13, R.id.btw14, R.id.btw15, R.id.btw16,
            R.id.btw17, R.id.btw21, R.id.btw22, R.id.btw23, R.id.btw24, R.id.btw25, R.id.btw26, R.id.btw27};
    private MainActivity main;
    /** The time frame the tab sent, which the light then answers with. */
    private String[] timeFrame;

    @Before
    public void openTimerTab() {
        main = AppTestSupport.launchConnected();
        AppTestSupport.openTab(main, R.id.timerFragment);
        // Splitting the frame on spaces gives one hex byte per cell, so cells 3 and 4 hold the
        // hour and the minute.
        timeFrame = AppTestSupport.frames(AppTestSupport.lights().get(0)).get(0).split(" ");
        AppTestSupport.clearFrames();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int weekColor(int id) {
        // The cast fails with ClassCastException if the container's background is anything other
        // than a plain ColorDrawable.
        return ((ColorDrawable) main.findViewById(id).findViewById(R.id.container).getBackground()).getColor();
    }

    /** Drags a wheel by a number of rows: positive moves to later items. */
    private static void drag(WheelView wheel, int rows) {
        // This must equal the wheel's item height: text size 18 dp times its 1.6 line spacing, so
        // a density of 1 gives 28.8 px per row.
        float rowHeight = 18 * wheel.getResources().getDisplayMetrics().density * 1.6f;
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            // The finger goes down at y 2000 and ends at 2000 - rows * rowHeight; moving up grows
            // the wheel's offset, so rows 5 at density 1 ends at 1856 and rounds 144 / 28.8 to 5
            // items.
            MotionEvent event = MotionEvent.obtain(0, 0, step[0], 10, 2000 - step[1] * rows * rowHeight, 0);
            wheel.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private Dialog pickTime(int row, int hour, int minute) {
        main.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The picker must show only the hour and minute wheels.
        for (int id : new int[]{R.id.year, R.id.month, R.id.day, R.id.second}) {
            assertEquals(View.GONE, picker.findViewById(id).getVisibility());
        }
        WheelView hours = picker.findViewById(R.id.hour);
        WheelView minutes = picker.findViewById(R.id.min);
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), hours.getCurrentItem());
        // The wheels are not cyclic: a long drag stops at 0.
        drag(hours, -100);
        drag(minutes, -100);
        assertEquals(0, hours.getCurrentItem());
        // Both wheels start from 0 after the long drag, so they land exactly on the hour and
        // minute that were asked for.
        drag(hours, hour);
        drag(minutes, minute);
        return picker;
    }

    @Test
    public void openingTheTabShowsTheTimersTheLightAnswers() {
        assertEquals("7E 07 83", String.join(" ", timeFrame[0], timeFrame[1], timeFrame[2]));
        // The hex hour and minute become a two-digit decimal time, so 05 and 1E read "05:30".
        String shown = String.format("%02d:%02d", Integer.parseInt(timeFrame[3], 16), Integer.parseInt(timeFrame[4], 16));
        // The light answers with its last frame, the time: day bits FF, so every day and both switches are on.
        assertEquals(shown, text(R.id.tv_timer_open));
        assertEquals(shown, text(R.id.tv_timer_off));
        for (int id : WEEK_BUTTONS) assertEquals(Color.rgb(0, 0, 255), weekColor(id));
        assertTrue(((SwitchButton) main.findViewById(R.id.sw_power)).isChecked());
        assertTrue(((SwitchButton) main.findViewById(R.id.sw_power2)).isChecked());
        AppTestSupport.assertEveryLightGot();
    }

    @Test
    public void pickingATimeSetsAndSendsTheTimerAndCancelChangesNothing() {
        Dialog picker = pickTime(R.id.rl_timer_on, 5, 30);
        picker.findViewById(R.id.btnSubmit).performClick();
        assertFalse(picker.isShowing());
        assertEquals("05:30", text(R.id.tv_timer_open));
        // 05 and 1E are 5 hours and 30 minutes; the 00 after them marks the on timer and FF has
        // every day bit set.
        AppTestSupport.assertEveryLightGot("7E 08 82 05 1E 00 00 FF EF");

        String before = text(R.id.tv_timer_off);
        picker = pickTime(R.id.rl_timer_off, 7, 45);
        // Cancel must send nothing, which is why the expected frames stay the same as before.
        picker.findViewById(R.id.btnCancel).performClick();
        assertFalse(picker.isShowing());
        assertEquals(before, text(R.id.tv_timer_off));
        AppTestSupport.assertEveryLightGot("7E 08 82 05 1E 00 00 FF EF");

        picker = pickTime(R.id.rl_timer_off, 23, 59);
        picker.findViewById(R.id.btnSubmit).performClick();
        assertEquals("23:59", text(R.id.tv_timer_off));
        // The off timer carries 01 where the on timer has 00, with 17 and 3B standing for 23:59.
        AppTestSupport.assertEveryLightGot("7E 08 82 05 1E 00 00 FF EF", "7E 08 82 17 3B 00 01 FF EF");
    }

    @Test
    public void weekdaysAndSwitchesToggleTheirBitsAndSendTheTimer() {
        // The pickers are not used here, so every frame repeats the time the light answered with.
        String hhmm = timeFrame[3] + " " + timeFrame[4];
        main.findViewById(R.id.btw11).performClick();
        assertEquals(Color.WHITE, weekColor(R.id.btw11));
        main.findViewById(R.id.btw23).performClick();
        assertEquals(Color.WHITE, weekColor(R.id.btw23));
        main.findViewById(R.id.sw_power).performClick();
        main.findViewById(R.id.btw11).performClick();
        assertEquals(Color.rgb(0, 0, 255), weekColor(R.id.btw11));
        // btw11 clears bit 0 (FF to FE) and btw23 clears bit 2 of the off timer (FF to FB).
        // sw_power clears bit 7 of the on byte (FE to 7E), and btw11 then sets bit 0 again (7E to
        // 7F).
        AppTestSupport.assertEveryLightGot(
                "7E 08 82 " + hhmm + " 00 00 FE EF",
                "7E 08 82 " + hhmm + " 00 01 FB EF",
                "7E 08 82 " + hhmm + " 00 00 7E EF",
                "7E 08 82 " + hhmm + " 00 00 7F EF");
    }
}
