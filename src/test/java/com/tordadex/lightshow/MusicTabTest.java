/*
 * Tests of the music tab: the song list read from the media provider, play, pause, next, previous,
 * seeking, volume, and the light frames from visualizer captures. The Media provider, registered
 * under MediaStore's "media" authority, serves the five SONGS. ShadowMediaPlayer gets each song's
 * duration, and a create listener records every player, keeping the newest in player. capture()
 * gives the last ShadowAudioVisualizer a constant waveform and one loud FFT bin and triggers a
 * capture. frame() predicts the frame that capture sends.
 */
package com.tordadex.lightshow;

import static com.tordadex.lightshow.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tordadex.lightshow.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAudioVisualizer.class)
public class MusicTabTest {
    static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * Columns are display name, id, size in bytes and duration in ms. Only sizes over 800000 are
     * listed: Intro-Jingle (800000 bytes, 5000 ms) is dropped while Plain (800001 bytes, 3000 ms)
     * stays. Titles lose the text up to the first hyphen, and a second hyphen keeps only the
     * middle part, without the extension.
     */
    static final Object[][] SONGS = {
            {"Queen-Radio Ga Ga.mp3", 7L, 4000000L, 125000},
            {"Intro-Jingle.mp3", 8L, 800000L, 5000},
            {"Plain.mp3", 9L, 800001L, 3000},
            {"Abba-Waterloo-Live.mp3", 10L, 2000000L, 61000},
            {"Tiny-Beep.mp3", 11L, 1000L, 2000}};
    static String sortOrder;
    MainActivity main;
    ShadowMediaPlayer player;
    final List<ShadowMediaPlayer> created = new ArrayList<>();

    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
            // Records the order argument, and the rows come back in SONGS order whatever is asked.
            sortOrder = order;
            MatrixCursor c = new MatrixCursor(new String[]{"_display_name", "_id", "artist", "_data", "duration", "_size", "album_id"});
            // Only the audio URI gets rows. Any other URI gets an empty cursor with the same
            // columns.
            if (uri.equals(AUDIO)) for (Object[] r : SONGS) c.addRow(new Object[]{r[0], r[1], "<unknown>", "/music/" + r[0], r[3], r[2], 1});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    void open() {
        main = launchConnected();
        Robolectric.buildContentProvider(Media.class).create("media");
        for (Object[] r : SONGS)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, uri((Long) r[1])), new ShadowMediaPlayer.MediaInfo((Integer) r[3], 0));
        // The assignment inside the listener keeps player pointing at the newest player.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> created.add(player = shadow));
        openTab(main, R.id.musicFragment);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    static Uri uri(long id) {
        return ContentUris.withAppendedId(AUDIO, id);
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    SeekBar bar(int id) {
        return main.findViewById(id);
    }

    void tap(int row) {
        ListView list = main.findViewById(R.id.lv_music);
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
    }

    void assertPlaying(String title, long id) {
        assertEquals(title, text(R.id.tv_song));
        assertEquals(State.STARTED, player.getState());
        assertEquals(uri(id), player.getSourceUri());
        assertEquals(R.drawable.ic_pause, icon(main.findViewById(R.id.iv_play)));
    }

    void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    void capture(int sample, int bin, int rate) {
        // Fills every waveform byte with sample. Bin bin gets real 30 and imaginary 40, magnitude
        // 50, and all other bins stay 0. The sampling rate is in millihertz, so 44100000 means
        // 44.1 kHz.
        ShadowAudioVisualizer.last.setSource(new ShadowVisualizer.VisualizerSource() {
            public int getSamplingRate() { return rate; }
            public int getWaveForm(byte[] w) { Arrays.fill(w, (byte) sample); return 0; }
            public int getFft(byte[] f) { f[2 * bin] = 30; f[2 * bin + 1] = 40; return 0; }
        });
        clearFrames();
        ShadowAudioVisualizer.last.triggerDataCapture();
    }

    /** The frame of a capture of constant unsigned samples (silence at 128) whose loudest FFT bin maps to this palette index. */
    static String frame(int sample, int index) {
        // Samples are unsigned around 128, and the level is the integer part of 10·log10((sample −
        // 128)²). For 228: 100² gives 40 dB and a brightness of (40 − 30) × 0.02 = 0.2. For 255:
        // 127² gives 42 dB and 0.24. For 158: 30² gives 29 dB and −0.02.
        return paletteFrame(((int) (10 * Math.log10((sample - 128) * (sample - 128))) - 30f) * 0.02f, index);
    }

    /** The progress timers' threads that are running and were not among these. */
    static List<Thread> timersBeyond(List<Thread> before) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).collect(Collectors.toList());
    }

    static int icon(android.view.View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void listsTheLargeSongsByTitleInQueryOrder() {
        open();
        ListView list = main.findViewById(R.id.lv_music);
        // The query asks for title_key order.
        assertEquals("title_key", sortOrder);
        assertEquals(3, list.getChildCount());
        String[] titles = {"Radio Ga Ga.mp3", "Plain.mp3", "Waterloo"};
        for (int i = 0; i < 3; i++)
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void tappingASongPlaysIt() {
        open();
        tap(2);
        assertPlaying("Waterloo", 10);
        assertEquals("01:01", text(R.id.tv_music_end));
        assertEquals(61000, bar(R.id.sb_song).getMax());
    }

    @Test
    public void playButtonPausesAndResumesTheSongWhereItWas() throws Exception {
        open();
        // Timer threads already alive are recorded so that only ones started by this test are
        // counted.
        List<Thread> before = timersBeyond(List.of());
        tap(2);
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        await(() -> bar(R.id.sb_song).getProgress() >= 4000);
        click(R.id.iv_play);
        assertEquals(State.PAUSED, player.getState());
        assertEquals(R.drawable.ic_play, icon(main.findViewById(R.id.iv_play)));
        int at = bar(R.id.sb_song).getProgress();
        assertTrue(at >= 4000);
        main.findViewById(R.id.iv_play).performClick();
        // Resuming seeks back to the paused position before playing.
        assertEquals(at, player.getPendingSeek());
        assertPlaying("Waterloo", 10);
        // Exactly one new timer thread must remain after pause and resume; a resume that left the
        // first timer running would make two.
        await(() -> timersBeyond(before).size() == 1);
        assertEquals(1, timersBeyond(before).size());
    }

    @Test
    public void resumingTheTabReleasesThePlayersItSetUpBefore() {
        open();
        tap(0);
        ShadowAudioVisualizer visualizer = ShadowAudioVisualizer.last;
        // After pause and resume, the earlier visualizer is released and every player but the
        // newest has ended. The newest waits idle, and play starts the first song again.
        mainController.pause().resume();
        idle();
        assertTrue(visualizer.released);
        for (ShadowMediaPlayer p : created) assertEquals(p == player ? State.IDLE : State.END, p.getState());
        assertEquals(R.drawable.ic_play, icon(main.findViewById(R.id.iv_play)));
        click(R.id.iv_play);
        assertPlaying("Radio Ga Ga.mp3", 7);
    }

    @Test
    public void playStartsAtTheTopAndNextAndPreviousWrapAround() {
        open();
        // Previous from the first song wraps to the last, and next from the last wraps to the
        // first.
        click(R.id.iv_play);
        assertPlaying("Radio Ga Ga.mp3", 7);
        click(R.id.iv_pre);
        assertPlaying("Waterloo", 10);
        click(R.id.iv_next);
        assertPlaying("Radio Ga Ga.mp3", 7);
        click(R.id.iv_next);
        assertPlaying("Plain.mp3", 9);
    }

    @Test
    public void aFinishedSongGoesOnToTheNext() {
        open();
        // Plain lasts 3000 ms, so after 3 s the next song plays. That song ends after 61 s, and
        // playback wraps to the first.
        tap(1);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertPlaying("Waterloo", 10);
        ShadowLooper.idleMainLooper(61000, TimeUnit.MILLISECONDS);
        assertPlaying("Radio Ga Ga.mp3", 7);
    }

    @Test
    public void draggingTheSongBarSeeks() throws Exception {
        open();
        tap(0);
        // Three quarters of 125000 ms is 93750. The 1250 ms tolerance allows for where the touch
        // lands on the bar.
        int to = drag(bar(R.id.sb_song), 0.75f);
        assertEquals(93750, to, 1250);
        assertEquals(to, player.getPendingSeek());
        idle();
        assertEquals(State.STARTED, player.getState());
        assertTrue(player.getCurrentPositionRaw() >= to);
    }

    @Test
    public void theStartLabelFollowsThePosition() throws Exception {
        open();
        tap(0);
        ShadowLooper.idleMainLooper(65000, TimeUnit.MILLISECONDS);
        await(() -> text(R.id.tv_music_start).equals("01:05"));
        assertEquals("01:05", text(R.id.tv_music_start));
    }

    @Test
    public void theVolumeBarSetsThePlayersVolumeOnRelease() {
        open();
        tap(0);
        // The bar runs 0 to 100, so a progress of 25 sets both channels to 0.25.
        float volume = drag(bar(R.id.sb_sound), 0.25f) / 100f;
        assertEquals(0.25f, volume, 0);
        assertEquals(volume, player.getLeftVolume(), 0);
        assertEquals(volume, player.getRightVolume(), 0);
    }

    @Test
    public void eachCaptureOfThePlayingSongSendsItsColourToEveryLight() {
        open();
        tap(0);
        capture(228, 10, 44100000);
        // The palette index is bin × rate / 1024 in int arithmetic: 10 × 44100000 / 1024 = 430664,
        // and 3 × 48000000 / 1024 = 140625.
        assertEveryLightGot(frame(228, 10 * 44100000 / 1024));
        capture(255, 3, 48000000);
        assertEveryLightGot(frame(255, 3 * 48000000 / 1024));
    }

    @Test
    public void darkSilentAndWrappedCapturesSendNothingAndAMutedBarVariesTheFirstColour() {
        open();
        tap(0);
        // 158 gives a brightness of −0.02. 128 gives log10(0), which is −Infinity, and its int
        // cast is the smallest int. frame() returns null for both.
        for (int sample : new int[]{158, 128}) {
            capture(sample, 10, 44100000);
            assertNull(frame(sample, 10 * 44100000 / 1024));
            assertEveryLightGot();
        }
        capture(228, 50, 44100000);
        // 50 × 44100000 = 2205000000 exceeds the int range and wraps negative, so the index is
        // negative and nothing is sent.
        assertTrue(50 * 44100000 / 1024 < 0);
        assertEveryLightGot();
        // With the volume bar at 0, a bin-0 capture is accepted if it matches any of palette
        // indices 0 to 9. Every light must get that same frame.
        drag(bar(R.id.sb_sound), 0);
        capture(228, 0, 44100000);
        List<String> got = frames(lights().get(0));
        assertEquals(1, got.size());
        assertTrue(got.get(0), IntStream.range(0, 10).anyMatch(i -> got.get(0).equals(frame(228, i))));
        assertEveryLightGot(got.get(0));
    }

    @Test
    public void leavingTheTabStopsTheSongAndItsLightShow() {
        open();
        tap(0);
        ShadowAudioVisualizer visualizer = ShadowAudioVisualizer.last;
        openTab(main, R.id.modeFragment);
        // Leaving the tab ends the player and releases its visualizer.
        assertEquals(State.END, player.getState());
        assertTrue(visualizer.released);
    }

    @Test
    public void withoutPermissionsTheTabAsksForThemAndOffersTheSettingsPage() {
        assertAsksForAudioPermissions(R.id.musicFragment);
    }
}
