/*
 * Stores per-id settings in the private "data" SharedPreferences file, using keys built from the
 * id plus a suffix, and holds a static sensitivity value. A color is saved as three ints and read
 * back with the defaults 255, 0 and 0. A result defaults to 0.
 */
package app.audio;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class Prefs {

    /**
     * SoundVisualizer uses this as the threshold 120 − sensitivity.
     */
    public static int sensitivity = 60;

    public static int[] getRgb(Context context, int id) {
        int[] color = {0, 1, 2};
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Keys are the id followed by a letter, so id 3 uses "3r", "3g" and "3b".
        color[0] = sharedPreferences.getInt(id + "r", 255);
        color[1] = sharedPreferences.getInt(id + "g", 0);
        color[2] = sharedPreferences.getInt(id + "b", 0);
        return color;
    }

    public static void saveRgb(Context context, int id, int red, int green, int blue) {
        SharedPreferences.Editor editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        editor.putInt(id + "r", red);
        editor.putInt(id + "g", green);
        editor.putInt(id + "b", blue);
        editor.apply();
    }

    public static int getResult(Context context, int id) {
        return context.getSharedPreferences("data", Context.MODE_PRIVATE).getInt(id + "result", 0);
    }

    public static void saveResult(Context context, int id, int result) {
        SharedPreferences.Editor editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        editor.putInt(id + "result", result);
        editor.apply();
    }

    public static boolean isFirstLoad(Context context) {
        boolean temp = context.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("firstload", true);
        // Returns true just once. The first call finds no flag, stores false and reports true, and
        // every later call reports false.
        if(temp){
            context.getSharedPreferences("data",Context.MODE_PRIVATE).edit().putBoolean("firstload",false).apply();
            return temp;
        }
        return false;
    }

}
