/*
 * Callback that receives the chosen date together with a view.
 */
package app.callback;

import android.view.View;

import java.util.Date;

public interface OnDateSelectedListener {
    void onDateSelected(Date date, View view);
}
