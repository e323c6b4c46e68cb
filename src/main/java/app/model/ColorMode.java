package app.model;

/**
 * The four pickers of the colour screen.
 */
public enum ColorMode {
    COLOR_FULL, COLOR_WARM_COLD, COLOR_BLACK_WHITE, COLOR_WHEEL
}
