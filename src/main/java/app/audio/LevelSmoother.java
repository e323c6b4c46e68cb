/*
 * Keeps one exponentially smoothed level in static fields. Each updateLevel call moves it a fifth
 * of the way to the input: from 0 toward 50 it becomes 10.
 */
package app.audio;

public abstract class LevelSmoother {
    public static float previousLevel = 0f;
    public static float smoothedLevel = 0f;

    // 对输入电平做指数平滑
    public static void updateLevel(float rawDb) {
        final float smoothingFactor = 0.2f;
        smoothedLevel =  previousLevel + smoothingFactor * (rawDb - previousLevel);

        previousLevel = smoothedLevel;
    }


}
