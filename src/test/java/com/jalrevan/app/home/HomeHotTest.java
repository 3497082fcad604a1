package com.jalrevan.app.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.HomeHotActivity;
import com.jalrevan.app.activity.MainActivity;
import com.jalrevan.app.activity.VideoGoods;
import com.jalrevan.app.fragment.HomeFragment;
import com.jalrevan.app.utils.ApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import stubserver.BackendServer;

import static com.jalrevan.app.Screens.count;
import static com.jalrevan.app.Screens.fragment;
import static com.jalrevan.app.Screens.pull;
import static com.jalrevan.app.Screens.row;
import static com.jalrevan.app.Screens.started;
import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.home.HomeTestSupport.startedWithId;
import static org.junit.Assert.assertEquals;

/**
 * Issue 5, job 2: the albums of a category page by page, opened from the home page's group header
 * (whose url had no "?", so "&page=" made a bad path) and from a category tile of the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeHotTest {

    /** The stand-in started again on the port of the page's url. */
    private BackendServer again;

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        if (again != null) {
            again.stop();
        }
    }

    /** Waits for the toast of the failed load, then starts the stand-in again on the page's port. */
    private void failedThenUp(int port) throws IOException {
        TestBackend.waitFor(() -> ShadowToast.shownToastCount() > 0);
        ShadowToast.reset();
        again = BackendServer.start(port, new File("stubs/server/data.json"));
    }

    /**
     * Mended: a failed first load, load-more or refresh ends its spinner and the next pull loads the right
     * page; a pull down or up after a failed first load makes the list.
     */
    @Test
    public void failedLoadsEndAndTheNextPullLoads() throws IOException {
        int port = TestBackend.start().port();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeHotActivity.class)
                .putExtra("titleName", "全部名师讲堂")
                .putExtra("url", ApiConfig.url("http://203.0.113.10:8080/project/api/getHomeClassify?"));
        TestBackend.stop();
        HomeHotActivity hot = Robolectric.buildActivity(HomeHotActivity.class, intent).setup().get();
        View refresh = hot.findViewById(R.id.hot_refresh);
        RecyclerView list = hot.findViewById(R.id.hot_recycler);
        failedThenUp(port);
        pull(refresh, true);
        TestBackend.waitFor(() -> count(list) == 10);
        again.stop();
        pull(refresh, false);
        failedThenUp(port);
        pull(refresh, false);
        TestBackend.waitFor(() -> count(list) == 19);
        again.stop();
        pull(refresh, true);
        failedThenUp(port);
        pull(refresh, true);
        TestBackend.waitFor(() -> count(list) == 10);

        again.stop();
        HomeHotActivity other = Robolectric.buildActivity(HomeHotActivity.class, intent).setup().get();
        failedThenUp(port);
        pull(other.findViewById(R.id.hot_refresh), false);
        TestBackend.waitFor(() -> count(other.findViewById(R.id.hot_recycler)) > 0);
    }

    @Test
    public void headerOpensAllAlbumsPageByPageAndTileOpensItsCategory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = fragment(main, HomeFragment.class).getView();
        RecyclerView homeList = home.findViewById(R.id.hot_recycler);
        TestBackend.waitFor(() -> count(homeList) > 1);
        row(homeList, 0).performClick();
        Intent fromHeader = started(main, HomeHotActivity.class);
        home.findViewById(R.id.ll_txt_home_hot).performClick();
        Intent fromTile = started(main, HomeHotActivity.class);

        HomeHotActivity hot = Robolectric.buildActivity(HomeHotActivity.class, fromHeader).setup().get();
        RecyclerView list = hot.findViewById(R.id.hot_recycler);
        TestBackend.waitFor(() -> count(list) == 10);
        assertEquals("全部名师讲堂", text(hot.findViewById(R.id.hot_head_title), R.id.txt_title_name));
        pull(hot.findViewById(R.id.hot_refresh), false);
        TestBackend.waitFor(() -> count(list) == 19);
        row(list, 0).performClick();
        startedWithId(hot, AlbumDetailsActivity.class, 1);

        HomeHotActivity tile = Robolectric.buildActivity(HomeHotActivity.class, fromTile).setup().get();
        RecyclerView tileList = tile.findViewById(R.id.hot_recycler);
        TestBackend.waitFor(() -> count(tileList) == 2);
        assertEquals("动画英语", text(row(tileList, 0), R.id.home_name));
        row(tileList, 0).performClick();
        startedWithId(tile, VideoGoods.class, 4);
    }
}
