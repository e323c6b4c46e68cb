package com.tordadex.lightshow.customView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel picker of the colour screen: ColorPicker1's round hue wheel.
 */
public class ColorPicker4 extends ColorPicker1 {

    public ColorPicker4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
