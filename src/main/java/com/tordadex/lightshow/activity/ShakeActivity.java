/*
 * Vibrates briefly whenever the phone is shaken while this screen is in the foreground. The
 * detector listens only between onResume and onPause, which releases the sensor when the screen is
 * hidden.
 */
package com.tordadex.lightshow.activity;

import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.seismic.ShakeDetector;

import com.tordadex.lightshow.R;

public class ShakeActivity extends AppCompatActivity implements ShakeDetector.Listener {

    private final ShakeDetector shakeDetector = new ShakeDetector(this);

    @Override
    public void hearShake() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Pattern: off for 100 ms, then on for 400 ms. The -1 means it plays once.
        vibrator.vibrate(new long[]{100, 400}, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
    }

    @Override
    protected void onResume() {
        super.onResume();
        shakeDetector.start((SensorManager) getSystemService(SENSOR_SERVICE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        shakeDetector.stop();
    }
}
