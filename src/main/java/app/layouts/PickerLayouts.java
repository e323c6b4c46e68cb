package app.layouts;

import com.tordadex.lightshow.R;

/**
 * Layouts of the picker dialogs. Only the time picker exists, so both types use its layout.
 */
public abstract class PickerLayouts {
    public static final int typeOneLayout = R.layout.pickerview_time;
    public static final int defaultLayout = R.layout.pickerview_time;
}
