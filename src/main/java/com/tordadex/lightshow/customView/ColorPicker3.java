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

/**
 * This class is used to render and support the color picker view. Relies on
 * the system view API to draw the view.
 */
public class ColorPicker3 extends View {
   
    private int height = 0; // The vertical dimension of the view
    private int width = 0; // The horizontal dimension of the view
    private float centerX = 0; // The x coordinate on the screen of the
                                                                                    // origin of the center of the color wheel.
    private float centerY = 0; // The y coordinate on the screen of the
                                                                                    // origin of the center of the color wheel.
    private float radius = 0; // The radius of the color wheel
    private float pointX = 0; // The x coordinate of the pointer
    private float pointY = 0; // The y coordinate of the pointer
    private float ringWidth = 0; // The radius of the pointer circle
   
    private Paint wheelPaint = new Paint();
    private Paint pointerPaint = new Paint();
    private Paint outlinePaint = new Paint();
    private Paint highlightPaint = new Paint();

    private float ratio = 2;

    private Bitmap colorBitmap = null;
    private Bitmap cacheBitmap = null;
    private Canvas bitmapCanvas;
   
    private ShapeDrawable shapeDrawable = null;
    private float selectorX = 0;
    private float selectorY = 0;
    private float offset = 0;
    private int boundTop = 0;
    private int boundLeft = 0;
    private int boundRight = 0;
    private int boundBottom = 0;
   
    private int currentColor = Color.WHITE;
    private int[] rgbArray = new int[3];
    private boolean flagB = true;
    private boolean flagC = false;
   
    private int continuousUpdate = 0;
   
    Paint circlePaint = new Paint();

    /**
     * This class method handles computing the bounds of the view.
     */
    private void computeBounds() {
            // Radius of the largest circle that fits in the corner between the wheel and its
            // enclosing square, tangent to both; 3 - 2√2 ≈ 0.172, so radius 96 gives about 16.47.
            this.offset = (float)((3-(2*Math.sqrt(2d)))*radius);
            // Per-axis distance from the wheel center to that corner circle's center: (96 + 16.47)
            // / √2 ≈ 79.53. The selector therefore sits up and to the left of the wheel.
            float diagonal = (float)((this.radius+this.offset)/Math.sqrt(2d));
            selectorX = centerX - diagonal;
            selectorY = centerY - diagonal;
            // Shrinks the corner circle by the pointer ring width. With ringWidth 4 the bounds
            // span about ±12.47 px around the selector before int truncation.
            this.offset = this.offset-this.ringWidth;
            boundLeft = (int)(selectorX-(offset));
            boundTop = (int)(selectorY-(offset));
            boundRight = (int)(selectorX+(offset));
            boundBottom = (int)(selectorY+(offset));
    }

    private void drawBorder(Canvas canvas) {
            // The border takes currentColor, so it shows the last picked color.
            circlePaint.setColor(this.currentColor);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setAntiAlias(true);
            // The stroke is 5% of the radius and centered on the circle. Half of it (2.4 px at
            // radius 96) lies outside the wheel, within the ringWidth margin.
            circlePaint.setStrokeWidth((float)(radius*0.05));
            canvas.drawCircle(centerX, centerY, radius, circlePaint); // color wheel border
    }

    private void drawPointer(Canvas canvas) {
            canvas.drawCircle(this.pointX, this.pointY, ringWidth, pointerPaint);
    }
   

    /**
     * Draw the color wheel on the view and on the bitmap the picked colors are read from.
     *
     * @param canvas The reference of the canvas
     */
    private void drawColorWheel (Canvas canvas) {
            // The sweep runs from opaque black to opaque white around the center.
            int colors[] = { 0xFF000000, 0xFFFFFFFF};
            SweepGradient s = new SweepGradient(centerX, centerY, colors, null);
            wheelPaint.setShader(s);
            wheelPaint.setAntiAlias(true);
            canvas.drawCircle(centerX, centerY, radius, wheelPaint); // color wheel
            // The same circle goes into colorBitmap so getPointColor reads what is shown. The
            // border and pointer are drawn only on the view canvas, so they never affect the
            // picked color.
            bitmapCanvas.drawCircle(centerX, centerY, radius, wheelPaint);
    }

    /**
     * Helper method to determine if the user has touched within the circle.
     *
    * @param x X position of touch
    * @param y Y position of touch
    * @return True if the user has touched within the circle, else false
    */
    private boolean isInsideWheel(float x, float y) {
            // The axis special cases give the same result as the general formula: the distance
            // from the center.
            float distance = 0, dx = 0;
            // point on the vertical line through the center
            if (x == centerX && y != centerY) {
                    distance = Math.abs(y - centerY);
                    // point on the centerpoint
            } else if (x == centerX && y == centerY) {
                    distance = 0;
                    // point on the horizontal line through the center
            } else if (y == centerY) {
                    distance = Math.abs(x - centerX);
            } else {
                    dx = Math.abs (x - centerX);
                    distance = Math.abs(y - centerY);
                    distance = (float)Math.sqrt((dx*dx)+(distance*distance));
            }

            // Strictly less: a touch exactly on the edge counts as outside and is snapped by
            // moveToEdge.
            if (distance < radius) {
                    return true;
            } else {
                    return false;
            }
    }

    /**
     * Helper method to move the pointer to the point on the circle which
     * is closest to the position the user has touched.
     *
     */
    public void moveToEdge(float touchX, float touchY) {
            float newX = Math.abs(touchX - centerX);
            float newY = Math.abs(touchY - centerY);
            float hypotenuse = (float) Math.sqrt((newX*newX)+(newY*newY));
            // Scales the touch offset to length radius along the same direction. With center
            // (100,150), radius 96 and touch (160,230), the offsets are 60 and 80 and the
            // hypotenuse is 100. The ratio is 0.96, giving pointer (157.6, 226.8).
            float lengthRatio = radius/hypotenuse;

            newX = newX * lengthRatio;
            newY = newY * lengthRatio;

            // On the vertical line through the center, the pointer goes to the bottom edge only
            // when the touch lies below the center, otherwise to the top. The horizontal case
            // mirrors this.
            if (touchX == centerX) {
                    this.pointX = centerX;
                    if (touchY > centerY) {
                            this.pointY = centerY + radius;
                    } else {
                            this.pointY = centerY - radius;
                    }
            } else if (touchY == centerY) {
                    this.pointY = centerY;
                    if (touchX > centerX) {
                            this.pointX = centerX + radius;
                    } else {
                            this.pointX = centerX - radius;
                    }
            } else if (touchX < centerX && touchY < centerY) {
                    this.pointX = centerX - newX;
                    this.pointY = centerY - newY;
            } else if (touchX < centerX) {
                    this.pointX = centerX - newX;
                    this.pointY = centerY + newY;
            } else if (touchY > centerY){
                    this.pointX = centerX + newX;
                    this.pointY = centerY + newY;
            } else {
                    this.pointX = centerX + newX;
                    this.pointY = centerY - newY;
            }
    }

    public void initPaints() {
            pointerPaint.setColor(0xFF000000);
            pointerPaint.setStyle(Paint.Style.STROKE);
            pointerPaint.setStrokeWidth(10);
            pointerPaint.setAntiAlias(true);
           
            outlinePaint.setColor(0xFF000000);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeWidth(20);
            outlinePaint.setAntiAlias(true);
           
            highlightPaint.setColor(0xFF000000);
            highlightPaint.setStyle(Paint.Style.STROKE);
            highlightPaint.setStrokeWidth(30);
            highlightPaint.setAntiAlias(true);
    }

    public ColorPicker3 (Context context, AttributeSet attrs) {
            super(context, attrs);
    }

    /**
     * getter method for the color at the point the user touched
     * @return the integer of the color at the pointer or the current color if out of bounds
     */
    private int getPointColor () {
    	// Coordinates truncate toward zero. Points past the right or bottom edge keep the previous
    	// color instead of reading outside the bitmap. Needs onSizeChanged to have created
    	// colorBitmap.
    	if (pointX >= colorBitmap.getWidth() || pointY >= colorBitmap.getHeight()) {
            return currentColor;
    	} else {
            return colorBitmap.getPixel((int)pointX, (int)pointY);
    	}
    }

    @Override
    public void draw (Canvas canvas) {
            super.draw(canvas);
    }

    /**
     * Returns the same array on every call, so a later call overwrites values a caller still
     * holds. Each channel is 0–255.
     */
    public int[] getColorArray() {
            rgbArray[0] = Color.red(this.currentColor);
            rgbArray[1] = Color.green(this.currentColor);
            rgbArray[2] = Color.blue(this.currentColor);
            return rgbArray;
    }



    public int getCurrentColor() { //the current color
            return this.currentColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Paints are reset every frame. Drawing goes wheel, border, pointer, so the pointer
            // ends on top.
            initPaints();
            drawColorWheel(canvas);
            drawBorder(canvas);
            drawPointer(canvas);
    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
            super.onLayout (changed, l, t, r, b);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure (widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
            super.onSizeChanged (w, h, oldw, oldh);
            this.height = h;
            this.width = w;
           
            if ((w != h) && (w > h)) { //Makes the wheel centered and fit the smaller dimension
                    this.centerX = w / 2f;
                    this.centerY = h/2f;
                    this.radius = centerY;
            } else {
                    this.centerX = w / 2f;
                    this.centerY = h/2f;
                    this.radius = centerX;
            }
         
            // The pointer starts at the wheel center after every resize.
            this.pointX = centerX;
            this.pointY = centerY;
            this.ringWidth = radius/25;
            // ringWidth is taken from the unshrunk radius. The wheel then gives up 1/25 of that
            // space so a pointer ring on the edge stays inside the view. A 200x300 view gives
            // radius 100, ringWidth 4 and wheel radius 96.
            this.radius = radius*24/25;
            // Recreated on every size change so bitmap pixels match touch coordinates one to one.
            // It stays blank until the next onDraw paints the wheel into it.
            this.colorBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            this.bitmapCanvas   = new Canvas(colorBitmap);
         
            computeBounds();
            // Must follow computeBounds, which sets offset. With the numbers above this is 12.47 /
            // 4 ≈ 3.12.
            ratio = offset/ringWidth;
    }

    /**
     * Handles the touch events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
            // Reads the color under the pointer before this event moves it, so without
            // continuousUpdate the reported color lags one event behind.
            currentColor = getPointColor();
         
            switch (event.getAction()) {
             case MotionEvent.ACTION_DOWN:
                if (isInsideWheel(event.getX(), event.getY())) {
                        this.pointX = event.getX();
                        this.pointY = event.getY();
                       
                } else {
                        this.moveToEdge(event.getX(), event.getY());
                       
                }
             
                // Only a nonzero continuousUpdate refreshes the color right after the move;
                // otherwise it settles on ACTION_UP.
                if (continuousUpdate != 0) {
                        currentColor = getPointColor();
                }
                invalidate();
                // Returning true on ACTION_DOWN keeps the following MOVE and UP events coming to
                // this view.
                return true;
             
             case MotionEvent.ACTION_MOVE:
                if (isInsideWheel(event.getX(), event.getY())) {
                        this.pointX = event.getX();
                        this.pointY = event.getY();
                       
                } else {
                        this.moveToEdge(event.getX(), event.getY());
                       
                }

                if (continuousUpdate != 0) {
                        currentColor = getPointColor();
                }
                invalidate(); 
                break;
             
             case MotionEvent.ACTION_UP:
                currentColor = getPointColor();
                invalidate();
                break;
            }
            return super.onTouchEvent(event);
    }

}
