package app.audio;

import android.graphics.Color;

/**
 * The light-show palette: 140 hues round the colour wheel, each with all three channels above
 * zero, so every entry can be sent.
 */
public abstract class ColorMap {
    public static final int[] colors = new int[140];

    static {
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[]{i * 360f / colors.length, 0.8f, 1f});
        }
    }

    /**
     * The colour r, g, b at loudness level, from 0 (dark) to 1 (full); levels outside that range
     * are clamped, so each channel stays within 0–255.
     */
    public static int colorFor(float level, int r, int g, int b) {
        float k = Math.max(0f, Math.min(1f, level));
        return Color.rgb((int) (r * k), (int) (g * k), (int) (b * k));
    }
}
