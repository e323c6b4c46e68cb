package base;

import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. Where isSwipeBackEnabled answers true, a swipe that starts at the
 * left edge and runs a third of the window to the right goes back, as the back button does.
 */
public class BaseActivity extends AppCompatActivity {
    private static final float EDGE_DP = 24;
    private float swipeStartX = -1;

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSwipeBackEnabled()) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    boolean atEdge = ev.getX() < EDGE_DP * getResources().getDisplayMetrics().density;
                    swipeStartX = atEdge ? ev.getX() : -1;
                    break;
                case MotionEvent.ACTION_UP:
                    boolean swiped = swipeStartX >= 0 && ev.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3f;
                    swipeStartX = -1;
                    if (swiped) {
                        onBackPressed();
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
