/*
 * Checks the start-up path end to end under Robolectric. The app instance must be MyApplication,
 * and a launch with no lights in range must reach MainActivity showing ColorFragment. Each
 * bottom-navigation tab must then open its own fragment and become the selected item.
 */
package com.tordadex.lightshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tordadex.lightshow.activity.MainActivity;
import com.tordadex.lightshow.ui.ColorFragment;
import com.tordadex.lightshow.ui.MicFragment;
import com.tordadex.lightshow.ui.ModeFragment;
import com.tordadex.lightshow.ui.MusicFragment;
import com.tordadex.lightshow.ui.TimerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    @Test
    public void launchIntentReachesMainActivityAndEachTabShowsItsFragment() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // An empty light list means no device is connected, so this test covers navigation only.
        MainActivity main = AppTestSupport.launchApp("");
        BottomNavigationView bnv = main.findViewById(R.id.bnv);
        assertEquals(5, bnv.getMenu().size());
        assertTrue(AppTestSupport.currentFragment(main) instanceof ColorFragment);

        // The two arrays are paired by index. The colour tab comes last, so the loop also shows
        // that a tab can be reopened after leaving it.
        int[] tabs = {R.id.modeFragment, R.id.musicFragment, R.id.micFragment, R.id.timerFragment, R.id.colorFragment};
        Class<?>[] fragments = {ModeFragment.class, MusicFragment.class, MicFragment.class, TimerFragment.class, ColorFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            Fragment shown = AppTestSupport.openTab(main, tabs[i]);
            assertEquals(fragments[i], shown.getClass());
            assertEquals(tabs[i], bnv.getSelectedItemId());
        }
    }
}
