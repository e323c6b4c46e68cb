/*
 * Circular yellow-to-white picker with the same touch and sampling scheme as the hue picker.
 * onDraw fills a disc with a sweep from yellow to white, rings it with an outline in the picked
 * color and draws a black thumb. The disc is also painted into an offscreen bitmap created by
 * onSizeChanged. Touches move the thumb inside the disc, or clamp it to the rim, and the color
 * under it is then read from that bitmap. getCurrentColor and getColorArray expose the result.
 */
package com.tordadex.lightshow.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker2 extends View {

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
    Paint strokePaint = new Paint();

    private float ratio = 2;
    private Bitmap bitmap = null;
    private Bitmap spareBitmap = null;
    private ShapeDrawable shapeDrawable = null;

    private float innerX = 0;
    private float innerY = 0;
    private float innerSize = 0;
    private int top = 0;
    private int left = 0;
    private int right = 0;
    private int bottom = 0;
    /**
     * Starts as opaque yellow, the color at the sweep's start angle.
     */
    private int color =0xFFFFff00;
    private int[] rgb = new int[3];
    private boolean visible = false;
    private int liveUpdate = 0;

    /**
     * 计算色盘内方形区域的边界（left、top、right、bottom）
     */
    private void computeBounds() {
        // (3 - 2√2)·R is the radius of the circle that fits the top-left gap between the disc and
        // its bounding square, and (R + r)/√2 is that circle's center offset on each axis.
        // Example: center (50, 80) and R 48 give r ≈ 8.24 and an offset of about 39.76, so innerX
        // ≈ 10.24 and innerY ≈ 40.24. After subtracting thumbRadius 2, the square spans x from
        // about 4 to 16.5 and y from about 34 to 46.5, then truncates to int.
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
     * 描绘由黄到白的色环
     *
     * @param canvas
     */
    private void drawSweepGradient(Canvas canvas) {
        // With only two colors, yellow sits at the 0° start on the positive x axis and blends
        // toward white clockwise. White meets yellow again with a hard edge at 360°. ringPaint
        // keeps its fill style, so this is a full disc.
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, new int[]{0xFFFFff00,0xFFFFffff}, null);
        ringPaint.setShader(sweepGradient);
        ringPaint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY, radius, ringPaint);
        // Mirrors the disc into the bitmap so getPointColor reads the same pixels shown on screen.
        bufferCanvas.drawCircle(centerX, centerY, radius, ringPaint);
    }


    private void drawStrokeRing(Canvas canvas) {
        // The outline shows the picked color at 5% of the radius in width. It is drawn only on
        // screen, so it never affects sampling.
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
        // The thumb is kept out of the bitmap, so sampling under it returns the disc color.
        canvas.drawCircle(pointX, pointY, thumbRadius, thumbPaint);
    }

    /**
     * Returns true for points strictly inside the radius. Example: center (50, 80), radius 48,
     * touch (50, 30) takes the vertical-line branch with offset 50, which is not below 48, so the
     * result is false.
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
        // Scales the touch offsets by radius over distance to put the thumb on the rim. This is
        // reached only after isNearCenter failed, so the distance is at least the radius. Example:
        // center (50, 80), radius 48, touch (110, 160) gives offsets 60 and 80, distance 100 and
        // scale 0.48, so the offsets become 28.8 and 38.4.
        float sx = Math.abs(x - centerX);
        float sy = Math.abs(y - centerY);
        float sxy = (float) Math.sqrt(sx * sx + sy * sy);
        float r = radius / sxy;

        sx *= r;
        sy *= r;
        // A point on an axis through the center moves along that axis to the rim.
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
     * Called on every onDraw. In this class the thumb and both halo paints are black, whatever the
     * picked color.
     */
    public void setupPaints() {
        thumbPaint.setColor(0xff000000);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(10);
        thumbPaint.setAntiAlias(true);
        haloPaint.setColor(0xff000000);
        haloPaint.setStyle(Paint.Style.STROKE);
        haloPaint.setStrokeWidth(20);
        haloPaint.setAntiAlias(true);
        outerHaloPaint.setColor(0xff000000);
        outerHaloPaint.setStyle(Paint.Style.STROKE);
        outerHaloPaint.setStrokeWidth(30);
        outerHaloPaint.setAntiAlias(true);
    }


    public ColorPicker2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int getPointColor() {
        // Truncates the thumb position to a pixel, and keeps the current color when the position
        // falls past the bitmap's width or height. The bitmap holds the disc only after onDraw has
        // painted into it.
        if (pointX >= bitmap.getWidth() || pointY >= bitmap.getHeight())
            return color;

        return bitmap.getPixel((int) pointX, (int) pointY);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * The same array instance comes back on every call, overwritten with the current red, green
     * and blue.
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
     * 绘制色环和指示点
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setupPaints();
        // The disc must be drawn first, so that the outline and then the thumb stay visible on
        // top.
        drawSweepGradient(canvas);
        drawStrokeRing(canvas);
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
        // Both branches center the disc in the view. The radius is half the smaller side minus a
        // twenty-fifth kept for the thumb. Example: 100 by 160 gives center (50, 80) and radius
        // 50, then thumbRadius 2 and disc radius 48.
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
        radius = centerX > centerY ? centerY : centerX;
        // A resize also recenters the thumb.
        pointX = centerX;
        pointY = centerY;
        thumbRadius = radius / 25;
        radius = radius * 24 / 25;

        // The replacement bitmap starts empty until the next onDraw repaints the disc into it.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(bitmap);
        computeBounds();
        ratio = innerSize / thumbRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Samples where the thumb stood after the previous event, so while dragging the color
        // trails the thumb by one event. ACTION_UP then reads the final spot.
        color = getPointColor();
        switch (event.getAction()) {
            /**
             * 第一次被点击的时候调用
             */
            case MotionEvent.ACTION_DOWN:
                // The thumb follows the finger inside the disc and is clamped to the rim outside
                // it.
                if (isNearCenter(event.getX(), event.getY())) {
                    pointX = event.getX();
                    pointY = event.getY();
                } else {
                    clampToCircle(event.getX(), event.getY());
                }
                if (liveUpdate != 0)
                    color = getPointColor();
                invalidate();
                // Consuming ACTION_DOWN keeps this view receiving the rest of the gesture's move
                // and up events.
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
