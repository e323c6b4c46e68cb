// Stand-in for the WheelView of the Android-PickerView library, which no registry serves:
// a plain wheel that draws the adapter's items and selects one by dragging up or down.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {

    public enum DividerType { FILL, WRAP }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private int currentItem;
    private boolean cyclic = true;
    private float textSizePx;
    private int textColorCenter = 0xFF2A2A2A;
    private int textColorOut = 0xFFA8A8A8;
    private int dividerColor = 0xFFD5D5D5;
    private DividerType dividerType = DividerType.FILL;
    private float lineSpacingMultiplier = 1.6f;
    private int itemsVisible = 7;
    private float lastY;
    private float offset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int index) {
        currentItem = index;
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setTextSize(float size) {
        textSizePx = size * density;
        paint.setTextSize(textSizePx);
        requestLayout();
        invalidate();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setDividerType(DividerType type) {
        dividerType = type;
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    public void setItemsVisibleCount(int count) {
        itemsVisible = count % 2 == 0 ? count + 1 : count;
        requestLayout();
        invalidate();
    }

    private float itemHeight() {
        return textSizePx * lineSpacingMultiplier;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private String label(int index) {
        return String.valueOf(adapter.getItem(index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            float widest = 0;
            for (int i = 0; i < count(); i++) {
                widest = Math.max(widest, paint.measureText(label(i)));
            }
            width = (int) Math.ceil(widest) + getPaddingLeft() + getPaddingRight();
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = Math.max((int) Math.ceil(itemsVisible * itemHeight()), getSuggestedMinimumHeight());
        }
        setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count == 0) {
            return;
        }
        float itemH = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float baseline = -(paint.ascent() + paint.descent()) / 2f;
        int half = itemsVisible / 2 + 1;
        int shift = Math.round(offset / itemH);
        for (int i = shift - half; i <= shift + half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = Math.floorMod(index, count);
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemH - offset;
            paint.setColor(Math.abs(y - centerY) < itemH / 2f ? textColorCenter : textColorOut);
            canvas.drawText(label(index), centerX, y + baseline, paint);
        }
        float left = 0;
        float right = getWidth();
        if (dividerType == DividerType.WRAP) {
            float textWidth = paint.measureText(label(Math.floorMod(currentItem + shift, count)));
            float margin = 8 * density;
            left = Math.max(0, centerX - textWidth / 2f - margin);
            right = Math.min(getWidth(), centerX + textWidth / 2f + margin);
        }
        paint.setColor(dividerColor);
        canvas.drawLine(left, centerY - itemH / 2f, right, centerY - itemH / 2f, paint);
        canvas.drawLine(left, centerY + itemH / 2f, right, centerY + itemH / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = count();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (count == 0) {
                    return true;
                }
                // There is no fling or inertia here: the wheel follows only the finger and snaps
                // on release, whereas the library's wheel keeps scrolling after a fling.
                offset += lastY - event.getY();
                lastY = event.getY();
                if (!cyclic) {
                    float itemH = itemHeight();
                    offset = Math.max(-currentItem * itemH, Math.min((count - 1 - currentItem) * itemH, offset));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (count == 0) {
                    return true;
                }
                int index = currentItem + Math.round(offset / itemHeight());
                currentItem = cyclic ? Math.floorMod(index, count) : Math.max(0, Math.min(count - 1, index));
                offset = 0;
                invalidate();
                // Unlike the library's WheelView, which fires onItemSelected through a delayed
                // post once scrolling settles, this stub calls the listener at once during
                // ACTION_UP.
                if (listener != null) {
                    listener.onItemSelected(currentItem);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
