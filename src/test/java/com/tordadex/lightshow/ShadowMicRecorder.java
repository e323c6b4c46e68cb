package com.tordadex.lightshow;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Test-side microphone: each read of the peak amplitude takes the next level a test chose. */
@Implements(MediaRecorder.class)
public class ShadowMicRecorder extends ShadowMediaRecorder {
    public static final Queue<Integer> levels = new ConcurrentLinkedQueue<>();

    @Implementation
    protected int getMaxAmplitude() {
        Integer level = levels.poll();
        return level == null ? 0 : level;
    }
}
