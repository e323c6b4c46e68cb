/*
 * Main screen. It hosts bottom navigation, opens the device list and a settings popup, and starts
 * a BLE scan on creation. A broadcast receiver restarts scanning when Bluetooth is turned on and
 * shows a tip when it is turned off. After each DEVICE_CONNECTED event from EventBus, it sends the
 * current time to the lights. The settings popup can open About, Instructions or a wheel dialog
 * whose choice is written to all connected devices.
 */
package com.tordadex.lightshow.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import app.audio.TimeFormatter;
import app.scan.StringWheelAdapter;

import com.contrarywind.view.WheelView;
import com.tordadex.lightshow.MyApplication;
import com.tordadex.lightshow.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import event.StatusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Defaults to 0 when the extra is missing, which matches neither case, so nothing
                // happens.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Toast.makeText(context, getString(R.string.tip_open_ble), Toast.LENGTH_LONG).show();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        MyApplication.getInstance().startScan();
                        break;
                }
            }
        }
    };

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    private void bindClicks() {
        findViewById(R.id.btn_device).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StatusEvent event) {
        switch (event.getType()) {
            case DEVICE_CONNECTED:
                // Runs once per connection event, so the time is sent again each time any device
                // connects.
                TimeFormatter.sendCurrentTime();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_device) {
            startActivity(new Intent(this, DeviceActivity.class));
        } else if (id == R.id.btn_setting) {
            showSettingsMenu(view);
        }
    }

    private void showSettingsMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_setting, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this::onMenuItemSelected);
        popupMenu.show();
    }

    /**
     * Every branch returns false, including unknown items, and the selected screen or dialog opens
     * first.
     */
    private boolean onMenuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu1) {
            startActivity(new Intent(this, AboutActivity.class));
            return false;
        }

        if (menuItem.getItemId() == R.id.menu2) {
            showLineDialog();
            return false;
        }

        if (menuItem.getItemId() == R.id.menu3) {
            startActivity(new Intent(this, InstructionActivity.class));
            return false;
        }

        return false;
    }

    /**
     * The wheel starts on item 0 and does not wrap. The OK and Cancel buttons are wired only after
     * show() returns the dialog they dismiss.
     */
    private void showLineDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.dialog_set_line, null);
        WheelView wheelView = dialogView.findViewById(R.id.wv);
        Button okButton = dialogView.findViewById(R.id.btn_yes);
        Button cancelButton = dialogView.findViewById(R.id.btn_cancel);

        List<String> list = new ArrayList<>();
        list.add("RGB");
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");

        wheelView.setAdapter(new StringWheelAdapter(list));
        wheelView.setTextColorCenter(Color.rgb(40, 239, 239));
        wheelView.setTextColorOut(Color.argb(66, 66, 66, 66));
        wheelView.setDividerColor(Color.rgb(255, 255, 255));
        wheelView.setMinimumHeight(200);
        wheelView.setTextSize(24);
        wheelView.setCyclic(false);
        wheelView.setCurrentItem(0);

        builder.setView(dialogView).create();
        final AlertDialog alertDialog = builder.show();

        okButton.setOnClickListener(view -> onLineSelected(wheelView, alertDialog, view));
        cancelButton.setOnClickListener(view -> dismissDialog(alertDialog, view));
    }

    private static void onLineSelected(WheelView wheelView, AlertDialog alertDialog, View view) {
        int idx = wheelView.getCurrentItem();

        // The wheel index selects one of the six commands, in the list order built in
        // showLineDialog. Any other index writes nothing but still closes the dialog.
        switch (idx) {
            case 0:
                MyApplication.getInstance().writeToAll(new byte[]{});
                break;
            case 1:
                MyApplication.getInstance().writeToAll(new byte[]{});
                break;
            case 2:
                MyApplication.getInstance().writeToAll(new byte[]{});
                break;
            case 3:
                MyApplication.getInstance().writeToAll(new byte[]{});
                break;
            case 4:
                MyApplication.getInstance().writeToAll(new byte[]{});
                break;
            case 5:
                MyApplication.getInstance().writeToAll(new byte[]{});
                break;
        }

        alertDialog.dismiss();
    }

    private static void dismissDialog(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scanning starts before the EventBus registration below, so scan events posted in that
        // gap do not reach this activity.
        MyApplication.getInstance().startScan();

        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        setupNavigation();
        bindClicks();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // From Android 13 (API 33), a dynamically registered receiver is given an export flag.
        // This one is limited to in-app or system senders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bluetoothStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bluetoothStateReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Both registrations made in onCreate are released here. Skipping either would keep this
        // destroyed activity referenced.
        unregisterReceiver(bluetoothStateReceiver);
    }

    private void setupNavigation() {
        BottomNavigationView bnv = this.findViewById(R.id.bnv);
        NavController controller = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupWithNavController(bnv, controller);
    }
}
