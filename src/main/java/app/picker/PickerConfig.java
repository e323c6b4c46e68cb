/*
 * Groups the settings for a wheel-based date and time picker into public mutable fields, which
 * callers set after construction. The constructor picks a layout from the type and fills in
 * display defaults. The date range, labels, listener, context and parent view stay unset until a
 * caller assigns them.
 */
package app.picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import app.callback.OnDateSelectedListener;
import app.layouts.PickerLayouts;

import com.contrarywind.view.WheelView;

import java.util.Calendar;

// ===== 配置类 =====

public class PickerConfig {
    // 点击事件
    public View.OnClickListener clickListener;
    // 布局容器
    public ViewGroup parentView;
    public Context context;

    // 回调监听
    public OnDateSelectedListener dateListener;

    // 显示类型
    public int pickerType;
    /**
     * Six flags: the constructor enables the first three and disables the last three.
     */
    public boolean[] visibility;
    public boolean isDialog;
    public boolean isLunar;
    public boolean isCyclic;

    // 时间范围
    public Calendar startDate, endDate, selectedDate;

    // 标签文字
    public String yearLabel, monthLabel, dayLabel, hourLabel, minuteLabel, secondLabel;
    /**
     * One offset per wheel, each 0 unless set.
     */
    public int yearOffset, monthOffset, dayOffset, hourOffset, minuteOffset, secondOffset;
    public String titleText, submitText, cancelText; // 标题、按钮文字
    public boolean isCenterLabel; // 是否只显示中间标签
    public boolean drawLabel;
    public int minYear, maxYear;

    // 布局参数
    public int gravity; // 内容位置
    /**
     * These wheel flags are separate from visibility, and the constructor leaves them false.
     */
    public boolean showYearWheel = false,showMonthWheel = false,showDayWheel = false,showHourWheel = false;

    // 颜色配置
    public int submitColor, cancelColor, titleColor, backgroundColor, wheelBgColor;
    public int buttonBgColor;

    // 尺寸参数
    public int textSize, titleTextSize;
    public float lineSpacing;
    public int titleGravity;

    // 分隔线
    public int dividerColor;
    public WheelView.DividerType dividerType;

    // 文字颜色
    public int textColorCenter, textColorOut;

    // 动画参数
    public int itemsVisible;
    public boolean isItemRotation;

    // 字体
    public Typeface typeface;

    public PickerConfig(int type) {
        // Type 1 selects typeOneLayout. Any other value, including 0 or a negative one, falls back
        // to defaultLayout.
        pickerType = type == 1 ? PickerLayouts.typeOneLayout : PickerLayouts.defaultLayout;
        visibility = new boolean[]{true, true, true, false, false, false};
        gravity = Gravity.CENTER;
        // Colors are ARGB ints with full alpha; both buttons start as 0xFF057DFF.
        submitColor = 0xFF057DFF;
        cancelColor = 0xFF057DFF;
        titleColor = Color.BLACK;
        backgroundColor = Color.WHITE;
        wheelBgColor = 0xFFF5F5F5;
        titleGravity = Gravity.CENTER;
        textSize = 18;
        titleTextSize = 18;
        dividerColor = 0xFFA8A8A8;
        textColorCenter = 0xFF2A2A2A;
        textColorOut = 0xFFD5D5D5;
        buttonBgColor = Color.WHITE;
        lineSpacing = 1.6f;
        isCenterLabel = true;
        drawLabel = false;
        typeface = Typeface.MONOSPACE;
        dividerType = WheelView.DividerType.FILL;
        // Defaults to nine visible items and no item rotation.
        itemsVisible = 9;
        isItemRotation = false;
    }
}
