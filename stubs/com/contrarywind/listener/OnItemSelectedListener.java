// Stand-in for the OnItemSelectedListener of the Android-PickerView library, which no registry serves:
// called by WheelView when a drag settles on an item.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
