/*
 * Opens my purchases and my subscriptions from the mine tab, pages each list from 10 rows to its
 * full count and taps the first row, expecting album details with that album's id. A second test
 * runs the shared failure scenario of MineTestSupport on both screens. A third serves data where
 * the user has no subscriptions and checks that a pull up still gives the list an adapter.
 */
package com.jalrevan.app.mine;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.MainActivity;
import com.jalrevan.app.activity.MyBuyActivity;
import com.jalrevan.app.activity.MySubActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

import static com.jalrevan.app.Screens.count;
import static com.jalrevan.app.Screens.open;
import static com.jalrevan.app.Screens.pull;
import static com.jalrevan.app.Screens.row;
import static com.jalrevan.app.Screens.tap;
import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.TestBackend.waitFor;
import static com.jalrevan.app.mine.MineTestSupport.openMine;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8, job 2: my purchases and my subscriptions, page by page; a tap opens the album. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesAndSubscriptionsTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** Waits for the first page (10 rows), pulls for the second (total rows) and taps the first row. */
    private static Intent pageAndTap(android.app.Activity screen, int refreshId, int listId, int total) {
        // pageAndTap needs the list's first page to have exactly 10 rows; total is the count after
        // one pull up.
        RecyclerView list = screen.findViewById(listId);
        waitFor(() -> count(list) == 10);
        pull(screen.findViewById(refreshId), false);
        waitFor(() -> count(list) == total);
        row(list, 0).performClick();
        // The tap's started intent is read from the screen's shadow, so the caller can check its
        // target and extras.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void purchasesAndSubscriptionsPageByPageAndOpenTheAlbum() {
        MineTestSupport.startPagingServer();
        TestBackend.signIn(org.robolectric.RuntimeEnvironment.getApplication());
        MainActivity main = openMine();

        MyBuyActivity buy = open(tap(main, R.id.txt_mine_buy), MyBuyActivity.class);
        // 16 purchases are the 12 added albums 301..312 plus 4 from data.json; the first row is
        // album 2 and row 15 the last one added.
        Intent album = pageAndTap(buy, R.id.my_buy_refresh, R.id.my_buy_recycler, 16);
        RecyclerView bought = buy.findViewById(R.id.my_buy_recycler);
        assertEquals("童话精选", text(row(bought, 0), R.id.txt_lecture_right_name));
        assertEquals("已购", text(row(bought, 0), R.id.txt_lecture_right_type));
        assertEquals("更多专辑12", text(row(bought, 15), R.id.txt_lecture_right_name));
        assertEquals(AlbumDetailsActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(2, album.getExtras().getInt("id"));

        MySubActivity sub = open(tap(main, R.id.txt_mine_sub), MySubActivity.class);
        // 14 subscriptions are the 12 added albums plus 2 from data.json; here the first row is
        // album 1.
        album = pageAndTap(sub, R.id.my_sub_refresh, R.id.my_sub_recycler, 14);
        assertEquals("成语故事", text(row(sub.findViewById(R.id.my_sub_recycler), 0), R.id.txt_lecture_right_name));
        assertEquals(AlbumDetailsActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(1, album.getExtras().getInt("id"));
    }

    /** Mended: failed loads of both lists end (progress, spinner, page) and the next pull loads. */
    @Test
    public void bothListsLoadAfterFailures() {
        TestBackend.signIn(RuntimeEnvironment.getApplication());
        // The same totals as in the paging test, reached after the server has gone down and come
        // up again.
        MineTestSupport.loadsAfterFailures(MyBuyActivity.class, R.id.my_buy_refresh, R.id.my_buy_recycler, 16);
        MineTestSupport.loadsAfterFailures(MySubActivity.class, R.id.my_sub_refresh, R.id.my_sub_recycler, 14);
    }

    /** Mended: with no subscriptions, a pull up on the empty list makes the list instead of crashing. */
    @Test
    public void pullUpOnNoSubscriptions() {
        JsonObject data = TestBackend.data();
        // add replaces the user's existing subs member with an empty array, leaving purchases and
        // the rest as they are.
        data.getAsJsonArray("users").get(0).getAsJsonObject().add("subs", new JsonArray());
        BackendServer server = TestBackend.serve(data);
        TestBackend.signIn(RuntimeEnvironment.getApplication());
        MySubActivity sub = Robolectric.buildActivity(MySubActivity.class).setup().get();
        // ll_my_sub turning visible shows that the first load has ended.
        waitFor(() -> sub.findViewById(R.id.ll_my_sub).getVisibility() == View.VISIBLE);
        pull(sub.findViewById(R.id.my_sub_refresh), false);
        // A non-null adapter means the pull up on an empty list built the list.
        waitFor(() -> ((RecyclerView) sub.findViewById(R.id.my_sub_recycler)).getAdapter() != null);
        server.stop();
    }
}
