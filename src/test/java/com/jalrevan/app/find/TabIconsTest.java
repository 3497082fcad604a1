/*
 * Checks, for both the find tab and the lecture tab, that the history icon starts
 * PlayHistoryActivity and the download icon starts MyDownload. Each tab is selected first, and
 * each click is checked before the next one is made.
 */
package com.jalrevan.app.find;

import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.MainActivity;
import com.jalrevan.app.activity.MyDownload;
import com.jalrevan.app.activity.PlayHistoryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.jalrevan.app.find.FindTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, job 3: the history and download icons of the find and lecture tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabIconsTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void historyAndDownloadIconsOpenTheirScreens() {
        TestBackend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each inner array holds a tab button, its history icon and its download icon, read below
        // as indices 0, 1 and 2.
        int[][] tabs = {{R.id.rb_main_find, R.id.img_find_history, R.id.img_find_download},
                {R.id.rb_main_lecture, R.id.img_lecture_history, R.id.img_lecture_download}};
        for (int[] tab : tabs) {
            main.findViewById(tab[0]).performClick();
            settle(100);
            main.findViewById(tab[1]).performClick();
            assertEquals(PlayHistoryActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            main.findViewById(tab[2]).performClick();
            assertEquals(MyDownload.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
