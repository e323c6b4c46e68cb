/*
 * Compound button that inflates a layout holding a tip label, a colored container and a hook
 * image, and draws all of it clipped to a rounded rectangle. onLayout keeps bounds equal to the
 * view size, and draw masks the children with those bounds and the corner radius. The setters
 * recolor the container, switch the label between preset types and toggle the hook.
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordadex.lightshow.R;

public class BtnColor extends RelativeLayout{

    TextView tipText;
    RelativeLayout container;
    ImageButton hook;

    private final RectF bounds = new RectF();
    private final Paint clipPaint = new Paint();
    private final Paint fillPaint = new Paint();

    private float corner = 4.0f;

    /**
     * Sets up the mask: fillPaint paints an opaque white shape, and clipPaint composites with
     * SRC_IN so only content lying over that shape is kept. The 4 dp default corner is converted
     * to pixels here, e.g. density 2.0 gives 8 px.
     */
    private void initPaints() {
        clipPaint.setAntiAlias(true);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(0xFFFFFFFF);

        Resources r = this.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        float density = dm.density;
        corner = corner * density;

    }

    public void setBackgroundRgb(int r, int g, int b) {
        container.setBackgroundColor(Color.rgb(r,g,b));
    }

    public BtnColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        // The child views can only be found after inflating into this layout, and setShowHook and
        // setBtnType below need those fields set.
        LayoutInflater.from(context).inflate(R.layout.layout_btn_color, this, true);
        tipText = findViewById(R.id.tv_tips);
        container = findViewById(R.id.container);
        hook = findViewById(R.id.hook);
        setShowHook(false);
        setBtnType(1);
    }

    @Override
    public void draw(Canvas canvas) {
        // The outer layer receives the white rounded rectangle. The inner layer collects the
        // children, and restore merges it through SRC_IN, which drops every pixel outside the
        // rounded corners.
        canvas.saveLayer(bounds, fillPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, corner,corner, fillPaint);
        canvas.saveLayer(bounds, clipPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed,int l,int t,int r,int b) {
        super.onLayout(changed, l, t, r, b);
        int width = getWidth();
        int height = getHeight();
        bounds.set(0,0, width, height);
    }

    /**
     * Reads the first three entries as red, green and blue, each expected in 0 to 255.
     */
    public void setBackGroundColor(int[] rgb) {
        container.setBackgroundColor(Color.rgb(rgb[0],rgb[1],rgb[2]));
    }

    /**
     * Type 1 only clears the label. Type 2 shows CCT on yellow and type 3 shows W on white, both
     * with translucent gray text (alpha 66 of 255). Any other value changes nothing.
     */
    public void setBtnType(int type) {
        switch (type) {
            case 1:
                tipText.setText("");
                break;
            case 2:
                tipText.setText("CCT");
                tipText.setTextColor(Color.argb(66,66,66,66));
                setBackgroundRgb(255,255,0);
                break;
            case 3:
                tipText.setText("W");
                tipText.setTextColor(Color.argb(66,66,66,66));
                setBackgroundRgb(255,255,255);
                break;
            default:break;
        }
    }

    /**
     * The value is used as pixels exactly as given, without the density scaling initPaints applies
     * to the default.
     */
    public void setCorner(float corner) {
        this.corner = corner;
        invalidate();
    }

    /**
     * INVISIBLE hides the hook but keeps its space in the layout.
     */
    public void setShowHook(boolean showHook) {
        if(showHook) {
            hook.setVisibility(View.VISIBLE);
        } else {
            hook.setVisibility(View.INVISIBLE);
        }
    }
}
