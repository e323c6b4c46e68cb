/*
 * Prepares files for recordings. The static block builds two directory paths under external
 * storage and creates any that are missing when the class loads. createRecordFile then returns an
 * empty file whose location depends on the SDK level.
 */
package app.audio;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public abstract class AppStorage {
    public static final String rootDir;
    public static final String testDir;

    static {
        rootDir = Environment.getExternalStorageDirectory().getPath() + File.separator;
        testDir = rootDir + "Test" + File.separator;
        // 初始化文件系统
        File rootDirectory = new File(rootDir);
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }
        File testDirectory = new File(testDir);
        if (!testDirectory.exists()) {
            testDirectory.mkdirs();
        }
    }

    public static File createRecordFile(Context context, String fileName) {
        File targetFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q on, the file goes into the app's own external files directory, in its
            // "mounted" subfolder, instead of testDir.
            targetFile = new File(context.getExternalFilesDir("mounted").getAbsolutePath(), fileName); // 沙盒目录
        }else{
            targetFile = new File(testDir + fileName);
        }
        // An existing file of the same name is deleted first, so each call starts empty. A failure
        // in createNewFile is only printed, and the File is still returned.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        try {
            targetFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return targetFile;
    }
}
