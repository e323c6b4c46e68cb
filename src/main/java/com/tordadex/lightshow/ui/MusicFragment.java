/*
 * Plays the tracks in the shared MusicScanner.songs list through a MediaPlayer and turns the sound
 * into light colours. A Visualizer on the player's audio session delivers waveform and FFT
 * captures: the waveform callback stores a loudness in volumeLevel, and the FFT callback picks the
 * strongest bin, maps it to a ColorMap colour scaled by that loudness, and passes it to sendColor,
 * which writes a frame to MyApplication's connections. Setup runs in the order bindViews,
 * setupPlayer, loadSongs, setupList, pausePlayback, from onCreateView or onResume once permissions
 * are held. A Timer moves the song seek bar and elapsed-time text while a track plays, and is
 * paused while the user drags the seek bar.
 */
package com.tordadex.lightshow.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.audio.ColorMap;
import app.audio.MusicScanner;
import app.model.TrackItem;
import app.permission.PermissionChecker;
import app.scan.TrackArrayAdapter;

import com.tordadex.lightshow.MyApplication;
import com.tordadex.lightshow.R;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MusicFragment extends Fragment implements View.OnClickListener {

    TextView endTimeText;
    TextView startTimeText;
    SeekBar songSeekBar;
    TextView songTitleText;
    SeekBar soundSeekBar;
    Timer progressTimer;
    ImageView playButton;
    ListView musicListView;
    private MediaPlayer mediaPlayer;
    private Visualizer visualizer;
    /**
     * volumeLevel is written by the waveform callback and read by the FFT callback. Both capture
     * kinds are switched on in setupPlayer.
     */
    private int spectrumIndex, volumeLevel;
    private View rootView;
    TrackArrayAdapter musicAdapter;
    private Random random = new Random();
    /**
     * Position in MusicScanner.songs of the track last passed to playTrack. Previous, next and
     * completion wrap it around the list ends.
     */
    public int currentIndex = 0;
    /**
     * Milliseconds written on the timer thread and read when the text update runs on the UI
     * thread.
     */
    int currentPosition;
    public int durationMs = 0;
    /**
     * Checked and requested from Android M up to, but not including, TIRAMISU.
     */
    String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Checked and requested on TIRAMISU and later in place of the storage set.
     */
    String[] audioPermissions = {
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.RECORD_AUDIO,
    };
    /**
     * Gate for sendColor. It is set false when the fragment is hidden during playback, and true
     * again when the fragment is shown or playback resumes through togglePlay.
     */
    boolean ledEnabled = true;

    Visualizer.OnDataCaptureListener fftCaptureListener = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                          int samplingRate) {
            // Loudness in decibels from the mean power of the waveform, whose samples are unsigned
            // with silence at 128
            long v = 0;
            for (byte b : bytes) v += Math.pow((b & 0xFF) - 128, 2);
            // Math.pow returns a double that the compound assignment truncates back to long. If
            // every sample is 228, the mean power is 10000, which gives 40 dB. A silent buffer
            // gives log10(0), which the int cast turns into Integer.MIN_VALUE.
            double volume = 10 * Math.log10(v / (double) bytes.length);
            volumeLevel = (int) volume;
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            // The capture holds pairs of signed bytes read as (real, imaginary), so n is half its
            // length. A pair (3, 4) gives magnitude 5.
            int n = bytes.length / 2;
            float[] magnitudes = new float[n];
            int index = 0;
            for (int i = 0; i < n; i++) {
                int rfk = bytes[2 * i];
                int ifk = bytes[2 * i + 1];
                magnitudes[i] = (float) Math.hypot(rfk, ifk);
                // Strict comparison keeps the first of equal peaks, so a flat spectrum leaves
                // index at 0.
                if (magnitudes[index] < magnitudes[i]) index = i;
            }
            // The bin index is scaled by samplingRate over the capture length in int arithmetic.
            // Bin 10 with a rate of 44100000 and 1024 bytes gives 430664. A product that wraps to
            // a negative value is dropped by the next line.
            spectrumIndex = index * samplingRate / bytes.length;
            if (spectrumIndex < 0) return;

            // With the volume bar at 0 during playback and a zero bin, a random index from 0 to 9
            // is used instead.
            if (soundSeekBar.getProgress() == 0 && mediaPlayer.isPlaying() && spectrumIndex == 0) {
                spectrumIndex = random.nextInt(10);
            }

            // The brightness argument is (volumeLevel - 30) * 0.02, so 40 dB gives 0.2 and 80 dB
            // gives 1.0. The index is reduced modulo 140 before reading ColorMap.colors, so 430664
            // reads entry 24.
            sendColor(ColorMap.colorFor(
                    (volumeLevel - 30f) * 0.02f,
                    Color.red(ColorMap.colors[spectrumIndex % 140]),
                    Color.green(ColorMap.colors[spectrumIndex % 140]),
                    Color.blue(ColorMap.colors[spectrumIndex % 140])
            ));
        }
    };

    /**
     * The task runs on the Timer's own thread. Only the text change is posted to the UI thread.
     */
    private void startProgressTimer() {
        stopProgressTimer();
        progressTimer = new Timer();
        final TimerTask progressTask = new TimerTask() {
            private void updateTimeText() {
                startTimeText.setText(formatTime(currentPosition));
            }

            @Override
            public void run() {
                // The catch-all keeps an exception, such as getActivity() returning null after
                // detach, from escaping run and ending the Timer thread.
                try {
                    if (mediaPlayer == null) return;
                    if (!mediaPlayer.isPlaying()) return;
                    currentPosition = mediaPlayer.getCurrentPosition();
                    songSeekBar.setProgress(currentPosition);

                    getActivity().runOnUiThread(this::updateTimeText);
                } catch (Exception ignore) {
                }
            }
        };
        // First tick after 1 ms, then once a second. Each call cancels the Timer stored before
        // and creates a new one.
        progressTimer.schedule(progressTask, 1, 1000);

    }

    /**
     * Both the new player and its Visualizer share one audio session id, so the Visualizer must be
     * created after the player. The capture size is the largest the device allows, and captures
     * are delivered at a quarter of the maximum rate.
     */
    private void setupPlayer() {
        bindViews();
        // A player set up before (on a resume) is paused and released with its Visualizer.
        if (mediaPlayer != null) {
            pausePlayback();
            mediaPlayer.release();
        }
        if (visualizer != null) visualizer.release();
        mediaPlayer = new MediaPlayer();
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        visualizer.setDataCaptureListener(fftCaptureListener, Visualizer.getMaxCaptureRate() / 4, true, true);
        visualizer.setEnabled(true);
        mediaPlayer.setOnCompletionListener(this::onPlaybackCompleted);
    }

    /**
     * Each call re-finds the views and replaces every listener. The volume bar is reset to 50, but
     * the player volume only changes when a drag on that bar ends.
     */
    private void bindViews() {
        rootView.findViewById(R.id.iv_pre).setOnClickListener(this);
        playButton = rootView.findViewById(R.id.iv_play);
        playButton.setOnClickListener(this);
        rootView.findViewById(R.id.iv_next).setOnClickListener(this);
        endTimeText = rootView.findViewById(R.id.tv_music_end);
        startTimeText = rootView.findViewById(R.id.tv_music_start);
        songSeekBar = rootView.findViewById(R.id.sb_song);
        songTitleText = rootView.findViewById(R.id.tv_song);
        soundSeekBar = rootView.findViewById(R.id.sb_sound);


        soundSeekBar.setProgress(50);

        soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar's progress is divided by 100 and applied to both channels. Progress 50
                // gives 0.5 left and right.
                float volume = soundSeekBar.getProgress() / 100f;
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(volume, volume);
                }
            }
        });

        songSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The timer is stopped during the drag so its setProgress calls don't move the
                // thumb under the user's finger.
                stopProgressTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int newProgress = songSeekBar.getProgress();
                // Progress is in milliseconds, because playTrack sets the bar's max to the track
                // duration.
                mediaPlayer.seekTo(newProgress);
                startProgressTimer();
            }
        });
    }

    /**
     * Playback advances to the next track and wraps to the start. In a list of 3 songs, track 2 is
     * followed by track 0.
     */
    private void onPlaybackCompleted(MediaPlayer mediaPlayer) {
        if (MusicScanner.songs.size() <= 0) return;
        currentIndex = currentIndex + 1 >= MusicScanner.songs.size() ? 0 : currentIndex + 1;
        playTrack(currentIndex);
    }

    private void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        playTrack(index);
    }

    /**
     * The app's details page opens only if some permission is still missing when the user confirms
     * the dialog.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        if (!hasPermissions()) {
            //Open the specific App Info page:
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));
            startActivity(intent);
        }
    }

    /**
     * Below Android M nothing is requested. The request code is 1, and the result handler only
     * calls super, so setup after a grant happens in onResume.
     */
    private void requestPermissions() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(audioPermissions, 1);
        } else if (sdkInt >= Build.VERSION_CODES.M) {
            requestPermissions(storagePermissions, 1);
        }
    }

    /**
     * The time is split into whole minutes and seconds, each padded to two digits. 125000 ms gives
     * "02:05". Minutes do not wrap into hours, so 3600000 ms gives "60:00".
     */
    public String formatTime(int currentPosition) {
        int totalSec = currentPosition / 1000;
        int min = totalSec / 60;
        int sec = totalSec % 60;
        String minStr = min < 10 ? "0" + min : min + "";
        String secStr = sec < 10 ? "0" + sec : sec + "";
        return minStr + ":" + secStr;
    }

    public void setupList() {
        // The adapter wraps the shared song list, so selection flags set in playTrack show after
        // notifyDataSetChanged.
        musicAdapter = new TrackArrayAdapter(getContext(), R.layout.layout_music_item, MusicScanner.songs);
        musicListView = rootView.findViewById(R.id.lv_music);
        musicListView.setAdapter(musicAdapter);
        musicListView.setOnItemClickListener((parent, view, index, id) -> {
            onItemClick(parent, view, index, id);
        });
    }

    public boolean hasPermissions() {
        int sdkInt = Build.VERSION.SDK_INT;

        // A result other than PERMISSION_GRANTED counts as not granted; every listed permission
        // must be granted.
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            return !(PermissionChecker.checkCurrentProcessPermission(requireActivity(), Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || PermissionChecker.checkCurrentProcessPermission(requireActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED);
        }

        return !(PermissionChecker.checkCurrentProcessPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkCurrentProcessPermission(requireActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkCurrentProcessPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Only a player that is playing is paused and shown with the play icon. An empty song list
     * returns before the player is touched.
     */
    public void pausePlayback() {
        if (MusicScanner.songs.size() <= 0) return;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setBackground(getResources().getDrawable(R.drawable.ic_play));
            }
        }
    }

    /**
     * index must be a valid position in MusicScanner.songs; only a null or empty list is
     * checked.
     */
    public void playTrack(int index) {
        if (MusicScanner.songs == null || MusicScanner.songs.size() == 0) return;
        // Selection is cleared on every song so only the new index stays marked in the list.
        for (int i = 0; i < MusicScanner.songs.size(); i++) {
            MusicScanner.songs.get(i).setSelected(false);
        }

        MusicScanner.songs.get(index).setSelected(true);
        musicAdapter.notifyDataSetChanged();

        this.currentIndex = index;
        firstPlay = false;
        TrackItem newSong = MusicScanner.songs.get(index);
        Uri newSongUri = Uri.parse(newSong.getUri());

        // Duration comes from the TrackItem, not the player. It sets the end label and the seek
        // bar range that seekTo later uses.
        durationMs = newSong.getDuration();
        endTimeText.setText(formatTime(newSong.getDuration()));
        songSeekBar.setMax(durationMs);
        songTitleText.setText(newSong.getTitle());
        playButton.setBackground(getResources().getDrawable(R.drawable.ic_pause));

        if (mediaPlayer == null) setupPlayer();

        // The player is reset and prepared synchronously for the new URI. On an IOException the
        // play icon is restored and the timer is not started.
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(getContext(), newSongUri);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            playButton.setBackground(getResources().getDrawable(R.drawable.ic_play));
            return;
        }

        // After reset and prepare the player is not playing, so this reaches start().
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }

        }
        startProgressTimer();
        musicListView.smoothScrollToPosition(currentIndex);
    }


    /**
     * While playing, this pauses. Otherwise, the very first press plays track 0. Later presses
     * reload the current track from the start and seek back to the seek bar's saved position, so a
     * pause at 83000 ms resumes there. Every exception is swallowed.
     */
    public void togglePlay() {
        if (MusicScanner.songs.size() <= 0) return;
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setBackground(getResources().getDrawable(R.drawable.ic_play));
                } else {
                    ledEnabled = true;
                    if (firstPlay) {
                        firstPlay = false;
                        playTrack(0);
                    } else {
                        int lastProgress = songSeekBar.getProgress();
                        playTrack(currentIndex);
                        mediaPlayer.seekTo(lastProgress);
                        startProgressTimer();
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Each channel is masked out of the packed colour. 0xFF8000 gives r -1 as a signed byte, g
     * -128, and b 0.
     */
    public void sendColor(int rgb) {
        if (!ledEnabled) return;
        byte r = (byte) ((rgb & 0x00ff0000) >> 16);
        byte g = (byte) ((rgb & 0x0000ff00) >> 8);
        byte b = (byte) (rgb & 0x000000ff);
        // Colour command frame sent to the connected lights
        if (r != 0 && g != 0 && b != 0)
            MyApplication.getInstance().writeToAll(new byte[]{126, 7, 5, 3, r, g, b, 0, -17});
    }

    /**
     * The field keeps the cancelled Timer. Timer.cancel has no effect on an already cancelled
     * timer, so repeated calls are harmless.
     */
    public void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    /**
     * Called when a fragment transaction shows or hides this fragment.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        boolean enableLed;
        // When isHidden() is true, a playing track is paused through togglePlay and LED output is turned
        // off. If nothing is playing, the method returns early and ledEnabled keeps its value.
        if (isHidden()) {
            if (mediaPlayer == null) return;
            if (!mediaPlayer.isPlaying()) return;
            // The player is known to be playing here, so togglePlay takes its pause branch.
            togglePlay();
            enableLed = false;
        } else {
            enableLed = true;
        }
        ledEnabled = enableLed;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Each resume with permissions rebuilds the player, reloads the songs and replaces the
     * adapter. setupPlayer pauses and releases any player already running.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hasPermissions()) {
            bindViews();
            setupPlayer();
            MusicScanner.loadSongs(requireContext());
            setupList();
            // The fresh player isn't playing, so this changes nothing.
            pausePlayback();


        } else {
            // The dialog is shown again on every resume while permissions are missing. Cancel only
            // dismisses it.
            AlertDialog alertDialog = new AlertDialog.Builder(requireContext())
                    .setTitle(getResources().getString(R.string.dialog_mic_title))
                    .setMessage(getResources().getString(R.string.dialog_mic_message))
                    .setIcon(R.drawable.ic_icon)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        openAppSettings(dialog, which);
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        // do nothing
                    })
                    .create();

            alertDialog.show();
            // getButton returns the buttons only after show() has created them, so this must
            // follow show().
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));

        }
    }

    /**
     * This stays true until playTrack first runs. togglePlay uses it to start from track 0.
     */
    boolean firstPlay = true;


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_pre) {
            if (MusicScanner.songs.size() <= 0) return;
            // From index 0 the index is set to the list size and then pre-decremented to the last
            // track. In a list of 5, index 0 becomes 4 and index 3 becomes 2.
            currentIndex = currentIndex - 1 < 0 ? MusicScanner.songs.size() : currentIndex;
            playTrack(--currentIndex);

        } else if (viewId == R.id.iv_play) {
            togglePlay();
        } else if (viewId == R.id.iv_next) {
            if (MusicScanner.songs.size() <= 0) return;
            currentIndex = currentIndex + 1 >= MusicScanner.songs.size() ? 0 : currentIndex + 1;
            playTrack(currentIndex);
        }
    }

    /**
     * A returned URI is prepared on the current player without starting it, and without changing
     * the list selection or labels.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri song = data.getData();
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.reset();
                }
                mediaPlayer.setDataSource(getContext(), song);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When permissions are held, onResume runs after this and repeats the setup, replacing the
        // player created here.
        rootView = inflater.inflate(R.layout.fragment_music, container, false);
        // Without permissions only the request is made; onResume performs the same setup once
        // permissions are held.
        if (!hasPermissions()) {
            requestPermissions();
        } else {
            bindViews();
            setupPlayer();
            MusicScanner.loadSongs(getContext());
            setupList();
            pausePlayback();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is stopped first so its task can't call into a player after release. The
        // Visualizer is released along with the player whose session it captures.
        stopProgressTimer();
        if (mediaPlayer != null) mediaPlayer.release();
        if (visualizer != null) visualizer.release();
    }
}
