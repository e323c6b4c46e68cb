package com.tordadex.lightshow;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Test-side microphone: each read of the peak amplitude takes the next level a test chose; prepare opens the output file, as on a device. */
@Implements(MediaRecorder.class)
public class ShadowMicRecorder extends ShadowMediaRecorder {
    public static final Queue<Integer> levels = new ConcurrentLinkedQueue<>();

    @Override
    @Implementation
    protected void prepare() {
        try {
            new RandomAccessFile(getOutputPath(), "rw").close();
        } catch (IOException e) {
            ShadowMicRecorder.<RuntimeException>rethrow(e);
        }
        super.prepare();
    }

    /** Throws a checked exception from a method that, like Robolectric's prepare, declares none. */
    @SuppressWarnings("unchecked")
    static <E extends Throwable> void rethrow(Throwable e) throws E {
        throw (E) e;
    }

    @Implementation
    protected int getMaxAmplitude() {
        Integer level = levels.poll();
        return level == null ? 0 : level;
    }
}
