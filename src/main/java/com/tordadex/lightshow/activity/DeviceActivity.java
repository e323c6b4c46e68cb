/*
 * Shows the device list built from MyApplication.connectedDevices and rescans whenever the screen
 * resumes or the update button is pressed. Scan and connection events from EventBus rebuild the
 * list on the main thread. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy.
 */
package com.tordadex.lightshow.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.scan.DeviceListAdapter;

import com.tordadex.lightshow.MyApplication;
import com.tordadex.lightshow.R;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.model.BleDeviceItem;

import event.StatusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceActivity extends BaseActivity {

    RecyclerView deviceList;
    DeviceListAdapter adapter;

    /**
     * The adapter holds this same list instance, so it is refilled in place rather than replaced.
     */
    private List<BleDeviceItem> devices = new ArrayList<>();

    private void initViews() {
        deviceList = findViewById(R.id.rv_device);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        deviceList.setLayoutManager(layoutManager);
        adapter = new DeviceListAdapter(devices);
        deviceList.setAdapter(adapter);

        findViewById(R.id.btn_update).setOnClickListener(DeviceActivity::onUpdateClick);
        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Static because it uses only the application singleton; it is bound as a method reference.
     */
    private static void onUpdateClick(View view) {
        MyApplication.getInstance().startScan();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    public void onMessageEvent(StatusEvent event) {
        // SCAN_START and SCAN_STOP are ignored here; only changes that can alter the map trigger a
        // redraw.
        switch (event.getType()) {
            case SCAN_UPDATE:
            case DEVICE_CONNECTING:
            case DEVICE_CONNECTED:
            case DEVICE_DISCONNECTED:

                devices.clear();
                // Copies the keys in the map's insertion order. An entry re-inserted after a state
                // change moves to the end of the list.
                devices.addAll(MyApplication.getInstance().connectedDevices.keySet());
                adapter.notifyDataSetChanged();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard avoids EventBus throwing on a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        setContentView(R.layout.activity_device);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a fresh scan every time the screen becomes visible, which also clears the map of
        // devices that are not connected.
        MyApplication.getInstance().startScan();
    }
}
