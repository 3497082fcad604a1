/*
 * Robolectric tests of the lecture tab's best page (FindPayFragment) and recommended page
 * (LectureRightFragment). They cover banners, paging, switching between the two, price texts under
 * a decimal-comma locale and in recycled rows, recovery after a failed load-more, and one best
 * page after the tab's fragment is detached and attached again. openLectureTab clears
 * MainActivity's static banner fields and waits until both are set again before opening the tab.
 * pricesAfterBinding drives the two adapters directly with three priced albums.
 */
package com.jalrevan.app.find;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.MainActivity;
import com.jalrevan.app.activity.VideoGoods;
import com.jalrevan.app.adapter.FindLeftAdapter;
import com.jalrevan.app.adapter.FreeAndChargeListAdapter;
import com.jalrevan.app.fragment.LectureFragment;
import com.jalrevan.app.fragment.findfragment.FindPayFragment;
import com.jalrevan.app.fragment.lecturefragment.LectureRightFragment;
import com.jalrevan.app.model.SdGoodAlbum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import stubserver.BackendServer;

import static com.jalrevan.app.Screens.count;
import static com.jalrevan.app.Screens.fragment;
import static com.jalrevan.app.Screens.pull;
import static com.jalrevan.app.Screens.rows;
import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.TestBackend.waitFor;
import static com.jalrevan.app.find.FindTestSupport.bannerPages;
import static com.jalrevan.app.find.FindTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, job 2: the lecture tab's best albums and, through its radio group, the recommended ones. */
@RunWith(RobolectricTestRunner.class)
public class LectureTabTest {

    /**
     * Null unless a test starts the paging server; the plain-backend tests use TestBackend alone.
     */
    private BackendServer server;
    private MainActivity main;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        TestBackend.stop();
    }

    private void openLectureTab() {
        // These static fields outlive a test, so clearing them first makes the wait below show
        // that this activity loaded both banners.
        MainActivity.discoverBenner = null;
        MainActivity.listenBenner = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MainActivity.discoverBenner != null && MainActivity.listenBenner != null);
        main.findViewById(R.id.rb_main_lecture).performClick();
        settle(100);
    }

    private RecyclerView best() {
        return fragment(main, FindPayFragment.class).getView().findViewById(R.id.find_left_recycler);
    }

    private RecyclerView recommended() {
        return fragment(main, LectureRightFragment.class).getView().findViewById(R.id.lecture_right_recycler);
    }

    @Test
    public void showsBestAlbumsAndSwitchesToRecommended() {
        TestBackend.start();
        openLectureTab();
        // With the plain backend the best page shows 5 albums and a two-page banner.
        waitFor(() -> count(best()) == 5);
        View pay = fragment(main, FindPayFragment.class).getView();
        assertEquals(2, bannerPages(pay.findViewById(R.id.find_left_banner)));
        assertEquals("童话精选", text(rows(best()).get(0), R.id.txt_lecture_right_name));

        main.findViewById(R.id.rb_lecture_recommend).performClick();
        waitFor(() -> fragment(main, LectureRightFragment.class) != null && count(recommended()) == 10);
        assertTrue(fragment(main, FindPayFragment.class).isHidden());
        View right = fragment(main, LectureRightFragment.class).getView();
        assertEquals(2, bannerPages(right.findViewById(R.id.banners)));
        // Pulling up on the recommended page goes from 10 to 19 rows, so the second page holds 9.
        pull(right.findViewById(R.id.lecture_right_refresh), false);
        waitFor(() -> count(recommended()) == 19);
        List<View> rows = rows(recommended());
        assertEquals("动画英语", text(rows.get(4), R.id.txt_lecture_right_name));
        // Row 4 opens VideoGoods with the int extra id 4.
        rows.get(4).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoGoods.class.getName(), video.getComponent().getClassName());
        assertEquals(4, video.getExtras().getInt("id"));

        main.findViewById(R.id.rb_lecture_best).performClick();
        settle(100);
        assertFalse(fragment(main, FindPayFragment.class).isHidden());
        assertTrue(fragment(main, LectureRightFragment.class).isHidden());
    }

    /** Mended: after a load-more, switching away and back appended the last page again each time. */
    @Test
    public void bestListAfterSwitchingBackHasNoRepeats() {
        // With the paging server the best list shows 10 rows, then 17 after one load-more.
        server = FindTestSupport.startPagingServer();
        openLectureTab();
        waitFor(() -> count(best()) == 10);
        pull(fragment(main, FindPayFragment.class).getView().findViewById(R.id.find_left_refresh), false);
        waitFor(() -> count(best()) == 17);
        main.findViewById(R.id.rb_lecture_recommend).performClick();
        settle(300);
        main.findViewById(R.id.rb_lecture_best).performClick();
        // Coming back must reload page one alone; the longer settle lets every late answer land
        // before the count is checked.
        waitFor(() -> count(best()) != 17);
        settle(500);
        assertEquals(10, count(best()));
    }

    /** Full price 10, 10 at 0.85, free. */
    private static final List<SdGoodAlbum> PRICED = new Gson().fromJson(
            "[{id:1,price:10,discount:1},{id:2,price:10,discount:0.85},{id:3,price:0,discount:1}]",
            new TypeToken<List<SdGoodAlbum>>() {}.getType());

    /** The price texts (label, then price) of one holder bound to the given rows in turn, as a recycled row is. */
    @SuppressWarnings("unchecked")
    private String pricesAfterBinding(RecyclerView.Adapter adapter, int... positions) {
        // One holder, made with a FrameLayout parent and view type 0, is bound to each position in
        // turn, just as a recycled row is rebound.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(main), 0);
        for (int position : positions) {
            adapter.bindViewHolder(holder, position);
        }
        TextView label = holder.itemView.findViewById(R.id.txt_lecture_right_type);
        // Gives the label text, or a dash when the label is not visible, then a space and the
        // price text, such as "8,5金币 10.0金币".
        return (label.getVisibility() == View.VISIBLE ? label.getText() : "-") + " "
                + text(holder.itemView, R.id.txt_lecture_right_comment_count);
    }

    /** Mended: with a decimal comma the discounted price did not parse back, so a paid album showed as free. */
    @Test
    public void discountedPriceWithADecimalCommaIsNotFree() {
        TestBackend.start();
        openLectureTab();
        Locale locale = Locale.getDefault();
        // Germany's locale writes 8.5 as 8,5; the label must show that value and the row still
        // counts as paid.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("8,5金币 10.0金币", pricesAfterBinding(new FindLeftAdapter(main, PRICED), 1));
            assertEquals("8,5金币 10.0金币", pricesAfterBinding(new FreeAndChargeListAdapter(main, PRICED), 1));
        } finally {
            // Restores the default locale even if an assertion fails, so later tests format
            // numbers as before.
            Locale.setDefault(locale);
        }
    }

    /** Mended: a free album in a row recycled from a full-price one kept the hidden label and the old price. */
    @Test
    public void freeAlbumInARecycledFullPriceRowShowsFree() {
        TestBackend.start();
        openLectureTab();
        // Binding the full-price album and then the free one into the same holder must end with
        // the free label and an empty price text.
        assertEquals("免费 ", pricesAfterBinding(new FindLeftAdapter(main, PRICED), 0, 2));
        assertEquals("免费 ", pricesAfterBinding(new FreeAndChargeListAdapter(main, PRICED), 0, 2));
    }

    /** Mended: after a failed load-more the best and recommended lists ignored the next pull or skipped a page. */
    @Test
    public void listsLoadMoreAgainAfterAFailedLoadMore() {
        server = FindTestSupport.startPagingServer();
        openLectureTab();
        waitFor(() -> count(best()) == 10);
        // The best page needs the paging server to have a page two, so the restart supplier starts
        // that server again.
        failThenPullUpAgain(fragment(main, FindPayFragment.class).getView().findViewById(R.id.find_left_refresh),
                FindTestSupport::startPagingServer);
        waitFor(() -> count(best()) == 17);

        server.stop();
        // The recommended page uses the plain data set, so the paging server is swapped for one on
        // unchanged data before the switch.
        server = TestBackend.serve(TestBackend.data());
        main.findViewById(R.id.rb_lecture_recommend).performClick();
        waitFor(() -> fragment(main, LectureRightFragment.class) != null && count(recommended()) == 10);
        failThenPullUpAgain(fragment(main, LectureRightFragment.class).getView().findViewById(R.id.lecture_right_refresh),
                () -> TestBackend.serve(TestBackend.data()));
        waitFor(() -> count(recommended()) == 19);
    }

    /**
     * Stops the server, clears old toasts, pulls up until the failure toast shows, starts a server
     * from the supplier and pulls up again; the caller's count checks that this pull loaded the
     * next page.
     */
    private void failThenPullUpAgain(View refresh, Supplier<BackendServer> restart) {
        server.stop();
        ShadowToast.reset();
        pull(refresh, false);
        waitFor(() -> ShadowToast.showedToast("数据获取失败!"));
        server = restart.get();
        pull(refresh, false);
    }

    /** Mended: when the lecture tab's view was made again, it added its already added page a second time and crashed. */
    @Test
    public void lectureTabViewMadeAgainKeepsOneBestPage() {
        TestBackend.start();
        openLectureTab();
        LectureFragment lecture = fragment(main, LectureFragment.class);
        // commitNow runs the detach and attach at once; the attach makes the tab's view again, and
        // exactly one FindPayFragment must remain.
        main.getSupportFragmentManager().beginTransaction().detach(lecture).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(lecture).commitNow();
        settle(100);
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FindPayFragment).count());
    }
}
