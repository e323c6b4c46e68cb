package com.tordadex.lightshow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tordadex.lightshow.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import data.BleDevice;

/**
 * The start (not a test: surefire's default includes skip this name). Starts the app under
 * Robolectric from its launch intent with the stand-in lights of the system property {@code lights}
 * (two by default), lets it scan and connect them, saves MainActivity with each bottom tab to
 * target/screens/ and prints the frames each light received.
 * Run: mvn -q test -Dtest=LaunchApp [-Dlights=NAME@MAC,...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowAudioVisualizer.class, ShadowMicRecorder.class})
public class LaunchApp {

    static File screenshot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    @Test
    public void run() throws Exception {
        AppTestSupport.grantAll();
        MainActivity main = AppTestSupport.launchApp(System.getProperty("lights", AppTestSupport.TWO_LIGHTS));
        for (int tab : new int[]{R.id.colorFragment, R.id.modeFragment, R.id.musicFragment, R.id.micFragment, R.id.timerFragment}) {
            AppTestSupport.openTab(main, tab);
            String name = main.getResources().getResourceEntryName(tab);
            System.out.println("screen: " + screenshot(main.getWindow().getDecorView(), name));
        }
        for (BleDevice light : AppTestSupport.lights()) {
            System.out.println("light " + light.getName() + " (" + light.getMac() + ") received:");
            for (String frame : AppTestSupport.frames(light)) System.out.println("  " + frame);
        }
    }

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(LaunchApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
