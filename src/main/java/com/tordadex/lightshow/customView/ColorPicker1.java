/*
 * Circular hue picker. onDraw paints a hue sweep overlaid with a white-to-transparent radial fade,
 * so the center is white and the rim saturated. On top go an outline in the picked color and a
 * black thumb ring. The disc is also painted into an offscreen bitmap. Touches move the thumb
 * inside the disc, or onto its rim when the finger is outside, and the picked color is read from
 * the bitmap pixel under the thumb. onSizeChanged must run before drawing or touching, because it
 * sets the geometry and creates the bitmap.
 */
package com.tordadex.lightshow.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker1 extends View {

    private Canvas bufferCanvas;
    private int height = 0;
    private int width = 0;
    private float centerX = 0;
    private float centerY = 0;
    private float radius = 0;
    private float pointX = 0;
    private float pointY = 0;
    private float thumbRadius = 0;
    private Paint ringPaint = new Paint();
    private Paint thumbPaint = new Paint();
    private Paint haloPaint = new Paint();
    private Paint outerHaloPaint = new Paint();
    private float ratio = 2;
    private Bitmap bitmap = null;
    private Bitmap spareBitmap = null;
    private ShapeDrawable shapeDrawable = null;
    private Matrix matrix = new Matrix();

    private float innerX = 0;
    private float innerY = 0;
    private float innerSize = 0;
    private int top = 0;
    private int left = 0;
    private int right = 0;
    private int bottom = 0;
    /**
     * Picked color. It starts as opaque red, the hue at the sweep's start angle.
     */
    private int color = 0xffff0000;
    private int[] rgb = new int[3];
    private boolean visible = true;
    private boolean pressed = false;
    private int liveUpdate = 0;

    /**
     * 计算色盘内方形区域的边界（left、top、right、bottom）
     */
    private void computeBounds() {
        // (3 - 2√2)·R is the radius of the largest circle that fits the corner gap between the
        // disc and its bounding square. Its center sits (R + r)/√2 from the disc center on each
        // axis, toward the top-left. Example: center (100, 100) and R 96 give r ≈ 16.47 and innerX
        // ≈ 20.47. After subtracting thumbRadius 4, the square runs from about 8 to about 32.9 on
        // each axis before truncation to int.
        innerSize = (float) ((3 - 2 * Math.sqrt(2)) * radius);
        innerX = (float) ((radius + innerSize) / Math.sqrt(2));
        innerY = innerX;
        innerX = centerX - innerX;
        innerY = centerY - innerY;
        innerSize -= thumbRadius;
        left = (int) (innerX - innerSize);
        top = (int) (innerY - innerSize);
        right = (int) (innerX + innerSize);
        bottom = (int) (innerY + innerSize);
    }

    /**
     * 描绘由白到透明的径向渐变
     *
     * @param canvas
     */
    private void drawRadialGradient(Canvas canvas) {
        // Opaque white at the center fades to fully transparent at the radius, so when drawn over
        // the hue sweep it lightens the disc toward the middle.
        RadialGradient r = new RadialGradient(centerX, centerY, radius, new int[]{0xffffffff, 0x00000000}, null, Shader.TileMode.CLAMP);
        ringPaint.setShader(r);
        canvas.drawCircle(centerX, centerY, radius, ringPaint);
        // Drawing the same shape into the bitmap keeps its pixels matching the screen for
        // getPointColor.
        bufferCanvas.drawCircle(centerX, centerY, radius, ringPaint);
    }

    /**
     * 描绘彩色色环
     *
     * @param canvas
     */
    private void drawSweepRing(Canvas canvas) {
        // Sweep colors start on the positive x axis and run clockwise: red, magenta, blue, cyan,
        // green, yellow, then red again, so there is no seam at 0°. ringPaint keeps its default
        // fill style, so this paints a full disc, not a ring.
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY,
                new int[]{0xffff0000, 0xffff00ff, 0xff0000ff, 0xff00ffff,
                        0xff00ff00, 0xffffff00, 0xffff0000},
                null);
        ringPaint.setShader(sweepGradient);
        ringPaint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY, radius, ringPaint);
        bufferCanvas.drawCircle(centerX, centerY, radius, ringPaint);
    }

    Paint strokePaint = new Paint();

    /**
     * 描绘外轮廓
     *
     * @param canvas
     */
    private void drawOutline(Canvas canvas) {
        // Stroke width is 5% of the radius. The outline is drawn only on screen and not into the
        // bitmap, so sampling never picks up its color.
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth((float) (radius * 0.05));
        canvas.drawCircle(centerX, centerY, radius, strokePaint);
    }

    /**
     * 描绘指示灯
     *
     * @param canvas
     */
    private void drawPointer(Canvas canvas) {
        // The thumb is also drawn only on screen, so it never appears in the sampled bitmap.
        canvas.drawCircle(pointX, pointY, thumbRadius, thumbPaint);

    }

    /**
     * Returns true when the point lies strictly inside the disc radius. A point on the center's
     * vertical or horizontal line uses its single-axis offset. Any other point uses the Euclidean
     * distance, e.g. offsets 30 and 40 give 50.
     */
    private boolean isNearCenter(float x, float y) {
        float distance = 0;
        if (x == centerX && y != centerY) {
            distance = Math.abs(y - centerY);

            if (distance < radius)
                return true;
            else
                return false;
        }
        if (x != centerX && y == centerY) {
            distance = Math.abs(x - centerX);

            if (distance < radius)
                return true;
            else
                return false;
        }
        if (x == centerX && y == centerY) {
            distance = 0;
        } else if (x == centerX) {
            distance = 0;
        } else {
            float sidex = Math.abs(x - centerX);
            float sidey = Math.abs(y - centerY);

            distance = (float) Math.sqrt(sidex * sidex + sidey * sidey);
        }
        if (distance < radius)
            return true;
        else
            return false;
    }

    /**
     * 来到最大半径圆上
     *
     * @param x
     * @param y
     */
    public void clampToCircle(float x, float y) {
        // Projects a point outside the disc onto its rim by scaling both offsets by radius over
        // distance. Callers pass only points where isNearCenter failed, so the distance is at
        // least the radius and never zero. Example: center (100, 100), radius 96, touch (40, 20)
        // gives offsets 60 and 80, distance 100 and scale 0.96, so the offsets become 57.6 and
        // 76.8.
        float sx = Math.abs(x - centerX);
        float sy = Math.abs(y - centerY);
        float sxy = (float) Math.sqrt(sx * sx + sy * sy);
        float r = radius / sxy;

        sx *= r;
        sy *= r;
        // A point on an axis through the center goes straight to the rim on that axis, e.g. (200,
        // 100) gives (196, 100).
        if (x == centerX) {
            pointX = centerX;
            if (y > centerY)
                pointY = centerY + radius;
            else
                pointY = centerY - radius;
        } else if (y == centerY) {
            pointY = centerY;
            if (x > centerX)
                pointX = centerX + radius;
            else
                pointX = centerX - radius;
        } else if (x < centerX && y < centerY) {
            pointX = centerX - sx;
            pointY = centerY - sy;
        } else if (x < centerX) {
            pointX = centerX - sx;
            pointY = centerY + sy;
        } else if (y < centerY) {
            pointX = centerX + sx;
            pointY = centerY - sy;
        } else {
            pointX = centerX + sx;
            pointY = centerY + sy;
        }
    }


    /**
     * Called on every onDraw, so the halo paints follow the current color. The thumb is always a
     * black 10 px stroke.
     */
    public void setupPaints() {
        thumbPaint.setColor(0xff000000);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(10);
        thumbPaint.setAntiAlias(true);
        haloPaint.setColor(color);
        haloPaint.setStyle(Paint.Style.STROKE);
        haloPaint.setStrokeWidth(20);
        haloPaint.setAntiAlias(true);
        outerHaloPaint.setColor(color);
        outerHaloPaint.setStyle(Paint.Style.STROKE);
        outerHaloPaint.setStrokeWidth(30);
        outerHaloPaint.setAntiAlias(true);
    }


    public ColorPicker1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int getPointColor() {
        // The thumb position is truncated to whole pixels. Outside the bitmap's width or height,
        // the current color is kept. The bitmap holds the disc only after an onDraw, so a touch
        // before that reads a transparent pixel.
        if (pointX >= bitmap.getWidth() || pointY >= bitmap.getHeight())
            return color;

        return bitmap.getPixel((int) pointX, (int) pointY);
    }

    /**
     * Returns the same array on every call, refilled from the current color. A caller that keeps
     * it will see later values.
     */
    public int[] getColorArray() {
        rgb[0] = Color.red(color);
        rgb[1] = Color.green(color);
        rgb[2] = Color.blue(color);
        return rgb;
    }

    public int getCurrentColor() {
        return color;
    }

    /**
     * 绘制色盘和指示点
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        setupPaints();
        // Order matters: the white fade must land on top of the hue sweep in both the screen and
        // the bitmap, and the outline and thumb go on top of both.
        drawSweepRing(canvas);	//画彩色环
        drawRadialGradient(canvas);	//画白色渐变环
        drawOutline(canvas);

        drawPointer(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 测量View的宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 在View的大小发生变化是调用的函数
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        height = h;
        width = w;
        // Both branches center the disc in the view. The radius is half the smaller side, and a
        // twenty-fifth of it is set aside for the thumb. Example: 300 by 200 gives center (150,
        // 100) and radius 100, then thumbRadius 4 and disc radius 96.
        if (w == h || w > h)// 使用高作为基准
        {
            centerX = (float) (w / 2.0);
            centerY = (float) (h / 2.0);
        } else
        // 使用宽作为基准
        {
            centerX = (float) (w / 2.0);
            centerY = (float) (h / 2.0);
        }
        radius = centerX > centerY ? centerY : centerX;	//以园的半径为ratio控件的x轴和y轴的较小值
        // The thumb returns to the center on every size change.
        pointX = centerX;
        pointY = centerY;
        thumbRadius = radius / 25;
        radius = radius * 24 / 25;

        // Each resize creates a new, empty bitmap, which the next onDraw fills again.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(bitmap);
        computeBounds();
        ratio = innerSize / thumbRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This samples at the thumb position left by the previous event, before this event moves
        // the thumb. With liveUpdate at 0, the color lags one event behind while dragging, and
        // ACTION_UP samples the final position.
        color = getPointColor();
        switch (event.getAction()) {
            /**
             * 第一次被点击的时候调用
             */
            case MotionEvent.ACTION_DOWN:
                // Inside the disc the thumb follows the finger. Outside it, the thumb is pinned to
                // the rim.
                if (isNearCenter(event.getX(), event.getY())) {
                    pointX = event.getX();
                    pointY = event.getY();
                } else {
                    clampToCircle(event.getX(), event.getY());
                }
                if (liveUpdate != 0)
                    color = getPointColor();
                invalidate();
                // Returning true on ACTION_DOWN claims the gesture, so the following move and up
                // events are delivered to this view.
                return true;

            /**
             * 进行滑动时调用的方法
             */
            case MotionEvent.ACTION_MOVE:
                if (isNearCenter(event.getX(), event.getY())) {
                    pointX = event.getX();
                    pointY = event.getY();
                } else {
                    clampToCircle(event.getX(), event.getY());
                }
                if (liveUpdate != 0)
                    color = getPointColor();
                invalidate();
                break;

            /**
             * 拿起手指时调用
             */
            case MotionEvent.ACTION_UP:
                color = getPointColor();
                break;
        }

        return super.onTouchEvent(event);
    }

}
