package com.jalrevan.app.home;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.fragment.HomeFragmentV2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.jalrevan.app.Screens.count;
import static com.jalrevan.app.Screens.pull;
import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.TestBackend.waitFor;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The second version of the home page (HomeFragmentV2), shown on its own in a bare activity. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentV2Test {

    private FragmentActivity activity;

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    private View open() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeFragmentV2 home = new HomeFragmentV2();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        return home.getView();
    }

    /** Mended: a failed first load left pull-to-refresh off, so the page could never load. */
    @Test
    public void pullAfterAFailedFirstLoadShowsTheAlbums() {
        TestBackend.start();
        TestBackend.stop();
        View home = open();
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end); // the requests to the stopped server fail
        TestBackend.start();
        pull(home.findViewById(R.id.hot_refresh), true);
        RecyclerView list = home.findViewById(R.id.hot_recycler);
        waitFor(() -> count(list) > 1);
    }

    /** Mended: a bottom ad or promo whose short link is no number crashed on tap; it opens nothing. */
    @Test
    public void shortLinksThatAreNoNumberOpenNothing() {
        JsonObject data = TestBackend.data();
        data.getAsJsonObject("adv").getAsJsonArray("HOME_BOTTOM").get(0).getAsJsonObject().addProperty("advUrl", "abc");
        data.getAsJsonObject("adv").getAsJsonArray("HOME_PPT").get(0).getAsJsonObject().addProperty("advUrl", "");
        stubserver.BackendServer served = TestBackend.serve(data);
        try {
            View home = open();
            waitFor(() -> "地球的奥秘".equals(text(home, R.id.pptv1)));
            for (int id : new int[]{R.id.bottomimg1, R.id.ppt1}) {
                home.findViewById(id).performClick();
                assertNull(shadowOf(activity).getNextStartedActivity());
            }
        } finally {
            served.stop();
        }
    }
}
