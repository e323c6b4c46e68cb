package com.tordadex.lightshow.activity;

import android.os.Bundle;
import android.os.Vibrator;

import androidx.appcompat.app.AppCompatActivity;

import shake.ShakeDetector;

import com.tordadex.lightshow.R;

public class ShakeActivity extends AppCompatActivity implements ShakeDetector.ShakeListener {

    @Override
    public void onShake() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(new long[]{100, 400}, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
    }
}
