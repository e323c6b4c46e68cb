package com.tordadex.lightshow.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tordadex.lightshow.MyApplication;
import com.tordadex.lightshow.R;
import com.tordadex.lightshow.customView.BtnColor;
import com.tordadex.lightshow.customView.ColorPicker1;
import com.tordadex.lightshow.customView.ColorPicker2;
import com.tordadex.lightshow.customView.ColorPicker3;
import com.tordadex.lightshow.customView.ColorPicker4;
import com.tordadex.lightshow.customView.RGBSelector;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import app.model.ColorMode;

import app.audio.Prefs;

/**
 * Color control screen.
 * Manages four color pickers (full, warm/cold, black/white, wheel), an RGB selector,
 * a brightness slider, a power switch and a row of quick-select color buttons.
 * Button colors are persisted via {@link Prefs}; commands are sent through {@link MyApplication}.
 */
public class ColorFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    /** Full color picker; visible by default. */
    private ColorPicker1 pickerFull;
    /** Warm-to-cold picker. */
    private ColorPicker2 pickerWarmCold;
    /** Black-to-white picker. */
    private ColorPicker3 pickerBlackWhite;
    /** Color wheel picker. */
    private ColorPicker4 pickerWheel;
    /** Mode-toggle button that cycles through the four color pickers. */
    private Button modeButton;
    /** RGB selector showing the current color; tapping it opens the RGB dialog. */
    private RGBSelector rgbSelector;
    /** Brightness slider. */
    private SeekBar brightnessBar;
    /** Power switch. */
    private SwitchButton powerSwitch;
    /** Quick-select color buttons (custom slots + predefined colors). */
    BtnColor btnColor11;
    BtnColor btnColor12;
    BtnColor btnColor13;
    BtnColor btnColor14;
    BtnColor btnColor15;
    BtnColor btnColor16;
    BtnColor btnColor21;
    BtnColor btnColor22;
    BtnColor btnColor23;
    BtnColor btnColor24;
    BtnColor btnColor25;
    BtnColor btnColor26;

    /** Handler used to schedule the 100 ms refresh loop. */
    final Handler handler = new Handler();

    /**
     * Periodic (100 ms) task that resends the color while a picker is being touched.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if(touching) {
                sendColorByMode();
            }
            handler.postDelayed(this, 100);
        }
    };

    /** All twelve quick-select color buttons, used for batch operations (selection highlight). */
    List<BtnColor> colorButtons = new ArrayList<>();

    /** Currently selected RGB values [R, G, B]. */
    int[] currentColor = new int[]{1,2,3};
    /**
     * Index of the selected custom color button:
     * 1 = btc11, 2 = btn12, 3 = btc13, 4 = btc14, 5 = btc15 (warm/cold), 6 = btc16 (black/white).
     */
    private int selectedMode = 1;
    /** Current color-picker mode, used for picker visibility and command routing. */
    ColorMode mode = ColorMode.COLOR_FULL;
    /** Whether the user is currently touching a picker view; gates the refresh loop. */
    boolean touching = false;


    /**
     * Callback of the RGB selector.
     * Opens the RGB edit dialog pre-populated with the given values.
     *
     * @param bar the selector view (unused)
     * @param r   red component 0–255
     * @param g   green component 0–255
     * @param b   blue component 0–255
     */
    private void onRgbSelected(View bar, int r, int g, int b) {
        showRgbDialog(r,g,b);
    }

    /**
     * Power switch listener: stores the new state and sends a command.
     *
     * @param compoundButton the {@code SwitchButton} view
     * @param b              new checked state
     */
    private static void onPowerSwitchChanged(CompoundButton compoundButton, boolean b) {
        if(b){
            MyApplication.getInstance().powerOn = true;
            MyApplication.getInstance().writeToAll(new byte[]{});
        }else {
            MyApplication.getInstance().powerOn = false;
            MyApplication.getInstance().writeToAll(new byte[]{});
        }
    }

    /**
     * Click listener for all twelve quick-select color buttons.
     * <ul>
     *   <li>btc11, btn12, btc13, btc14: custom colors 1–4 — shows the stored picker and sends the stored color</li>
     *   <li>btc15: warm/cold picker (mode 5)</li>
     *   <li>btc16: black/white picker (mode 6), sends blue first</li>
     *   <li>btc21–btc26: predefined colors (yellow, white, cyan, red, green, blue) — sent immediately</li>
     * </ul>
     *
     * @param view the clicked {@link BtnColor} view
     */
    private void onColorButtonClick(View view) {
        for (int i = 0; i < this.colorButtons.size(); i++) {
            this.colorButtons.get(i).setShowHook(false);
        }
        switch (view.getId()) {
            case R.id.btc11:
                this.selectedMode = 1;
                this.btnColor11.setShowHook(true);
                showPicker(Prefs.getResult(getContext(), 1));
                sendModeCommand(selectedMode);
                return;
            case R.id.btc13:
                this.selectedMode = 3;
                this.btnColor13.setShowHook(true);
                showPicker(Prefs.getResult(getContext(), 3));
                sendModeCommand(selectedMode);
                return;
            case R.id.btc14:
                this.selectedMode = 4;
                this.btnColor14.setShowHook(true);
                showPicker(Prefs.getResult(getContext(), 4));
                sendModeCommand(selectedMode);
                return;
            case R.id.btc15:
                this.selectedMode = 5;
                this.btnColor15.setShowHook(true);
                this.mode = ColorMode.COLOR_WARM_COLD;
                this.pickerFull.setVisibility(View.GONE);
                this.pickerWarmCold.setVisibility(View.VISIBLE);
                this.pickerBlackWhite.setVisibility(View.GONE);
                this.pickerWheel.setVisibility(View.GONE);
                this.modeButton.setBackground(getResources().getDrawable(R.drawable.colorpicker3));
                this.rgbSelector.setVisibility(View.GONE);
                sendModeCommand(selectedMode);
                return;
            case R.id.btc16:
                this.selectedMode = 6;
                sendRgbCommand(0, 0, 255);
                this.btnColor16.setShowHook(true);
                this.mode = ColorMode.COLOR_BLACK_WHITE;
                this.pickerFull.setVisibility(View.GONE);
                this.pickerWarmCold.setVisibility(View.GONE);
                this.pickerBlackWhite.setVisibility(View.VISIBLE);
                this.pickerWheel.setVisibility(View.GONE);
                this.modeButton.setBackground(getResources().getDrawable(R.drawable.colorpicker4));
                this.rgbSelector.setVisibility(View.GONE);
                sendModeCommand(selectedMode);
                return;
            case R.id.btc21:
                sendRgbCommand(255, 255, 0);
                this.btnColor21.setShowHook(true);
                showPicker(0);
                this.rgbSelector.setColors(255, 255, 0);
                return;
            case R.id.btc22:
                sendRgbCommand(255, 255, 255);
                this.btnColor22.setShowHook(true);
                this.rgbSelector.setColors(255, 255, 255);
                showPicker(0);
                return;
            case R.id.btc23:
                sendRgbCommand(0, 255, 255);
                this.btnColor23.setShowHook(true);
                this.rgbSelector.setColors(0, 255, 255);
                showPicker(0);
                return;
            case R.id.btc24:
                sendRgbCommand(255, 0, 0);
                this.btnColor24.setShowHook(true);
                this.rgbSelector.setColors(255, 0, 0);
                showPicker(0);
                return;
            case R.id.btc25:
                sendRgbCommand(0, 255, 0);
                this.btnColor25.setShowHook(true);
                this.rgbSelector.setColors(0, 255, 0);
                showPicker(0);
                return;
            case R.id.btc26:
                sendRgbCommand(0, 0, 255);
                this.btnColor26.setShowHook(true);
                this.rgbSelector.setColors(0, 0, 255);
                showPicker(0);
                return;
            case R.id.btn12:
                this.selectedMode = 2;
                this.btnColor12.setShowHook(true);
                showPicker(Prefs.getResult(getContext(), 2));
                sendModeCommand(selectedMode);
                return;
            default:
                return;
        }
    }

    /**
     * Decrements the SeekBar at {@code pos} by 1, stopping at 0.
     *
     * @param bars array of the three RGB SeekBars (index 0=R, 1=G, 2=B)
     * @param pos  index of the bar to decrement (0–2)
     * @param bar  the view that was clicked (unused)
     */
    private static void decreaseProgress(SeekBar[] bars, int pos, View bar) {
        if (bars[pos].getProgress() != 0) {
            bars[pos].setProgress(bars[pos].getProgress() - 1);
        }
    }

    /**
     * Increments the SeekBar at {@code pos} by 1, stopping at 255.
     *
     * @param bars array of the three RGB SeekBars (index 0=R, 1=G, 2=B)
     * @param pos  index of the bar to increment (0–2)
     * @param bar  the view that was clicked (unused)
     */
    private static void increaseProgress(SeekBar[] bars, int pos, View bar) {
        if (bars[pos].getProgress() != 255) {
            bars[pos].setProgress(bars[pos].getProgress() + 1);
        }
    }

    /**
     * Cancel button handler for the RGB dialog.
     *
     * @param dlg the dialog to dismiss
     * @param bt  the button that was clicked (unused)
     */
    private static void dismissDialog(AlertDialog dlg, View bt) {
        dlg.dismiss();
    }

    /**
     * OK button handler for the RGB dialog.
     * Updates the RGB selector, sends the new color, then dismisses the dialog.
     *
     * @param bars   array of the three RGB SeekBars (index 0=R, 1=G, 2=B)
     * @param dlg      the dialog to dismiss
     * @param view     the button that was clicked (unused)
     */
    private void applyDialogColor(SeekBar[] bars, AlertDialog dlg, View view) {
        rgbSelector.setColors(bars[0].getProgress(),bars[1].getProgress(),bars[2].getProgress());
        sendRgbCommand(bars[0].getProgress(),bars[1].getProgress(),bars[2].getProgress());
        dlg.dismiss();
    }

    /**
     * Sends the current color {@link #currentColor}.
     * Command format: {@code [0x7E, 0x07, 0x05, 0x03, R, G, B, 0x00, 0xEF]}
     */
    private void sendFullColor() {
        MyApplication.getInstance().writeToAll(new byte[]{0x7E, 0x07, 0x05, 0x03, (byte) (currentColor[0]), (byte) (currentColor[1]), (byte) (currentColor[2]), 0, (byte) 0xEF});
    }

    /**
     * Warm/cold mode: computes the percentage {@code currentColor[2] * 100 / 255}
     * and sends an empty command.
     */
    private void sendWarmCold() {
        int temp = currentColor[2] * 100 / 255;
        MyApplication.getInstance().writeToAll(new byte[]{});
    }

    /**
     * Sends the black/white intensity command.
     * The intensity percentage is derived from {@code currentColor[2] * 100 / 255}.
     * Command format: {@code [0x7E, 0x07, 0x05, 0x03, P, P, P, P, 0xEF]}
     * where P is the same percentage value written to all four channels.
     */
    private void sendBlackWhite(){
        int percent = currentColor[2] * 100 / 255;

        Log.e("",""+percent);
        MyApplication.getInstance().writeToAll(new byte[]{
                126, 7, 5, 3, (byte) (percent), (byte) (percent), (byte) (percent), (byte) (percent), (byte) 0xEF
        });
    }

    /**
     * Sends the command for the given custom color slot.
     * <ul>
     *   <li>Slots 5 (warm/cold) and 6 (black/white): sends an empty command.</li>
     *   <li>All other slots: reads the saved RGB triplet from {@link Prefs} and writes
     *       {@code [0x7E, 0x07, 0x05, 0x03, R, G, B, 0x00, 0xEF]}.</li>
     * </ul>
     *
     * @param mode the slot (1–6)
     */
    private void sendModeCommand(int mode) {
        if(mode == 5){
            MyApplication.getInstance().writeToAll(new byte[]{});
        }else if(mode == 6){
            MyApplication.getInstance().writeToAll(new byte[]{});
        }else {
            int[] rgb = Prefs.getRgb(getContext(), mode);
            MyApplication.getInstance().writeToAll(new byte[]{0x7E, 0x07, 0x05, 0x03, (byte) (rgb[0]), (byte) (rgb[1]), (byte) (rgb[2]), 0, (byte) 0xEF});
        }
    }

    /**
     * Sends an RGB command.
     * Command format: {@code [0x7E, 0x07, 0x05, 0x03, R, G, B, 0x00, 0xEF]}
     *
     * @param r red component 0–255
     * @param g green component 0–255
     * @param b blue component 0–255
     */
    private void sendRgbCommand(int r, int g, int b) {
        MyApplication.getInstance().writeToAll(new byte[]{0x7E, 0x07, 0x05, 0x03, (byte) (r), (byte) (g), (byte) (b), 0, (byte) 0xEF});
    }

    /**
     * Shows the current color {@link #currentColor} on the button of the selected slot
     * ({@link #selectedMode}); slot 1 and unknown slots map to btnColor11.
     */
    private void updateSelectedButtonColor() {
        BtnColor button = btnColor11;
        switch (selectedMode) {
            case 2:
                button = btnColor12;
                break;
            case 3:
                button = btnColor13;
                break;
            case 4:
                button = btnColor14;
                break;
            case 5:
                button = btnColor15;
                break;
            case 6:
                button = btnColor16;
                break;
        }
        button.setBackgroundRgb(currentColor[0],currentColor[1],currentColor[2]);
    }

    /**
     * Shows a picker.
     * 0 shows the full color picker; 1 shows the color wheel; other values do nothing.
     * Also updates the mode-toggle button icon and makes the RGB selector visible.
     *
     * @param flag 0 for the full picker, 1 for the wheel
     */
    private void showPicker(int flag) {
        switch (flag) {
            case 0:
                this.mode = ColorMode.COLOR_FULL;
                this.pickerFull.setVisibility(View.VISIBLE);
                this.pickerWarmCold.setVisibility(View.GONE);
                this.pickerBlackWhite.setVisibility(View.GONE);
                this.pickerWheel.setVisibility(View.GONE);
                this.modeButton.setBackground(getResources().getDrawable(R.drawable.colorpicker2));
                break;
            case 1:
                this.mode = ColorMode.COLOR_WHEEL;
                this.pickerFull.setVisibility(View.GONE);
                this.pickerWarmCold.setVisibility(View.GONE);
                this.pickerBlackWhite.setVisibility(View.GONE);
                this.pickerWheel.setVisibility(View.VISIBLE);
                this.modeButton.setBackground(getResources().getDrawable(R.drawable.colorpicker1));
                break;
            default:
                return;
        }
        this.rgbSelector.setVisibility(View.VISIBLE);
    }

    /**
     * Click handler for the mode-toggle button (R.id.btn_mode).
     * Cycles through the pickers: full → warm/cold → black/white → wheel → full.
     * The RGB selector is visible only for the full and wheel pickers.
     */
    private void cycleMode() {
        switch (this.mode) {
            case COLOR_FULL:
                this.mode = ColorMode.COLOR_WARM_COLD;
                this.pickerFull.setVisibility(View.GONE);
                this.pickerWarmCold.setVisibility(View.VISIBLE);
                this.pickerBlackWhite.setVisibility(View.GONE);
                this.pickerWheel.setVisibility(View.GONE);
                this.modeButton.setBackground(getResources().getDrawable(R.drawable.colorpicker3));
                break;
            case COLOR_WARM_COLD:
                this.mode = ColorMode.COLOR_BLACK_WHITE;
                this.pickerFull.setVisibility(View.GONE);
                this.pickerWarmCold.setVisibility(View.GONE);
                this.pickerBlackWhite.setVisibility(View.VISIBLE);
                this.pickerWheel.setVisibility(View.GONE);
                this.modeButton.setBackground(getResources().getDrawable(R.drawable.colorpicker4));
                break;
            case COLOR_BLACK_WHITE:
                this.mode = ColorMode.COLOR_WHEEL;
                this.pickerFull.setVisibility(View.GONE);
                this.pickerWarmCold.setVisibility(View.GONE);
                this.pickerBlackWhite.setVisibility(View.GONE);
                this.pickerWheel.setVisibility(View.VISIBLE);
                this.modeButton.setBackground(getResources().getDrawable(R.drawable.colorpicker1));
                this.rgbSelector.setVisibility(View.VISIBLE);
                return;
            case COLOR_WHEEL:
                this.mode = ColorMode.COLOR_FULL;
                this.pickerFull.setVisibility(View.VISIBLE);
                this.pickerWarmCold.setVisibility(View.GONE);
                this.pickerBlackWhite.setVisibility(View.GONE);
                this.pickerWheel.setVisibility(View.GONE);
                this.modeButton.setBackground(getResources().getDrawable(R.drawable.colorpicker2));
                this.rgbSelector.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
        this.rgbSelector.setVisibility(View.GONE);
    }

    /**
     * Shows a dialog containing three SeekBars (R, G, B) for direct RGB entry.
     * Layout is {@code R.layout.dialog_rgb}. The SeekBars are initialized to the given
     * values and update their text labels as they move.
     *
     * <p>Cancel dismisses without applying; OK calls {@link #applyDialogColor} which applies the change.</p>
     *
     * @param r1 initial red value 0–255
     * @param g1 initial green value 0–255
     * @param b1 initial blue value 0–255
     */
    private void showRgbDialog(int r1, int g1, int b1) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        final AlertDialog alert;
        View dialogView = View.inflate(getContext(), R.layout.dialog_rgb, null);
        Button cancel = dialogView.findViewById(R.id.btn_cancel);
        Button ok = dialogView.findViewById(R.id.btn_ok);
        ImageButton[] lessButtons = new ImageButton[3];
        ImageButton[] plusButtons = new ImageButton[3];
        TextView[] valueTexts = new TextView[3];
        SeekBar[] bars = new SeekBar[3];

        lessButtons[0] = dialogView.findViewById(R.id.btn_less_r);
        lessButtons[1] = dialogView.findViewById(R.id.btn_less_g);
        lessButtons[2] = dialogView.findViewById(R.id.btn_less_b);

        plusButtons[0] = dialogView.findViewById(R.id.btn_plus_r);
        plusButtons[1] = dialogView.findViewById(R.id.btn_plus_g);
        plusButtons[2] = dialogView.findViewById(R.id.btn_plus_b);

        valueTexts[0] = dialogView.findViewById(R.id.tv_pro_r);
        valueTexts[1] = dialogView.findViewById(R.id.tv_pro_g);
        valueTexts[2] = dialogView.findViewById(R.id.tv_pro_b);

        bars[0] = dialogView.findViewById(R.id.sb_r);
        bars[1] = dialogView.findViewById(R.id.sb_g);
        bars[2] = dialogView.findViewById(R.id.sb_b);

        for (int i = 0; i < 3; i++) {
            int pos = i;
            lessButtons[i].setOnClickListener(view -> decreaseProgress(bars, pos, view));
            plusButtons[i].setOnClickListener(view -> increaseProgress(bars, pos, view));
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    valueTexts[pos].setText("" + progress);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bars[i].setProgress(currentColor[i]);


        }

        bars[0].setProgress(r1);
        bars[1].setProgress(g1);
        bars[2].setProgress(b1);
        dialogBuilder.setView(dialogView).create();
        alert = dialogBuilder.show();
        cancel.setOnClickListener(view -> dismissDialog(alert, view));
        ok.setOnClickListener(view -> applyDialogColor(bars, alert, view));
    }

    /**
     * Sends a color command based on the current {@link #mode}.
     * Called by the refresh loop while touching, and on touch-down and touch-up.
     * <ul>
     *   <li>{@code COLOR_FULL} → {@link #sendFullColor()}</li>
     *   <li>{@code COLOR_WARM_COLD} → {@link #sendWarmCold()}</li>
     *   <li>{@code COLOR_BLACK_WHITE} → {@link #sendBlackWhite()}</li>
     *   <li>{@code COLOR_WHEEL} → {@link #sendFullColor()}</li>
     * </ul>
     */
    private void sendColorByMode() {
        switch (this.mode) {
            case COLOR_FULL:
                sendFullColor();
                Log.e("","COLOR_FULL");
                break;
            case COLOR_WARM_COLD:
            Log.e("","COLOR_WARM_COLD");
                sendWarmCold();
                break;
            case COLOR_BLACK_WHITE:
            Log.e("","COLOR_BLACK_WHITE");
                sendBlackWhite();
                break;
            case COLOR_WHEEL:
                Log.e("","COLOR_WHEEL");
                sendFullColor();
                break;
        }
    }

    /**
     * Initialises all view references, attaches listeners, and restores the
     * button colors from {@link Prefs}.
     *
     * <p>Sequence:
     * <ol>
     *   <li>Finds the four color picker views and the RGB selector.</li>
     *   <li>Attaches {@code this} as the touch listener for all four pickers.</li>
     *   <li>Hides the warm/cold, black/white and wheel pickers (the full picker is default).</li>
     *   <li>Sets up the brightness {@link SeekBar} and the power {@link SwitchButton}.</li>
     *   <li>Collects all twelve quick-select buttons into {@link #colorButtons}.</li>
     *   <li>Paints predefined-color buttons (btc21–btc26) with their color values.</li>
     *   <li>Restores custom-color button backgrounds from {@link Prefs} (slots 1–6).</li>
     *   <li>Attaches {@link #onColorButtonClick} as the click listener for all quick-select buttons.</li>
     * </ol>
     * </p>
     *
     * @param view the inflated fragment root view
     */
    private void initViews(View view) {
        this.pickerFull = view.findViewById(R.id.cp1);
        this.pickerWarmCold = view.findViewById(R.id.cp2);
        this.pickerBlackWhite = view.findViewById(R.id.cp3);
        this.pickerWheel = view.findViewById(R.id.cp4);
        this.rgbSelector = view.findViewById(R.id.rgb_selector);
        this.pickerFull.setOnTouchListener(this);
        this.pickerWarmCold.setOnTouchListener(this);
        this.pickerBlackWhite.setOnTouchListener(this);
        this.pickerWheel.setOnTouchListener(this);
        this.pickerWarmCold.setVisibility(View.GONE);
        this.pickerBlackWhite.setVisibility(View.GONE);
        this.pickerWheel.setVisibility(View.GONE);
        this.modeButton = view.findViewById(R.id.btn_mode);
        this.modeButton.setOnClickListener(this);
        brightnessBar = view.findViewById(R.id.sb_brightness);
        this.powerSwitch = view.findViewById(R.id.sw_power);
        this.powerSwitch.setChecked(MyApplication.getInstance().powerOn);
        this.rgbSelector.setCustomCallBack((selectorView, red, green, blue) -> onRgbSelected(selectorView, red, green, blue));
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int res = seekBar.getProgress();
                if(res < 3){
                    res = 3;
                }
                MyApplication.getInstance().writeToAll(new byte[]{});
            }
        });
        this.powerSwitch.setOnCheckedChangeListener((button, checked) -> onPowerSwitchChanged(button, checked));
        btnColor11 = view.findViewById(R.id.btc11);
        btnColor12 = view.findViewById(R.id.btn12);
        btnColor13 = view.findViewById(R.id.btc13);
        btnColor14 = view.findViewById(R.id.btc14);
        btnColor15 = view.findViewById(R.id.btc15);
        btnColor16 = view.findViewById(R.id.btc16);
        btnColor21 = view.findViewById(R.id.btc21);
        btnColor22 = view.findViewById(R.id.btc22);
        btnColor23 = view.findViewById(R.id.btc23);
        btnColor24 = view.findViewById(R.id.btc24);
        btnColor25 = view.findViewById(R.id.btc25);
        btnColor26 = view.findViewById(R.id.btc26);
        this.colorButtons.clear();
        this.colorButtons.add(btnColor11);
        this.colorButtons.add(btnColor12);
        this.colorButtons.add(btnColor13);
        this.colorButtons.add(btnColor14);
        this.colorButtons.add(btnColor15);
        this.colorButtons.add(btnColor16);
        this.colorButtons.add(btnColor21);
        this.colorButtons.add(btnColor22);
        this.colorButtons.add(btnColor23);
        this.colorButtons.add(btnColor24);
        this.colorButtons.add(btnColor25);
        this.colorButtons.add(btnColor26);
        this.btnColor21.setBackgroundRgb(255, 255, 0);
        this.btnColor22.setBackgroundRgb(255, 255, 255);
        this.btnColor23.setBackgroundRgb(0, 255, 255);
        this.btnColor24.setBackgroundRgb(255, 0, 0);
        this.btnColor25.setBackgroundRgb(0, 255, 0);
        this.btnColor26.setBackgroundRgb(0, 0, 255);
        btnColor11.setShowHook(true);
        btnColor15.setBtnType(2);
        btnColor16.setBtnType(3);
        btnColor11.setBackGroundColor(Prefs.getRgb(getContext(),1));
        btnColor12.setBackGroundColor(Prefs.getRgb(getContext(),2));
        btnColor13.setBackGroundColor(Prefs.getRgb(getContext(),3));
        btnColor14.setBackGroundColor(Prefs.getRgb(getContext(),4));
        btnColor15.setBackGroundColor(Prefs.getRgb(getContext(),5));
        btnColor16.setBackGroundColor(Prefs.getRgb(getContext(),6));
        for (int i = 0; i < this.colorButtons.size(); i++) {
            this.colorButtons.get(i).setOnClickListener(view1 -> onColorButtonClick(view1));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean isFirstBoot = Prefs.isFirstLoad(getContext());
        if(isFirstBoot){
            defaultColor();
        }
        initViews(view);
        this.handler.postDelayed(this.refreshRunnable, 10);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.handler.removeCallbacks(this.refreshRunnable);
    }

    /**
     * Seeds default RGB values into {@link Prefs} for all six custom-color slots
     * (1–6): green, red, cyan, magenta, yellow and white.
     */
    void defaultColor(){
        Prefs.saveRgb(getContext(),1, 0, 255, 0);
        Prefs.saveRgb(getContext(),2, 255, 0, 0);
        Prefs.saveRgb(getContext(),3, 0, 255, 255);
        Prefs.saveRgb(getContext(),4, 255, 0, 255);
        Prefs.saveRgb(getContext(),5, 255, 255, 0);
        Prefs.saveRgb(getContext(),6, 255, 255, 255);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the fragment layout ({@code R.layout.fragment_color}).
     *
     * @param inflater          the {@link LayoutInflater} to use
     * @param container         the parent {@link ViewGroup}; used for layout params, the view is not attached
     * @param savedInstanceState previously saved state (not used)
     * @return the inflated root {@link View}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color, container, false);
    }

    /**
     * Refreshes the power {@link SwitchButton} from the state stored in {@link MyApplication}.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.powerSwitch.setChecked(MyApplication.getInstance().powerOn);
    }

    /**
     * Handles the mode-toggle button ({@code R.id.btn_mode}), which cycles the pickers.
     *
     * @param view the clicked view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_mode:
                cycleMode();
                break;
        }
    }

    /**
     * Handles touch events on the four color picker views.
     *
     * <ol>
     *   <li>Reads the color array of the touched picker into {@link #currentColor}.</li>
     *   <li>On touch-up: sets {@link #touching} = false and sends the color.</li>
     *   <li>On touch-down: sets {@link #touching} = true and sends the color.</li>
     *   <li>Full and wheel pickers store the picker type for the selected slot and, if the
     *       warm/cold or black/white slot was selected, switch the selection back to slot 1.
     *       Warm/cold and black/white pickers select slots 5 and 6.</li>
     *   <li>Updates the RGB selector, stores the color for the selected slot and
     *       refreshes the slot's button ({@link #updateSelectedButtonColor()}).</li>
     * </ol>
     *
     * @return {@code false} always, so the picker still processes the event
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.cp1:
                currentColor = pickerFull.getColorArray();
                break;
            case R.id.cp2:
                currentColor = pickerWarmCold.getColorArray();
                break;
            case R.id.cp3:
                currentColor = pickerBlackWhite.getColorArray();
                break;
            case R.id.cp4:
                currentColor = pickerWheel.getColorArray();
                break;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            touching = false;
            sendColorByMode();
        }else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            sendColorByMode();
        }
        switch (view.getId()) {
            case R.id.cp1:
                Prefs.saveResult(getContext(),this.selectedMode,0);
                if (this.selectedMode == 5 || this.selectedMode == 6) {
                    for (int i = 0; i < this.colorButtons.size(); i++) {
                        this.colorButtons.get(i).setShowHook(false);
                    }
                    this.selectedMode = 1;
                    this.colorButtons.get(0).setShowHook(true);
                    break;
                }
                break;
            case R.id.cp2:
                this.selectedMode = 5;
                for (int i = 0; i < this.colorButtons.size(); i++) {
                    this.colorButtons.get(i).setShowHook(false);
                }
                this.colorButtons.get(4).setShowHook(true);
                break;
            case R.id.cp3:
                this.selectedMode = 6;
                for (int i = 0; i < this.colorButtons.size(); i++) {
                    this.colorButtons.get(i).setShowHook(false);
                }
                this.colorButtons.get(5).setShowHook(true);
                break;
            case R.id.cp4:
                Prefs.saveResult(getContext(),this.selectedMode,1);
                if (this.selectedMode == 5 || this.selectedMode == 6) {
                    for (int i = 0; i < this.colorButtons.size(); i++) {
                        this.colorButtons.get(i).setShowHook(false);
                    }
                    this.selectedMode = 1;
                    this.colorButtons.get(0).setShowHook(true);
                    break;
                }
                break;
        }
        this.rgbSelector.setColors(currentColor[0], currentColor[1], currentColor[2]);
        Prefs.saveRgb(getContext(),this.selectedMode,currentColor[0], currentColor[1], currentColor[2]);
        updateSelectedButtonColor();
        return false;
    }
}
