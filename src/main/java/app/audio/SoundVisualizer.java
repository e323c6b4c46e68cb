package app.audio;

import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.tordadex.lightshow.MyApplication;

import java.io.File;
import java.io.IOException;

/**
 * getInstance returns one shared instance, created on its first call.
 */
public class SoundVisualizer {

    private static SoundVisualizer instance;
    private MediaRecorder recorder;
    private File outputFile;
    private float amplitude;
    private RecordHandler handler = null;
    public boolean isRecording = false;
    private volatile boolean isSampling = false;
    /**
     * isLoopRunning keeps the sampling thread alive. isSampling only decides whether the recorder
     * is read.
     */
    private volatile boolean isLoopRunning = true;
    private float previousLevel = 0;
    private Thread recordThread;

    private boolean isColorChanged = true;

    // 采样循环
    private void sampleLoop() {
        while (isLoopRunning) {

            try {

                if (isSampling) {
                    // getMaxAmplitude returns the peak since its previous call, and 0 on its first
                    // call.
                    amplitude = recorder.getMaxAmplitude();

                    // log10 needs a positive input, so zero amplitudes are skipped.
                    if (amplitude > 0 && amplitude < 1000000f) {
                        // 20·log10 converts the peak to a level. For example, an amplitude of 1000
                        // gives 60.
                        float rawLevel = (float) Math.log10(amplitude) * 20;

                        LevelSmoother.updateLevel(rawLevel);

                        // The threshold is 120 − Prefs.sensitivity. With the default of 60, the
                        // smoothed level must exceed 60.
                        if (LevelSmoother.previousLevel > (120 - Prefs.sensitivity) && Math.abs(rawLevel - LevelSmoother.previousLevel) > 10) {
                            previousLevel = LevelSmoother.previousLevel;
                            // The index is amplitude mod 140, so ColorMap.colors needs at least
                            // 140 entries.
                            sendColor(ColorMap.colorFor((rawLevel - 30f) * 0.02f, Color.red(ColorMap.colors[(int) amplitude % 140]), Color.green(ColorMap.colors[(int) amplitude % 140]), Color.blue(ColorMap.colors[(int) amplitude % 140])));
                            isColorChanged = true;
                        } else {
                            if(isColorChanged){
                                isColorChanged = false;
                            }

                        }
                    }

                }

                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                isSampling = false;
            }
        }
    }

    // 开始录制
    private void startRecording(File out) {
        try {
            // 基本参数设置
            recorder = new MediaRecorder();

            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(out.getAbsolutePath());

            recorder.prepare();
            recorder.start();

            // isRecording stays set only when prepare and start succeed; the sampling thread
            // starts only then.
            isRecording = true;

        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            isRecording = false;
            return;
        }
        // 采样线程
        recordThread = new Thread(() -> {
            sampleLoop();
        });
        recordThread.start();
    }

    // 获取对象
    public static SoundVisualizer getInstance() {
        if (instance == null) {
            instance = new SoundVisualizer();
        }
        return instance;
    }

    // 停止录制
    public void stopRecording() {
        if (isRecording) {
            // Clearing isLoopRunning ends the loop after its current sleep; the join waits for
            // that, so that the loop never reads the recorder after the reset.
            isSampling = false;
            isLoopRunning = false;
            isRecording = false;
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            recorder.reset();
            recorder.release();
            outputFile.delete();
            LevelSmoother.smoothedLevel = 0;
        }
    }

    // 采样开始
    public void startSampling() {
        if (handler == null) {
            // The no-argument Handler binds to the calling thread's Looper, so the first
            // startSampling call must come from a Looper thread.
            handler = new RecordHandler();
        }
        // startSampling sets isRecording before the message is handled, so repeated calls in the
        // meantime return here.
        if (isRecording) {
            return;
        }
        isSampling = true;
        isRecording = true;
        isLoopRunning = true;
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);

    }

    class RecordHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // 采样开始
                isSampling = true;
                // 音频文件创建
                outputFile = AppStorage.createRecordFile(MyApplication.getInstance(), "test.amr");
                // 音频数据流记录初始化
                startRecording(outputFile);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Splits the color into red, green and blue bytes, and alpha is ignored.
     */
    public void sendColor(int color) {
        byte[] c = new byte[3];
        c[0] = (byte) ((0xFF0000 & color) >> 16);
        c[1] = (byte) ((0xFF00 & color) >> 8);
        c[2] = (byte) (0xFF & color);

        // Sends only when all three channels are nonzero. For example, pure red 0xFF0000 is never
        // sent.
        if ((c[0] != 0) && (c[1] != 0) && (c[2] != 0)) {
            byte[] data = new byte[9];
            data[0] = 0x7e;
            data[1] = 0x07;
            data[2] = 0x05;
            data[3] = 0x03;
            data[4] = c[0];
            data[5] = c[1];
            data[6] = c[2];
            data[7] = 0x00;
            data[8] = (byte) 0xef;
            MyApplication.getInstance().writeToAll(data);
        }
    }
}
