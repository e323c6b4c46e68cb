/*
 * Drives MainActivity's colour tab with two connected lights and checks both the screen and the
 * frames each light received. Raw touches go through touch and tap, and ms advances the main
 * looper's clock, so repeat timings can be counted. shot draws the whole window, which makes the
 * pickers fill their colour bitmaps before drawn reads a pixel from them. Expected frames are
 * built with rgb or bw from those drawn pixels, so the tests do not hard-code wheel colours. Each
 * test starts from launchConnected, which leaves every light's frame list empty.
 */
package com.tordadex.lightshow;

import static com.tordadex.lightshow.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tordadex.lightshow.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorTabTest {
    /**
     * These are the same values as MotionEvent.ACTION_DOWN, ACTION_UP and ACTION_MOVE, so they can
     * be passed straight to touch.
     */
    static final int DOWN = 0, UP = 1, MOVE = 2, RED = 0xFFFF0000;
    /**
     * The six saved-colour slots, paired by index with the colours a fresh start shows in them.
     */
    static final int[] SLOTS = {R.id.btc11, R.id.btn12, R.id.btc13, R.id.btc14, R.id.btc15, R.id.btc16};
    static final int[] SLOT_COLORS = {0xFF00FF00, RED, 0xFF00FFFF, 0xFFFF00FF, 0xFFFFFF00, 0xFFFFFFFF};
    MainActivity main;

    @Before
    public void start() {
        main = launchConnected();
    }

    View v(int id) {
        return main.findViewById(id);
    }

    /**
     * Runs the main looper's tasks that fall due within n milliseconds of simulated time. The
     * pickers' timed repeats depend on this.
     */
    static void ms(long n) {
        ShadowLooper.idleMainLooper(n, TimeUnit.MILLISECONDS);
    }

    /** Draws the screen (so the pickers fill their colour bitmaps) and returns the drawing. */
    Bitmap shot() {
        // The 10 ms step lets posted layout and drawing work run first. The bitmap then matches
        // the current screen.
        ms(10);
        View d = main.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        return b;
    }

    /**
     * Converts picker-local coordinates to window coordinates, because the pixel is read from a
     * drawing of the whole window.
     */
    int drawn(View picker, int x, int y) {
        int[] at = new int[2];
        picker.getLocationInWindow(at);
        return shot().getPixel(at[0] + x, at[1] + y);
    }

    void tap(View view, float x, float y) {
        touch(view, DOWN, x, y);
        touch(view, UP, x, y);
    }

    static String rgb(int c) {
        return String.format("7E 07 05 03 %02X %02X %02X 00 EF", Color.red(c), Color.green(c), Color.blue(c));
    }

    static String bw(int c) {
        // The blue channel is scaled to 0–100 and repeated in four places. White's blue of 255
        // gives 100, shown as "64 64 64 64".
        int p = Color.blue(c) * 100 / 255;
        return String.format("7E 07 05 03 %02X %02X %02X %02X EF", p, p, p, p);
    }

    /**
     * The selector's three labels joined as "r,g,b". sel builds the same text from a colour, so
     * the two can be compared.
     */
    String selector() {
        return ((TextView) v(R.id.btn_r2)).getText() + "," + ((TextView) v(R.id.btn_g2)).getText() + "," + ((TextView) v(R.id.btn_b2)).getText();
    }

    static String sel(int c) {
        return Color.red(c) + "," + Color.green(c) + "," + Color.blue(c);
    }

    /**
     * A slot shows its colour as a ColorDrawable background on its container child.
     */
    int shown(int slot) {
        return ((ColorDrawable) v(slot).findViewById(R.id.container).getBackground()).getColor();
    }

    /**
     * Each click advances the picker by one step. The final draw lets the newly shown picker fill
     * its bitmap.
     */
    void cycleTo(int mode) {
        for (int i = 0; i < mode; i++) v(R.id.btn_mode).performClick();
        shot();
    }

    @Test
    public void pickingOnFullPickerSendsOnDownEvery100msAndReleaseAndSavesToSlot() {
        View cp1 = v(R.id.cp1);
        shot();
        // The press lands at (170, 90), and the finger moves to (60, 170) after one 100 ms step.
        // The expected list pins the order: two frames of red, then the centre pixel's colour,
        // then the colour drawn at the press point. The same pixel must then appear in the
        // selector labels and in the first slot.
        touch(cp1, DOWN, 170, 90);
        ms(100);
        touch(cp1, MOVE, 60, 170);
        ms(100);
        touch(cp1, UP, 60, 170);
        ms(300);
        int centre = drawn(cp1, 120, 120), picked = drawn(cp1, 170, 90);
        assertEveryLightGot(rgb(RED), rgb(RED), rgb(centre), rgb(picked));
        assertEquals(sel(picked), selector());
        assertEquals(picked, shown(R.id.btc11));
        // Selecting another slot and then returning to the first must resend the stored colour as
        // a single frame.
        v(R.id.btn12).performClick();
        clearFrames();
        v(R.id.btc11).performClick();
        assertEveryLightGot(rgb(picked));
    }

    @Test
    public void afterLeavingTheTabAndComingBackAHeldPickerStillSendsOnceEvery100ms() {
        // Leaving the tab and coming back recreates the colour screen. The frame count over one
        // held second shows whether more than one repeat runs.
        openTab(main, R.id.modeFragment);
        openTab(main, R.id.colorFragment);
        View cp1 = v(R.id.cp1);
        shot();
        clearFrames();
        touch(cp1, DOWN, 170, 90);
        ms(1000);
        touch(cp1, UP, 170, 90);
        // A 1000 ms hold must give exactly 12 frames on the first light. If a second timer were
        // still running, the count would be higher.
        assertEquals(12, frames(lights().get(0)).size());
    }

    @Test
    public void modeButtonCyclesPickersAndEachPickerSendsItsCommand() {
        View[] pickers = {v(R.id.cp1), v(R.id.cp2), v(R.id.cp3), v(R.id.cp4)};
        for (int step = 1; step <= 4; step++) {
            cycleTo(1);
            // One click per step shows pickers 1, 2, 3 and then 0 again. The RGB selector is
            // visible only for pickers 0 and 3, because the test requires on % 3 to be 0.
            int on = step % 4;
            for (int i = 0; i < 4; i++) assertEquals(i == on ? View.VISIBLE : View.GONE, pickers[i].getVisibility());
            assertEquals(on % 3 == 0 ? View.VISIBLE : View.GONE, v(R.id.rgb_selector).getVisibility());
            // Picker 0 is not tapped here, because the other tests already cover it.
            if (on == 0) continue;
            clearFrames();
            tap(pickers[on], 180, 60);
            int centre = drawn(pickers[on], 120, 120);
            // The same tap gives different results on each picker. Picker 1 sends nothing, picker
            // 2 sends white and then the centre in the bw format, and picker 3 sends red and then
            // the centre in the rgb format.
            if (on == 1) assertEveryLightGot();
            if (on == 2) assertEveryLightGot(bw(Color.WHITE), bw(centre));
            if (on == 3) assertEveryLightGot(rgb(RED), rgb(centre));
        }
    }

    @Test
    public void rgbDialogStartsAtSelectorStepsWithinRangeAndOkSendsCancelDoesNot() {
        // The preset sets the selector to 0,255,255, so the dialog must open at those values.
        v(R.id.btc23).performClick();
        clearFrames();
        v(R.id.ll_color).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        SeekBar r = dialog.findViewById(R.id.sb_r), g = dialog.findViewById(R.id.sb_g), b = dialog.findViewById(R.id.sb_b);
        assertEquals("0,255,255", r.getProgress() + "," + g.getProgress() + "," + b.getProgress());
        // Each button steps by 1 and stops at the ends. Red stays at 0, blue stays at 255, green
        // goes 255−30+1 = 226, and red then rises to 1.
        dialog.findViewById(R.id.btn_less_r).performClick();
        dialog.findViewById(R.id.btn_plus_b).performClick();
        for (int i = 0; i < 30; i++) dialog.findViewById(R.id.btn_less_g).performClick();
        dialog.findViewById(R.id.btn_plus_g).performClick();
        dialog.findViewById(R.id.btn_plus_r).performClick();
        assertEquals("1,226,255", r.getProgress() + "," + g.getProgress() + "," + b.getProgress());
        assertEquals("226", ((TextView) dialog.findViewById(R.id.tv_pro_g)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1,226,255", selector());
        // OK sends 1, 226, 255 as hex "01 E2 FF" and updates the labels.
        assertEveryLightGot("7E 07 05 03 01 E2 FF 00 EF");
        clearFrames();
        // Opening the dialog from the green label starts it at the stored 226. A change followed
        // by cancel must leave the labels alone and send nothing.
        v(R.id.btn_g2).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(226, ((SeekBar) dialog.findViewById(R.id.sb_g)).getProgress());
        dialog.findViewById(R.id.btn_plus_g).performClick();
        dialog.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("1,226,255", selector());
        assertEveryLightGot();
    }

    @Test
    public void quickColourPresetsAndSlotsSendTheirColours() {
        int[] presets = {R.id.btc21, R.id.btc22, R.id.btc23, R.id.btc24, R.id.btc25, R.id.btc26};
        // Paired by index with presets. Each preset must send its colour, set the selector and
        // keep showing that colour.
        int[] colors = {0xFFFFFF00, 0xFFFFFFFF, 0xFF00FFFF, RED, 0xFF00FF00, 0xFF0000FF};
        for (int i = 0; i < 6; i++) {
            clearFrames();
            v(presets[i]).performClick();
            assertEveryLightGot(rgb(colors[i]));
            assertEquals(sel(colors[i]), selector());
            assertEquals(colors[i], shown(presets[i]));
        }
        for (int i = 0; i < 6; i++) {
            assertEquals(SLOT_COLORS[i], shown(SLOTS[i]));
            clearFrames();
            v(SLOTS[i]).performClick();
            // A slot that is clicked but not selected behaves differently per slot. Slots 0–3 send
            // their shown colour, slot 4 sends nothing, and slot 5 sends blue although it shows
            // white.
            assertEveryLightGot(i < 4 ? new String[]{rgb(SLOT_COLORS[i])} : i == 4 ? new String[0] : new String[]{rgb(0xFF0000FF)});
        }
        // After slot 5, picker 3 is showing. Slot 4 must switch to picker 2, so each slot brings
        // its own picker.
        assertEquals(View.VISIBLE, v(R.id.cp3).getVisibility());
        v(R.id.btc15).performClick();
        assertEquals(View.VISIBLE, v(R.id.cp2).getVisibility());
    }

    @Test
    public void brightnessReleaseAndPowerSwitchSendEmptyCommandsAndSwitchFollowsAppOnResume() {
        // The activity is started here without the launch intent, so the test still works when
        // MainActivity opens directly.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        main = AppTestSupport.start(controller);
        idle();
        clearFrames();
        SeekBar bar = (SeekBar) v(R.id.sb_brightness);
        // The thumb is dragged from half to a quarter of the width. Releasing it must leave
        // progress below 50 and must send no frame.
        touch(bar, DOWN, bar.getWidth() / 2f, 5);
        touch(bar, MOVE, bar.getWidth() / 4f, 5);
        touch(bar, UP, bar.getWidth() / 4f, 5);
        assertTrue(bar.getProgress() < 50);
        View power = v(R.id.sw_power);
        power.performClick();
        assertTrue(MyApplication.getInstance().powerOn);
        ms(300);
        assertEveryLightGot();
        // The switch is set from the app's flag when the activity resumes. Clearing the flag and
        // then pausing and resuming must uncheck it.
        MyApplication.getInstance().powerOn = false;
        controller.pause().resume();
        assertFalse(((android.widget.Checkable) power).isChecked());
    }

    @Test
    public void touchOnHorizontalCentreLineOutsideRingLandsOnRimOfTouchedSide() {
        View cp1 = v(R.id.cp1);
        shot();
        // (0, 120) is on the horizontal line through the centre, outside the ring on the left. The
        // centre tap after it must send cyan twice, which fixes the rim colour the outside touch
        // landed on.
        tap(cp1, 0, 120);
        clearFrames();
        tap(cp1, 120, 120);
        assertEveryLightGot(rgb(0xFF00FFFF), rgb(0xFF00FFFF));
        cycleTo(1);
        View cp2 = v(R.id.cp2);
        tap(cp2, 0, 120);
        tap(cp2, 120, 120);
        int slot5 = shown(R.id.btc15);
        // Shifting right by 8 and masking with 0xFFFF leaves the red and green bytes of the ARGB
        // value, so both must be 255.
        assertEquals(0xFFFF, slot5 >>> 8 & 0xFFFF);
    }

    @Test
    public void slotKeepsItsPickerAndColourAndLaterStartsKeepSavedColours() {
        // The second slot is selected first, so the colour picked on picker 3 is saved into that
        // slot.
        v(R.id.btn12).performClick();
        cycleTo(3);
        View cp4 = v(R.id.cp4);
        tap(cp4, 180, 60);
        int centre = drawn(cp4, 120, 120);
        assertEquals(centre, shown(R.id.btn12));
        v(R.id.btc11).performClick();
        assertEquals(View.VISIBLE, v(R.id.cp1).getVisibility());
        clearFrames();
        v(R.id.btn12).performClick();
        assertEquals(View.VISIBLE, cp4.getVisibility());
        assertEquals(View.GONE, v(R.id.cp1).getVisibility());
        assertEveryLightGot(rgb(centre));
        // A fresh launch must restore the second slot's saved colour, and every other slot must
        // still show its start colour.
        main = launchApp(TWO_LIGHTS);
        for (int i = 0; i < 6; i++) assertEquals(i == 1 ? centre : SLOT_COLORS[i], shown(SLOTS[i]));
    }
}
