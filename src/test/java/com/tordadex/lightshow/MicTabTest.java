/*
 * Tests of the microphone tab: capture starting when the tab opens, the mic button, sampling
 * stopping on a failed recorder or on leaving the tab, and which levels produce light frames.
 * ShadowMicRecorder.levels is a queue of peak amplitudes that the app's sampling thread takes
 * from. feed() queues amplitudes, predicts the frames with the same smoothing as the app and waits
 * for the queue and LevelSmoother to catch up. The field level follows the app's smoothed level
 * across feeds. Every test ends by stopping recording and joining the sampling threads.
 */
package com.tordadex.lightshow;

import static com.tordadex.lightshow.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import com.tordadex.lightshow.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import app.audio.LevelSmoother;
import app.audio.Prefs;
import app.audio.SoundVisualizer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMicRecorder.class)
public class MicTabTest {
    /**
     * Eight slightly different amplitudes near 30000, each about 89.5 dB.
     */
    static final int[] LOUD = IntStream.range(0, 8).map(i -> 30000 + 7 * i).toArray();
    MainActivity main;
    float level;

    void open() {
        // These statics keep their values between tests, so each test starts from level 0 and a
        // threshold of 120 - 60 = 60 dB.
        LevelSmoother.previousLevel = LevelSmoother.smoothedLevel = 0;
        Prefs.sensitivity = 60;
        ShadowMicRecorder.levels.clear();
        main = launchConnected();
        openTab(main, R.id.micFragment);
        idle();
    }

    @After
    public void stopCapture() throws InterruptedException {
        idle();
        SoundVisualizer.getInstance().stopRecording();
        awaitSamplersEnd();
    }

    /**
     * Finds sampling threads by a stack frame of a method named sampleLoop.
     */
    static List<Thread> samplers() {
        List<Thread> running = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            if (Arrays.stream(t.getValue()).anyMatch(e -> e.getMethodName().equals("sampleLoop"))) running.add(t.getKey());
        return running;
    }

    static void awaitSamplersEnd() throws InterruptedException {
        // Waits at most 2 s for each sampling thread and does not fail if one is still running.
        for (Thread t : samplers()) t.join(2000);
    }

    File recording() {
        return new File(main.getExternalFilesDir("mounted"), "test.amr");
    }

    View mic() {
        return main.findViewById(R.id.btn_mic);
    }

    void assertCapturing(boolean on) {
        assertEquals(on, SoundVisualizer.getInstance().isRecording);
        assertEquals(on, recording().exists());
        assertEquals(on ? R.drawable.ic_mic_off : R.drawable.ic_mic_on, shadowOf(mic().getBackground()).getCreatedFromResId());
    }

    /** Feeds the microphone these peak amplitudes; asserts the frames SoundVisualizer computes from them and returns their count. */
    int feed(int... amplitudes) throws InterruptedException {
        List<String> expected = new ArrayList<>();
        for (int a : amplitudes) {
            float db = (float) Math.log10(a) * 20;
            level += 0.2f * (db - level);
            String frame = paletteFrame((db - 30f) * 0.02f, a);
            // A frame is expected only when the smoothed level is above 120 minus sensitivity and
            // the raw dB differs from it by more than 10. paletteFrame must also return a frame,
            // because null means nothing is sent.
            if (level > 120 - Prefs.sensitivity && Math.abs(db - level) > 10 && frame != null) expected.add(frame);
        }
        clearFrames();
        for (int a : amplitudes) ShadowMicRecorder.levels.add(a);
        // The wait compares the app's float exactly with this predicted value, so the arithmetic
        // above has to match the app's step for step.
        float end = level;
        await(() -> ShadowMicRecorder.levels.isEmpty() && LevelSmoother.previousLevel == end
                && lights().stream().allMatch(l -> l.getFrames().size() >= expected.size()));
        assertEveryLightGot(expected.toArray(new String[0]));
        return expected.size();
    }

    void assertNothingSampled() throws InterruptedException {
        awaitSamplersEnd();
        clearFrames();
        for (int a : LOUD) ShadowMicRecorder.levels.add(a);
        // Gives a live sampler 600 ms to take from the queue. The queue still holding all eight
        // amplitudes shows that nothing sampled them.
        Thread.sleep(600);
        assertEquals(LOUD.length, ShadowMicRecorder.levels.size());
        assertEveryLightGot();
        ShadowMicRecorder.levels.clear();
    }

    @Test
    public void openingTheTabCapturesAndLoudInputLightsEveryLight() throws Exception {
        open();
        assertCapturing(true);
        // Each 200 is 46 dB, and five of them raise the level only to 30.9. LOUD then lifts it to
        // 42.7, 52.0, 59.5 (not over 60), 65.5, 70.3, 74.2, 77.3 and 79.7. The last of these is
        // within 10 dB of 89.5, so four frames are sent.
        assertEquals(0, feed(200, 200, 200, 200, 200));
        assertEquals(4, feed(LOUD));
    }

    @Test
    public void theMicButtonStopsAndStartsCapture() throws Exception {
        open();
        mic().performClick();
        assertCapturing(false);
        mic().performClick();
        idle();
        assertCapturing(true);
        Thread.sleep(300);
        assertEquals(1, samplers().size());
        mic().performClick();
        assertCapturing(false);
        assertNothingSampled();
        mic().performClick();
        idle();
        assertCapturing(true);
        // Starting from level 0, LOUD gives 17.9, 32.2, 43.7 and 52.9, all under 60. The last
        // four, 60.2, 66.1, 70.8 and 74.5, pass, so four frames are sent again.
        assertEquals(4, feed(LOUD));
    }

    @Test
    public void aRecordingThatCannotBeWrittenSamplesNothing() throws Exception {
        // A folder where the recording goes makes the recorder's prepare fail.
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir("mounted"), "test.amr/x").mkdirs();
        open();
        assertFalse(SoundVisualizer.getInstance().isRecording);
        assertNothingSampled();
    }

    @Test
    public void leavingTheTabStopsCapture() throws Exception {
        open();
        openTab(main, R.id.modeFragment);
        assertFalse(SoundVisualizer.getInstance().isRecording);
        assertFalse(recording().exists());
        assertNothingSampled();
    }

    @Test
    public void theSensitivityBarMovesTheThresholdOnRelease() throws Exception {
        open();
        assertEquals(0, feed(200, 3000, 200, 3000, 200, 3000));
        SeekBar bar = main.findViewById(R.id.sb_sensitivity);
        assertEquals(60, bar.getProgress());
        assertEquals(100, drag(bar, 1));
        assertEquals(100, Prefs.sensitivity);
        // The first feed leaves the level at 43.6. With the threshold now 20 dB, each 3000 (69.5
        // dB) lands 20.4, 16.8 and 14.5 dB from the new level. Each 200 lands within 6 dB, so only
        // the three louder samples send frames.
        assertEquals(3, feed(200, 3000, 200, 3000, 200, 3000));
    }

    @Test
    public void nearLevelsAndDarkColoursSendNothing() throws Exception {
        open();
        int[] loud = IntStream.range(0, 10).map(i -> 30000).toArray();
        // Ten 30000 amplitudes give levels from 60.2 up to 77.5 with gaps over 10 dB, which is
        // five frames, and end at 79.9. 20000 then moves the level to 81.1, only 4.9 dB from it.
        // 25 (28 dB) moves it to 70.5 with a 42.5 dB gap, so sending nothing rests on paletteFrame
        // returning null for it.
        assertEquals(5, feed(loud));
        for (int near : new int[]{20000, 25}) {
            assertEquals(0, feed(near));
            assertTrue(level > 60);
        }
        assertEquals(1, feed(30000));
    }

    @Test
    public void withoutPermissionsTheTabAsksForThemAndOffersTheSettingsPage() {
        assertAsksForAudioPermissions(R.id.micFragment);
    }
}
