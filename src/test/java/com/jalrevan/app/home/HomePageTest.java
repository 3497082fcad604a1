/*
 * Checks that the home tab's page loads its banner, promos, bottom ads and album list, and where
 * its rows and search box lead. Each test starts the server. One test signs in midway and pulls to
 * refresh so the reloaded list marks bought albums. Another calls homeMiddleArr directly to check
 * the recent-update pick, and a third loads the page while the server is down and then pulls once
 * it is up.
 */
package com.jalrevan.app.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.HomeHotActivity;
import com.jalrevan.app.activity.MainActivity;
import com.jalrevan.app.activity.SearchActivity;
import com.jalrevan.app.fragment.HomeFragment;
import com.jalrevan.app.model.SdGoodsCate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.jalrevan.app.Screens.count;
import static com.jalrevan.app.Screens.find;
import static com.jalrevan.app.Screens.fragment;
import static com.jalrevan.app.Screens.layoutTall;
import static com.jalrevan.app.Screens.pull;
import static com.jalrevan.app.Screens.row;
import static com.jalrevan.app.Screens.started;
import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.home.HomeTestSupport.startedWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 5, job 1: the home page of the home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void homePageShowsBannerGroupsAndPromosAndOpensScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = fragment(main, HomeFragment.class).getView();
        RecyclerView list = home.findViewById(R.id.hot_recycler);
        // Seven rows means the group header plus six albums, which the loop below reads as rows 1
        // to 6.
        TestBackend.waitFor(() -> count(list) == 7 && "成语故事".equals(text(home, R.id.pptv3)));

        RecyclerView banner = find(home.findViewById(R.id.hot_banner), RecyclerView.class);
        assertEquals(3, count(banner));
        assertEquals("地球的奥秘", text(home, R.id.pptv1));
        assertNotNull(((android.widget.ImageView) home.findViewById(R.id.bottomimg4)).getDrawable());
        // Row 0 is the group header, not an album.
        assertEquals("名师讲堂", text(row(list, 0), R.id.txt_album_name));
        List<String> names = new ArrayList<>();
        for (int i = 1; i < 7; i++) {
            names.add(text(row(list, i), R.id.home_name));
            // Before sign-in, no album row may show the bought marker.
            assertTrue(!"已购".equals(text(row(list, i), R.id.home_price)));
        }
        assertTrue(names.containsAll(Arrays.asList("成语故事", "童话精选", "唐诗三百首", "动画英语", "上下五千年", "音乐启蒙")));

        // signed in, a pull reloads the list with the user's orders marked
        TestBackend.signIn(RuntimeEnvironment.getApplication());
        pull(home.findViewById(R.id.hot_refresh), true);
        // After sign-in, the pull must reload the list with exactly three rows marked bought.
        TestBackend.waitFor(() -> bought(list) == 3);

        row(list, 1).performClick();
        // Row order is not fixed (the names are only checked with containsAll), so the expected id
        // comes from the row's name.
        startedWithId(main, AlbumDetailsActivity.class, idOfRow(list, 1));
        row(list, 0).performClick();
        // The header row opens the category page titled for all albums.
        Intent hot = started(main, HomeHotActivity.class);
        assertEquals("全部名师讲堂", hot.getStringExtra("titleName"));
        home.findViewById(R.id.home_search).performClick();
        started(main, SearchActivity.class);
    }

    /**
     * Counts album rows showing the bought marker, starting at 1 to skip the header. The list is
     * laid out first, since findViewHolderForAdapterPosition returns null for rows that have no
     * holder.
     */
    private static int bought(RecyclerView list) {
        layoutTall(list);
        int n = 0;
        for (int i = 1; i < count(list); i++) {
            n += "已购".equals(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.home_price)) ? 1 : 0;
        }
        return n;
    }

    /** The album id of a row, from its name (data.json). */
    private static int idOfRow(RecyclerView list, int i) {
        // Names and ids are parallel arrays; a name not in the list gives indexOf -1 and an
        // ArrayIndexOutOfBoundsException.
        List<String> names = Arrays.asList("成语故事", "童话精选", "唐诗三百首", "动画英语", "上下五千年", "音乐启蒙");
        return new int[]{1, 2, 3, 4, 6, 8}[names.indexOf(text(row(list, i), R.id.home_name))];
    }

    /** The recent-update pick ends however few albums qualify (it looped forever or threw on one album). */
    @Test(timeout = 5000)
    public void recentUpdatePickEndsWithFewQualifyingAlbums() {
        // The timeout turns an endless loop in the pick into a failure rather than a hung run.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String recent = f.format(new Date(System.currentTimeMillis() - 3600_000L));
        // The L matters: 30 * 24 * 3600000 is 2592000000, which overflows int, so the product must
        // be computed as long.
        String old = f.format(new Date(System.currentTimeMillis() - 30 * 24 * 3600_000L));
        SdGoodsCate one = new Gson().fromJson("{\"id\":1,\"albums\":{\"sdGoodAlbum\":[{\"id\":7,\"updateTimeFormat\":\""
                + old + "\"},{\"id\":8,\"updateTimeFormat\":\"" + recent + "\"}]}}", SdGoodsCate.class);

        // Called on a fresh, unattached fragment, with album 7 updated 30 days ago and album 8 one
        // hour ago.
        SdGoodsCate picked = new HomeFragment().homeMiddleArr(one, "近期更新");

        // Only album 8 is recent enough, so the pick holds that single album, flagged to show its
        // update time.
        assertEquals(1, picked.getAlbums().getSdGoodAlbum().size());
        assertEquals(8, picked.getAlbums().getSdGoodAlbum().get(0).getId());
        assertTrue(picked.getAlbums().getSdGoodAlbum().get(0).isShowUpdateTime());
    }

    /** Mended: after a failed first load, a pull that loaded the list crashed on the list's missing adapter. */
    @Test
    public void pullAfterAFailedFirstLoadShowsTheList() {
        // With the server stopped before the activity is built, the first load fails and shows the
        // network failure toast.
        TestBackend.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = fragment(main, HomeFragment.class).getView();
        TestBackend.waitFor(() -> ShadowToast.showedToast("网络连接失败，请重试！"));
        TestBackend.start();
        pull(home.findViewById(R.id.hot_refresh), true);
        RecyclerView list = home.findViewById(R.id.hot_recycler);
        // Once the server is up again, a single pull must fill the list to its seven rows.
        TestBackend.waitFor(() -> count(list) == 7);
    }
}
