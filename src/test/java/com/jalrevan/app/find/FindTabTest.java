/*
 * Robolectric tests of the find tab's subscribed page (LectureLeftFragment) and bought page
 * (FindGratisFragment), each a pull-to-refresh list. They check paging, switching, the sign-in
 * prompt when signed out or holding an expired token, returning to page one after the activity
 * comes back, recovery after failed loads, and a single pay page after the tab's fragment is
 * detached and attached again. openFindTab either starts FindTestSupport's paging server and signs
 * in, or starts the plain backend; tearDown stops both.
 */
package com.jalrevan.app.find;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.LoginActivity;
import com.jalrevan.app.activity.MainActivity;
import com.jalrevan.app.fragment.FindFragment;
import com.jalrevan.app.fragment.findfragment.FindGratisFragment;
import com.jalrevan.app.fragment.lecturefragment.LectureLeftFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.BackendServer;

import static com.jalrevan.app.Screens.count;
import static com.jalrevan.app.Screens.fragment;
import static com.jalrevan.app.Screens.pull;
import static com.jalrevan.app.Screens.rows;
import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.TestBackend.waitFor;
import static com.jalrevan.app.find.FindTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, job 1: the find tab's subscribed and bought albums, page by page. */
@RunWith(RobolectricTestRunner.class)
public class FindTabTest {

    /**
     * Set only on the signed-in path and by failThenPullUpAgain, so it stays null in the
     * signed-out tests; tearDown checks for that.
     */
    private BackendServer server;
    /**
     * Kept so openAgain can drive the same activity through pause, stop, restart and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        TestBackend.stop();
    }

    /**
     * The backend must be up before MainActivity is built, since the pages load when the tab
     * opens.
     */
    private void openFindTab(boolean signedIn) {
        if (signedIn) {
            server = FindTestSupport.startPagingServer();
            TestBackend.signIn(RuntimeEnvironment.getApplication());
        } else {
            TestBackend.start();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Clicking the find radio button and settling lets the tab's fragments be created before
        // tests look them up.
        main.findViewById(R.id.rb_main_find).performClick();
        settle(100);
    }

    private RecyclerView subscribed() {
        // Looked up anew on each call, so the current fragment view is read rather than one kept
        // from earlier.
        return fragment(main, LectureLeftFragment.class).getView().findViewById(R.id.lecture_left_recycler);
    }

    private RecyclerView bought() {
        return fragment(main, FindGratisFragment.class).getView().findViewById(R.id.find_right_recycler);
    }

    private void openAgain() {
        // Simulates leaving and returning to the screen; the fragments resume again, which the
        // page-one tests rely on.
        controller.pause().stop().restart().resume();
    }

    @Test
    public void switchesSubscribedAndBoughtPageByPage() {
        openFindTab(true);
        // The first page holds 10 rows; the settle lets any late answer land before the pull.
        waitFor(() -> count(subscribed()) == 10);
        settle(300);
        View refresh = fragment(main, LectureLeftFragment.class).getView().findViewById(R.id.lecture_left_refresh);
        // Pulling up loads the next page, 10 to 14, so page two holds 4; pulling down refreshes
        // back to the first 10.
        pull(refresh, false);
        waitFor(() -> count(subscribed()) == 14);
        pull(refresh, true);
        waitFor(() -> count(subscribed()) == 10);
        List<View> rows = rows(subscribed());
        assertEquals("成语故事", text(rows.get(0), R.id.txt_lecture_right_name));
        assertEquals("唐诗三百首", text(rows.get(1), R.id.txt_lecture_right_name));
        // Row 1 opens AlbumDetailsActivity with the int extra id 3.
        rows.get(1).performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumDetailsActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(3, album.getExtras().getInt("id"));

        main.findViewById(R.id.rb_find_gratis).performClick();
        waitFor(() -> fragment(main, FindGratisFragment.class) != null && count(bought()) == 10);
        settle(300); // the page asks for page 1 in onCreateView and again in onResume: let both answers land
        // Switching pages hides the subscribed fragment rather than removing it.
        assertTrue(fragment(main, LectureLeftFragment.class).isHidden());
        pull(fragment(main, FindGratisFragment.class).getView().findViewById(R.id.find_right_refresh), false);
        waitFor(() -> count(bought()) == 14);
        rows = rows(bought());
        assertEquals("成语故事", text(rows.get(0), R.id.txt_lecture_right_name));
        assertEquals("已购", text(rows.get(0), R.id.txt_lecture_right_type));
        // The last of 14 rows is the free album with k = 12, which FindTestSupport numbers 200 +
        // 12 = 212, the id the click passes on.
        assertEquals("免费专辑12", text(rows.get(13), R.id.txt_lecture_right_name));
        rows.get(13).performClick();
        assertEquals(212, shadowOf(main).getNextStartedActivity().getExtras().getInt("id"));

        // The pay radio button brings back the subscribed page, the LectureLeftFragment, and hides
        // the bought one.
        main.findViewById(R.id.rb_find_pay).performClick();
        settle(100);
        assertTrue(fragment(main, FindGratisFragment.class).isHidden());
        assertFalse(fragment(main, LectureLeftFragment.class).isHidden());
    }

    @Test
    public void signedOutShowsTheSignInPromptOnTheSubscribedPage() {
        openFindTab(false);
        View left = fragment(main, LectureLeftFragment.class).getView();
        // Signed out, the subscribed page shows its prompt, and its button starts LoginActivity.
        assertEquals(View.VISIBLE, left.findViewById(R.id.ll_lecture_left).getVisibility());
        left.findViewById(R.id.btn_lecture_left).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.rb_find_gratis).performClick();
        settle(300);
        View gratis = fragment(main, FindGratisFragment.class).getView();
        // The bought page shows no prompt and never gets an adapter.
        assertEquals(View.GONE, gratis.findViewById(R.id.ll_lecture_left).getVisibility());
        assertNull(bought().getAdapter());
    }

    /** Mended: back on screen after a load-more, the bought list appended page 1 to itself again. */
    @Test
    public void boughtListBackOnScreenShowsPageOneOnce() {
        openFindTab(true);
        main.findViewById(R.id.rb_find_gratis).performClick();
        waitFor(() -> fragment(main, FindGratisFragment.class) != null && count(bought()) == 10);
        settle(300); // the page asks for page 1 in onCreateView and again in onResume: let both answers land
        pull(fragment(main, FindGratisFragment.class).getView().findViewById(R.id.find_right_refresh), false);
        waitFor(() -> count(bought()) == 14);
        // After a load-more to 14 rows, coming back must reload page one alone, so the count is 10
        // and not page one appended to the 14.
        openAgain();
        waitFor(() -> count(bought()) != 14);
        settle(300);
        assertEquals(10, count(bought()));
    }

    /** Mended: back on screen after a load-more, the subscribed list showed the last page alone. */
    @Test
    public void subscribedListBackOnScreenShowsPageOne() {
        openFindTab(true);
        waitFor(() -> count(subscribed()) == 10);
        pull(fragment(main, LectureLeftFragment.class).getView().findViewById(R.id.lecture_left_refresh), false);
        waitFor(() -> count(subscribed()) == 14);
        openAgain();
        // The subscribed list must come back as page one from its first album, not as the 4-row
        // last page.
        waitFor(() -> count(subscribed()) != 14);
        assertNotNull(subscribed().getAdapter());
        assertEquals("成语故事", text(rows(subscribed()).get(0), R.id.txt_lecture_right_name));
        assertEquals(10, count(subscribed()));
    }

    /** Mended: after a failed load the lists ignored the next pull (load-more also skipped a page); bought crashed on a pull after a failed first load. */
    @Test
    public void listsRecoverFromFailedLoads() {
        openFindTab(true);
        waitFor(() -> count(subscribed()) == 10);
        // The two pages toast different failure texts; the bought page's ends with an exclamation
        // mark.
        failThenPullUpAgain(fragment(main, LectureLeftFragment.class).getView().findViewById(R.id.lecture_left_refresh), "数据获取失败");
        // Reaching exactly 14 shows that the pull after the failure loaded page two, neither
        // skipping it nor being ignored.
        waitFor(() -> count(subscribed()) == 14);

        // With the server down before the bought page first opens, its page-1 requests both fail,
        // and the wait counts their two toasts.
        server.stop();
        ShadowToast.reset();
        main.findViewById(R.id.rb_find_gratis).performClick();
        waitFor(() -> fragment(main, FindGratisFragment.class) != null && ShadowToast.shownToastCount() == 2);
        server = FindTestSupport.startPagingServer();
        View refresh = fragment(main, FindGratisFragment.class).getView().findViewById(R.id.find_right_refresh);
        // A pull-down against the new server must load page one even after the failed first load.
        pull(refresh, true);
        waitFor(() -> count(bought()) == 10);
        failThenPullUpAgain(refresh, "数据获取失败!");
        waitFor(() -> count(bought()) == 14);
    }

    /** Stops the server, pulls up until the load fails, starts the server again and pulls up once more. */
    private void failThenPullUpAgain(View refresh, String failure) {
        // Clears old toasts so showedToast matches only this failure.
        server.stop();
        ShadowToast.reset();
        pull(refresh, false);
        waitFor(() -> ShadowToast.showedToast(failure));
        // Replaces the field so tearDown stops the new server.
        server = FindTestSupport.startPagingServer();
        pull(refresh, false);
    }

    /** Mended: an expired sign-in showed the empty page without its sign-in button. */
    @Test
    public void expiredSignInOffersSignInOnBothPages() {
        TestBackend.start();
        // An unusable token is stored in the ZBZKUserData preferences before MainActivity is
        // built, so both pages start without a valid sign-in.
        RuntimeEnvironment.getApplication().getSharedPreferences("ZBZKUserData", 0).edit().putString("token", "expired").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_main_find).performClick();
        settle(100);
        View left = fragment(main, LectureLeftFragment.class).getView();
        waitFor(() -> left.findViewById(R.id.ll_lecture_left).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, left.findViewById(R.id.btn_lecture_left).getVisibility());
        main.findViewById(R.id.rb_find_gratis).performClick();
        waitFor(() -> fragment(main, FindGratisFragment.class) != null
                && fragment(main, FindGratisFragment.class).getView().findViewById(R.id.ll_lecture_left).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, fragment(main, FindGratisFragment.class).getView().findViewById(R.id.btn_lecture_left).getVisibility());
    }

    /** Mended: when the find tab's view was made again, it added its already added pay page a second time and crashed. */
    @Test
    public void findTabViewMadeAgainKeepsOnePayPage() {
        openFindTab(false);
        FindFragment find = fragment(main, FindFragment.class);
        // commitNow runs the detach and attach at once; the attach makes the tab's view again, and
        // exactly one LectureLeftFragment must remain.
        main.getSupportFragmentManager().beginTransaction().detach(find).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(find).commitNow();
        settle(100);
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LectureLeftFragment).count());
    }
}
