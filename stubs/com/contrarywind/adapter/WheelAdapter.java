// Stand-in for the WheelAdapter of the Android-PickerView library, which no registry serves:
// supplies the items shown by WheelView.
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
