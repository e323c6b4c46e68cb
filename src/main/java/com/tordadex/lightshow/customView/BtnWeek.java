/*
 * Rounded day-of-week toggle that inflates a label inside a colored container and masks its
 * drawing to a rounded rectangle that onLayout sizes. The setSelect overloads switch between a
 * blue selected look and an unselected look. The constructor starts the view unselected, with a
 * white background and black text.
 */
package com.tordadex.lightshow.customView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordadex.lightshow.R;

public class BtnWeek extends RelativeLayout{


    TextView weekText;
    RelativeLayout container;

    private final RectF bounds = new RectF();
    private final Paint clipPaint = new Paint();
    private final Paint fillPaint = new Paint();

    private float radius = 40.f;

    /**
     * Converts the 40 dp default radius to pixels, e.g. 120 px at density 3.0.
     */
    private void initPaints() {
        clipPaint.setAntiAlias(true);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(0xFFFFFFFF);

        Resources r = this.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        float density = dm.density;
        radius = radius * density;

    }


    /**
     * Only the value 1 selects. Any other byte gives a translucent gray background (alpha 66)
     * rather than the white that setSelect(false) uses.
     */
    public void setSelect(byte s) {
        if(s == 1) {
            container.setBackgroundColor(Color.rgb(0,0,255));
            weekText.setTextColor(Color.WHITE);
        }else {
            container.setBackgroundColor(Color.argb(66,66,66,66));
            weekText.setTextColor(Color.BLACK);
        }
    }

    public void setSelect(boolean s) {
        if(s) {
            container.setBackgroundColor(Color.rgb(0,0,255));
            weekText.setTextColor(Color.WHITE);
        }else {
            container.setBackgroundColor(Color.rgb(255,255,255));
            weekText.setTextColor(Color.BLACK);
        }
    }

    /**
     * The container and label lookups must follow the inflate, and setSelect(false) needs both
     * fields set.
     */
    public BtnWeek(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_btn_week, this, true);
        initPaints();
        container = findViewById(R.id.container);
        weekText = findViewById(R.id.text_tip);
        setSelect(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // Uses the same two-layer mask as the color button: a white rounded rectangle underneath,
        // with the children merged through SRC_IN so anything outside the radius is cut away.
        canvas.saveLayer(bounds, fillPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, radius,radius, fillPaint);
        canvas.saveLayer(bounds, clipPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed,int l,int t,int r,int b) {
        super.onLayout(changed, l, t, r, b);
        int width = getWidth();
        int height = getHeight();
        // Keeping bounds at the current view size lets the mask follow every resize.
        bounds.set(0,0, width, height);
    }

    /**
     * Expects at least three entries: red, green and blue.
     */
    public void setBGColor(int[] rgb) {
        container.setBackgroundColor(Color.rgb(rgb[0],rgb[1],rgb[2]));
    }

    /**
     * Takes pixels directly, with no density scaling, and redraws.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setWeekStr(String str) {
        weekText.setText(str);
    }

}
