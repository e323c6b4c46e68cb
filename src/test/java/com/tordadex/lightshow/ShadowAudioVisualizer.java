package com.tordadex.lightshow;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/** Test-side audio hardware: the capture limits that Robolectric's Visualizer answers null/0 for; keeps the last set up and whether it was released. */
@Implements(Visualizer.class)
public class ShadowAudioVisualizer extends ShadowVisualizer {
    static ShadowAudioVisualizer last;
    boolean released;

    @Override
    @Implementation
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
        last = this;
        return super.setDataCaptureListener(listener, rate, waveform, fft);
    }

    @Override
    @Implementation
    protected void native_release() {
        released = true;
        super.native_release();
    }

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
