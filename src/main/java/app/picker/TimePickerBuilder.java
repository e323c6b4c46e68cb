package app.picker;

import android.content.Context;

import app.callback.OnDateSelectedListener;

public class TimePickerBuilder {
    private final PickerConfig config = new PickerConfig(2);

    public TimePickerBuilder(Context context, OnDateSelectedListener listener) {
        config.context = context;
        config.dateListener = listener;
    }

    /**
     * Which wheels show, in the order year, month, day, hour, minute, second.
     */
    public TimePickerBuilder setType(boolean[] type) {
        config.visibility = type;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(config);
    }
}
