/*
 * Lets the user view and edit two light timers, one that switches on and one that switches off,
 * each with an hour, a minute, seven weekday toggles and an enable switch. When the view is
 * created, bindViews wires the widgets and reads the on-timer from the first connected BLE device,
 * then the off-timer once that read answers or fails, decoding each reply into hour, minute and an
 * eight-flag array. Every user edit updates those fields, redraws through refreshUi and hands a
 * nine-byte frame from sendOnTimer or sendOffTimer to writeToAll. The flag arrays are the shared
 * state: indices 0 to 6 are weekdays and index 7 is the enable switch, packed bit for bit into one
 * byte.
 */
package com.tordadex.lightshow.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import data.BleDevice;
import exception.BleException;
import callback.ResponseListener;
import app.picker.TimePickerBuilder;
import app.audio.TimeFormatter;

import com.tordadex.lightshow.MyApplication;
import com.tordadex.lightshow.R;
import com.tordadex.lightshow.customView.BtnWeek;
import com.kyleduo.switchbutton.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TimerFragment extends Fragment {
    private SwitchButton swTimerOn, swTimerOff;
    private RelativeLayout layoutTimerOn, layoutTimerOff;
    private TextView tvTimerOn, tvTimerOff;
    private BtnWeek btnOnDay1, btnOnDay2, btnOnDay3, btnOnDay4, btnOnDay5, btnOnDay6, btnOnDay7;
    private BtnWeek btnOffDay1, btnOffDay2, btnOffDay3, btnOffDay4, btnOffDay5, btnOffDay6, btnOffDay7;
    private int onHour = 0, onMinute = 0;            //定时开的小时，分钟
    private int offHour = 0, offMinute = 0;
    /**
     * Index i of each array is bit i of the flag byte in the device frame: 0 to 6 follow the
     * buttons btw11 to btw17 (btw21 to btw27 for off), and 7 is the enable flag mirrored by the
     * switch.
     */
    private boolean[] onWeekDays = {false, false, false, false, false, false, false, false};   //定时开的周重复
    private boolean[] offWeekDays = {false, false, false, false, false, false, false, false};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Widgets can only be looked up once the inflated layout exists, and bindViews also starts
        // the device read.
        bindViews(view);
    }

    /**
     * 加载定时开（从设备取数据）
     */
    private void loadOnTimer() {
        // An empty write to all devices comes before a read from the first connected device only;
        // with no device connected nothing is loaded and loadOffTimer is never reached.
        MyApplication.getInstance().writeToAll(new byte[]{});
        List<BleDevice> devices = MyApplication.getInstance().bleManager.getConnectedDevices();
        if (devices.size() > 0) {
            MyApplication.getInstance().bleManager.read(devices.get(0), "", "", new ResponseListener() {
                @Override
                public void onFailure(BleException e) {
                    // A failed on-timer read still moves on to the off-timer, so the two reads run
                    // one after the other.
                    loadOffTimer();
                }

                @Override
                public void onResponse(byte[] data) {
                    int deviceId = data[3];
                    // A value of -1 in byte 3 (0xFF as a signed byte) means no usable answer, so
                    // the same read is issued again with no count kept.
                    if (deviceId == -1) {
                        loadOnTimer();
                        return;
                    }
                    // Byte 7 holds the packed flags, so weekdays and the enable switch both come
                    // from it; for 0x85 the timer is enabled on days 1 and 3. Bytes 3 and 4 are
                    // taken as hour and minute.
                    onWeekDays = byteToBooleans(data[7]);
                    onHour = data[3];
                    onMinute = data[4];
                    refreshUi();
                    // The off-timer is requested only after the on-timer reply has been applied.
                    loadOffTimer();
                }
            });
        }
    }

    private void loadOffTimer() {
        MyApplication.getInstance().writeToAll(new byte[]{});
        List<BleDevice> devices = MyApplication.getInstance().bleManager.getConnectedDevices();
        if (devices.size() > 0) {
            MyApplication.getInstance().bleManager.read(devices.get(0), "", "", new ResponseListener() {
                // A failed off-timer read ends the chain and the off fields keep their current
                // values.
                @Override
                public void onFailure(BleException e) {
                }

                @Override
                public void onResponse(byte[] data) {
                    Log.e("获取设备的消息", data.toString());
                    int deviceId = data[3];
                    // Same 0xFF retry and byte layout as the on-timer reply, decoded into the off
                    // fields.
                    if (deviceId == -1) {
                        loadOffTimer();
                        return;
                    }
                    offWeekDays = byteToBooleans(data[7]);
                    offHour = data[3];
                    offMinute = data[4];
                    refreshUi();
                }
            });
        }
    }

    /**
     * byte转为8个boolean对象
     */
    public static boolean[] byteToBooleans(byte b) {
        // Unpacks least significant bit first: 0x85 (-123) gives true at 0, 2 and 7. The right
        // shift sign-extends, but only the low eight original bits are ever read, so negative
        // bytes decode correctly.
        boolean[] bs = new boolean[8];
        for (int i = 0; i <= 7; i++) {
            //从第0个开始
            bs[i] = (b & 1) == 1;
            //向右移位
            b = (byte) (b >> 1);
        }
        return bs;
    }


    /**
     * 绑定UI
     */
    private void bindViews(View view) {
        swTimerOn = view.findViewById(R.id.sw_power);
        swTimerOff = view.findViewById(R.id.sw_power2);
        layoutTimerOn = view.findViewById(R.id.rl_timer_on);
        layoutTimerOff = view.findViewById(R.id.rl_timer_off);
        // Tapping either row opens a time picker whose result comes back through onOnTimeSet or
        // onOffTimeSet.
        layoutTimerOn.setOnClickListener(v -> showOnTimePicker(v));
        layoutTimerOff.setOnClickListener(v -> showOffTimePicker(v));
        tvTimerOn = view.findViewById(R.id.tv_timer_open);
        tvTimerOff = view.findViewById(R.id.tv_timer_off);
        btnOnDay1 = view.findViewById(R.id.btw11);
        btnOnDay2 = view.findViewById(R.id.btw12);
        btnOnDay3 = view.findViewById(R.id.btw13);
        btnOnDay4 = view.findViewById(R.id.btw14);
        btnOnDay5 = view.findViewById(R.id.btw15);
        btnOnDay6 = view.findViewById(R.id.btw16);
        btnOnDay7 = view.findViewById(R.id.btw17);
        btnOffDay1 = view.findViewById(R.id.btw21);
        btnOffDay2 = view.findViewById(R.id.btw22);
        btnOffDay3 = view.findViewById(R.id.btw23);
        btnOffDay4 = view.findViewById(R.id.btw24);
        btnOffDay5 = view.findViewById(R.id.btw25);
        btnOffDay6 = view.findViewById(R.id.btw26);
        btnOffDay7 = view.findViewById(R.id.btw27);

        btnOnDay1.setWeekStr(getString(R.string.w1));
        btnOnDay2.setWeekStr(getString(R.string.w2));
        btnOnDay3.setWeekStr(getString(R.string.w3));
        btnOnDay4.setWeekStr(getString(R.string.w4));
        btnOnDay5.setWeekStr(getString(R.string.w5));
        btnOnDay6.setWeekStr(getString(R.string.w6));
        btnOnDay7.setWeekStr(getString(R.string.w7));
        btnOffDay1.setWeekStr(getString(R.string.w1));
        btnOffDay2.setWeekStr(getString(R.string.w2));
        btnOffDay3.setWeekStr(getString(R.string.w3));
        btnOffDay4.setWeekStr(getString(R.string.w4));
        btnOffDay5.setWeekStr(getString(R.string.w5));
        btnOffDay6.setWeekStr(getString(R.string.w6));
        btnOffDay7.setWeekStr(getString(R.string.w7));

        // onWeekClickListener is a field initialised when the fragment is constructed, so it is
        // already non-null here; it maps each button id to one index of onWeekDays.
        btnOnDay1.setOnClickListener(onWeekClickListener);
        btnOnDay2.setOnClickListener(onWeekClickListener);
        btnOnDay3.setOnClickListener(onWeekClickListener);
        btnOnDay4.setOnClickListener(onWeekClickListener);
        btnOnDay5.setOnClickListener(onWeekClickListener);
        btnOnDay6.setOnClickListener(onWeekClickListener);
        btnOnDay7.setOnClickListener(onWeekClickListener);

        btnOffDay1.setOnClickListener(offWeekClickListener);
        btnOffDay2.setOnClickListener(offWeekClickListener);
        btnOffDay3.setOnClickListener(offWeekClickListener);
        btnOffDay4.setOnClickListener(offWeekClickListener);
        btnOffDay5.setOnClickListener(offWeekClickListener);
        btnOffDay6.setOnClickListener(offWeekClickListener);
        btnOffDay7.setOnClickListener(offWeekClickListener);

        //加载定时开
        loadOnTimer();
        TimeFormatter.sendCurrentTime();
        //开关按钮切换
        swTimerOn.setOnCheckedChangeListener((buttonView, isChecked) -> onOnSwitchChanged(buttonView, isChecked));
        swTimerOff.setOnCheckedChangeListener((buttonView, isChecked) -> onOffSwitchChanged(buttonView, isChecked));
        // Shows zero hour and minute, no days and both switches off until a device reply
        // overwrites the fields.
        refreshUi();
    }

    /**
     * 定时开时间设置
     */
    private void onOnTimeSet(Date date, View view) {
        // Hour and minute are recovered by formatting the picked Date and parsing the text: 07:05
        // gives onHour 7 and onMinute 5, with HH keeping the range 0 to 23.
        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
        onMinute = Integer.parseInt(minuteFormat.format(date));
        onHour = Integer.parseInt(hourFormat.format(date));
        refreshUi();
        // The display updates before the frame is sent, and nothing here waits for the device to
        // confirm.
        sendOnTimer();
    }

    /**
     * 定时关时间设置
     */
    private void onOffTimeSet(Date date, View view) {
        // Same text round trip as onOnTimeSet, filling the off fields and sending the off frame.
        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
        offMinute = Integer.parseInt(minuteFormat.format(date));
        offHour = Integer.parseInt(hourFormat.format(date));
        refreshUi();
        sendOffTimer();
    }

    /**
     * 定时开时间弹窗
     */
    private void showOnTimePicker(View view) {      //时间选择器
        // The callback keeps only the hour and minute of the picked date.
        new TimePickerBuilder(getContext(), (date, view1) -> onOnTimeSet(date, view1))
                .setType(new boolean[]{false, false, false, true, true, false})
                .build()
                .show();
    }

    /**
     * 定时关时间弹窗
     */
    private void showOffTimePicker(View view) {     //时间选择器
        new TimePickerBuilder(getContext(), (date, view1) -> onOffTimeSet(date, view1))
                .setType(new boolean[]{false, false, false, true, true, false})
                .build()
                .show();
    }

    /**
     * 定时开开关
     */
    private void onOnSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // When refreshUi sets the switch to the value already in onWeekDays[7], nothing is sent,
        // so only a real user change produces a frame.
        if (isChecked != onWeekDays[7]) {
            onWeekDays[7] = isChecked;
            sendOnTimer();
        }
    }

    /**
     * 定时关开关
     */
    private void onOffSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Same guard for the off switch and offWeekDays[7].
        if (isChecked != offWeekDays[7]) {
            offWeekDays[7] = isChecked;
            sendOffTimer();
        }
    }

    /**
     * 设置定时开星期
     */
    View.OnClickListener onWeekClickListener = v -> onOnWeekClick(v);

    private void onOnWeekClick(View v) {
        // Each on-day button toggles its own index 0 to 6; index 7 is left to the switch. Any
        // other id changes nothing but still redraws and resends the current settings.
        switch (v.getId()) {
            case R.id.btw11: {
                onWeekDays[0] = !onWeekDays[0];
                break;
            }
            case R.id.btw12: {
                onWeekDays[1] = !onWeekDays[1];
                break;
            }

            case R.id.btw13: {
                onWeekDays[2] = !onWeekDays[2];
                break;
            }

            case R.id.btw14: {
                onWeekDays[3] = !onWeekDays[3];
                break;
            }

            case R.id.btw15: {
                onWeekDays[4] = !onWeekDays[4];
                break;
            }

            case R.id.btw16: {
                onWeekDays[5] = !onWeekDays[5];
                break;
            }

            case R.id.btw17: {
                onWeekDays[6] = !onWeekDays[6];
                break;
            }
        }
        refreshUi();
        sendOnTimer();
    }

    /**
     * 设置定时关星期
     */
    View.OnClickListener offWeekClickListener = v -> onOffWeekClick(v);

    private void onOffWeekClick(View v) {
        // Same mapping of btw21 to btw27 onto offWeekDays indices 0 to 6.
        switch (v.getId()) {
            case R.id.btw21: {
                offWeekDays[0] = !offWeekDays[0];
                break;
            }
            case R.id.btw22: {
                offWeekDays[1] = !offWeekDays[1];
                break;
            }

            case R.id.btw23: {
                offWeekDays[2] = !offWeekDays[2];
                break;
            }

            case R.id.btw24: {
                offWeekDays[3] = !offWeekDays[3];
                break;
            }

            case R.id.btw25: {
                offWeekDays[4] = !offWeekDays[4];
                break;
            }

            case R.id.btw26: {
                offWeekDays[5] = !offWeekDays[5];
                break;
            }

            case R.id.btw27: {
                offWeekDays[6] = !offWeekDays[6];
                break;
            }
        }
        refreshUi();
        sendOffTimer();
    }

    /**
     * 发送定时关
     */
    private void sendOffTimer() {
        // Frame: 0x7E, 0x08, 0x82, hour, minute, 0x00, a byte that is 0x01 here and 0x00 for the
        // on-timer, the packed flags, then 0xEF. For 22:30 with day 1 selected and the switch on:
        // 7E 08 82 16 1E 00 01 81 EF.
        byte[] bytes = {0x7E, 0x08, (byte) 0x82, (byte) offHour, (byte) offMinute, 0x00, 0x01, booleansToByte(offWeekDays), (byte) 0xEF};
        MyApplication.getInstance().writeToAll(bytes);
    }


    /**
     * 发送定时开
     */
    private void sendOnTimer() {
        // Identical to the sendOffTimer frame except byte 6 is 0x00, the only byte that tells the
        // two timers apart in a write.
        byte[] bytes = {0x7E, 0x08, (byte) 0x82, (byte) onHour, (byte) onMinute, 0x00, 0x00, booleansToByte(onWeekDays), (byte) 0xEF};
        MyApplication.getInstance().writeToAll(bytes);
    }

    /**
     * 刷新ui
     */
    private void refreshUi() {
        // Only pushes field values into widgets and never writes to devices, so the read callbacks
        // can call it without triggering a send.
        tvTimerOn.setText(TimeFormatter.formatTime(onHour, onMinute));
        tvTimerOff.setText(TimeFormatter.formatTime(offHour, offMinute));
        //星期1到7显示
        btnOnDay1.setSelect(onWeekDays[0]);
        btnOnDay2.setSelect(onWeekDays[1]);
        btnOnDay3.setSelect(onWeekDays[2]);
        btnOnDay4.setSelect(onWeekDays[3]);
        btnOnDay5.setSelect(onWeekDays[4]);
        btnOnDay6.setSelect(onWeekDays[5]);
        btnOnDay7.setSelect(onWeekDays[6]);
        //定时开开关
        if (swTimerOn.isChecked() != onWeekDays[7]) {
            swTimerOn.setChecked(onWeekDays[7]);
        }

        btnOffDay1.setSelect(offWeekDays[0]);
        btnOffDay2.setSelect(offWeekDays[1]);
        btnOffDay3.setSelect(offWeekDays[2]);
        btnOffDay4.setSelect(offWeekDays[3]);
        btnOffDay5.setSelect(offWeekDays[4]);
        btnOffDay6.setSelect(offWeekDays[5]);
        btnOffDay7.setSelect(offWeekDays[6]);
        //定时关开关
        if (swTimerOff.isChecked() != offWeekDays[7]) {
            swTimerOff.setChecked(offWeekDays[7]);
        }
    }

    /**
     * Packs index i into bit i, the inverse of byteToBooleans: flags true at 0, 2 and 7 give 1 + 4
     * + 128 = 133, which the byte cast turns into -123 (0x85). Entries past index 7 fall outside
     * the byte; an empty array gives 0.
     */
    public byte booleansToByte(boolean[] b) {
        int ret = 0;
        for (int i = 0; i < b.length; i++) {
            if (b[i]) {
                ret |= (1 << i);
            } else {
                ret |= (0 << i);
            }
        }
        return (byte) ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Nothing extra at creation; all view work waits for onViewCreated.
        super.onCreate(savedInstanceState);
    }

}
