/*
 * Builds a date-and-time dialog from a PickerConfig and reports the chosen moment to its listener.
 * The constructor makes one WheelView per Calendar field, fills it with that field's allowed
 * values as two-digit strings and styles it from the config. It also keeps each field's lowest
 * value, so a wheel position and a Calendar value convert by adding or subtracting it. onSubmit
 * writes the visible wheels back into the private Calendar copy before calling the listener, and
 * show only opens the dialog built here.
 */
package app.picker;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.tordadex.lightshow.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.scan.StringWheelAdapter;

/**
 * A dialog with a wheel for each field that PickerConfig.visibility shows, starting at the
 * selected date (now when none is set). Submit hands the picked date to the listener.
 */
public class TimePickerView {
    /**
     * Both arrays are indexed together: entry i of WHEEL_IDS is the wheel for field i of FIELDS,
     * and config.visibility uses the same order.
     */
    private static final int[] WHEEL_IDS = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min, R.id.second};
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final PickerConfig config;
    private final Calendar calendar;
    private final Dialog dialog;
    private final WheelView[] wheels = new WheelView[FIELDS.length];
    /**
     * The value at wheel position 0 for each field. Both the start position and the value read
     * back on submit depend on it.
     */
    private final int[] minimums = new int[FIELDS.length];

    public TimePickerView(PickerConfig config) {
        this.config = config;
        // The selected date is cloned, so the later calendar.set calls in onSubmit never change
        // the caller's Calendar.
        calendar = config.selectedDate != null ? (Calendar) config.selectedDate.clone() : Calendar.getInstance();
        dialog = new Dialog(config.context);
        View root = LayoutInflater.from(config.context).inflate(config.pickerType, null);
        root.setBackgroundColor(config.backgroundColor);

        for (int i = 0; i < FIELDS.length; i++) {
            boolean year = FIELDS[i] == Calendar.YEAR;
            // A year bound of 0 in the config means "not set" and falls back to 1900 or 2100.
            // Other fields take their limits from the calendar's own date. For example, the month
            // runs from 0 to 11, and the day list for a February start in a non-leap year has 28
            // entries.
            minimums[i] = year ? (config.minYear != 0 ? config.minYear : 1900) : calendar.getActualMinimum(FIELDS[i]);
            int max = year ? (config.maxYear != 0 ? config.maxYear : 2100) : calendar.getActualMaximum(FIELDS[i]);
            // Months count from 0 in Calendar and from 1 on the wheel.
            int shown = FIELDS[i] == Calendar.MONTH ? 1 : 0;
            List<String> values = new ArrayList<>();
            for (int v = minimums[i]; v <= max; v++) {
                // The month offset is added only to the text. With minimum 0, position 0 shows
                // "01" but still stands for Calendar value 0.
                values.add(String.format("%02d", v + shown));
            }
            WheelView wheel = wheels[i] = root.findViewById(WHEEL_IDS[i]);
            // Hidden wheels are still filled and positioned. onSubmit skips them, so their fields
            // keep the start date's values.
            wheel.setVisibility(config.visibility[i] ? View.VISIBLE : View.GONE);
            wheel.setAdapter(new StringWheelAdapter(values));
            // Position is value minus minimum. A start year of 2024 with the default minimum 1900
            // selects item 124.
            wheel.setCurrentItem(calendar.get(FIELDS[i]) - minimums[i]);
            wheel.setCyclic(config.isCyclic);
            wheel.setTextSize(config.textSize);
            wheel.setTextColorCenter(config.textColorCenter);
            wheel.setTextColorOut(config.textColorOut);
            wheel.setDividerColor(config.dividerColor);
            wheel.setDividerType(config.dividerType);
            wheel.setLineSpacingMultiplier(config.lineSpacing);
            wheel.setTypeface(config.typeface);
            wheel.setItemsVisibleCount(config.itemsVisible);
            wheel.setBackgroundColor(config.wheelBgColor);
        }

        TextView title = root.findViewById(R.id.tvTitle);
        title.setText(config.titleText);
        title.setTextColor(config.titleColor);
        title.setTextSize(config.titleTextSize);
        Button submit = root.findViewById(R.id.btnSubmit);
        submit.setText(config.submitText != null ? config.submitText : config.context.getString(R.string.yes));
        submit.setTextColor(config.submitColor);
        submit.setOnClickListener(this::onSubmit);
        Button cancel = root.findViewById(R.id.btnCancel);
        cancel.setText(config.cancelText != null ? config.cancelText : config.context.getString(R.string.cancel));
        cancel.setTextColor(config.cancelColor);
        cancel.setOnClickListener(view -> dialog.dismiss());

        dialog.setContentView(root);
        dialog.getWindow().setGravity(config.gravity);
    }

    private void onSubmit(View view) {
        for (int i = 0; i < FIELDS.length; i++) {
            if (config.visibility[i]) {
                // This is the reverse of the positioning above. Item 124 on the year wheel with
                // minimum 1900 sets YEAR to 2024.
                calendar.set(FIELDS[i], minimums[i] + wheels[i].getCurrentItem());
            }
        }
        config.dateListener.onDateSelected(calendar.getTime(), view);
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }
}
