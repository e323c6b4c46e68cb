/*
 * Lets a WheelView read a fixed list of strings. Count, lookup by position and position of a value
 * all go straight to the list, which the adapter holds without copying.
 */
package app.scan;

import com.contrarywind.adapter.WheelAdapter;

import java.util.List;

/**
 * WheelView adapter over a list of strings.
 */
public class StringWheelAdapter implements WheelAdapter<String> {

    private final List<String> items;

    public StringWheelAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public String getItem(int index) {
        return items.get(index);
    }

    @Override
    public int indexOf(String o) {
        // The position of the first equal string, or -1 when the value is absent.
        return items.indexOf(o);
    }
}
