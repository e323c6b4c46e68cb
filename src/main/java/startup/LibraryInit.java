package startup;

import android.app.Application;

/**
 * Application-wide set-up of the libraries that the screens use. BaseActivity's swipe-back keeps
 * its state per activity, so it needs none: nothing to do yet.
 */
public abstract class LibraryInit {
    public static void init(Application application) {
    }
}
