/*
 * Shows a splash layout, opens MainActivity straight away and removes itself after a delay.
 */
package com.tordadex.lightshow.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tordadex.lightshow.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("CustomSplashScreen")
public class LaunchActivity extends AppCompatActivity {
    Timer splashTimer = new Timer();
    TimerTask splashTask = new TimerTask() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);

        // finish() runs on the timer thread 2600 ms later, so the splash stays in the back stack
        // for that long.
        splashTimer.schedule(splashTask, 2600);

        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity is started at once, not after the delay.
        startActivity(intent);
    }
}
