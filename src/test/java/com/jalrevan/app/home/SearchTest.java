/*
 * Drives the search screen under Robolectric against a local backend that serves data.json plus
 * four extra albums whose names contain 故事, so searching 故事 gives 12 hits, a first page of 10 and
 * a second of 2. The first test walks one session: hot keywords load, a tapped keyword searches
 * and enters the history, a text with a disallowed character is refused, a search sent with the
 * Enter key pages through its results, a row opens album details with its id, and a confirmed
 * clear empties both the tag group and the SQLite store. The second test stops and restarts the
 * server between pages. The third answers every request from a bare HTTP server whose reply holds
 * no album list.
 */
package com.jalrevan.app.home;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.SearchActivity;
import com.jalrevan.app.db.HistoryDBHelper;
import com.jalrevan.app.db.SearchHistoryDAOImpl;
import com.jalrevan.app.view.TagGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.BackendServer;

import static com.jalrevan.app.Screens.count;
import static com.jalrevan.app.Screens.pull;
import static com.jalrevan.app.Screens.row;
import static com.jalrevan.app.home.HomeTestSupport.startedWithId;
import static com.jalrevan.app.home.HomeTestSupport.tags;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Issue 5, job 4: search with hot keywords and a history kept in SQLite. The history block was hidden
 * while the history was empty and never shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Reassigned when a test restarts the backend, so tearDown always stops the instance that is
     * current at the end.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // 8 albums of data.json and these 4 match "故事": two pages of results
        server = HomeTestSupport.startServerWithAlbums("新故事一", "新故事二", "新故事三", "新故事四");
        // the helper is a process-wide singleton: each test gets one on its own application
        Field helper = HistoryDBHelper.class.getDeclaredField("historyDBHelper");
        // The field is private, so it must be made accessible first; the null receiver in set
        // works because the field is static, and every test starts with it empty.
        helper.setAccessible(true);
        helper.set(null, null);
    }

    @After
    public void tearDown() {
        // Stops this class's server first; TestBackend.stop then runs for whatever state
        // TestBackend itself keeps.
        server.stop();
        TestBackend.stop();
    }

    @Test
    public void searchesByTagAndTextKeepsHistoryAndPagesResults() {
        // setup() runs create, start and resume, so the hot keyword request is already under way
        // when the views are looked up.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TagGroup hot = search.findViewById(R.id.hot_tag_group);
        TagGroup history = search.findViewById(R.id.history_tag_group);
        EditText box = search.findViewById(R.id.edt_search);
        View block = search.findViewById(R.id.serach);
        View resultPane = search.findViewById(R.id.inc_search_result);
        RecyclerView results = search.findViewById(R.id.search_result_recycler);
        // Both the history block and the result pane start GONE because nothing has been searched
        // yet and the history is empty.
        TestBackend.waitFor(() -> hot.getChildCount() == 5);
        assertEquals(View.GONE, block.getVisibility());
        assertEquals(View.GONE, resultPane.getVisibility());

        // a hot keyword tapped straight away, while no view has focus
        hot.getChildAt(0).performClick();
        // Exactly one album matches the first hot keyword; the history block must now be VISIBLE,
        // which also covers showing it again after it was hidden for an empty history.
        TestBackend.waitFor(() -> count(results) == 1);
        assertEquals(View.VISIBLE, resultPane.getVisibility());
        assertEquals(View.VISIBLE, block.getVisibility());
        assertEquals(Arrays.asList("成语"), tags(history));

        // The trailing "!" makes the text invalid, so the screen only shows a toast and the
        // history keeps its single entry.
        box.setText("成语!");
        search.findViewById(R.id.txt_search).performClick();
        assertEquals("不能输入非法字符！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("成语"), tags(history));

        box.setText("故事");
        // An Enter key press on the box is the second way to start a search, besides the search
        // button.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestBackend.waitFor(() -> count(results) == 10);
        // false pulls up for the next page, which holds the remaining 2 of the 12 hits; newer
        // searches come first in the history, so 故事 precedes 成语.
        pull(search.findViewById(R.id.search_result_refresh), false);
        TestBackend.waitFor(() -> count(results) == 12);
        assertEquals(Arrays.asList("故事", "成语"), tags(history));
        row(results, 0).performClick();
        // The first row of the 故事 results is album 1, and the started intent must carry that id.
        startedWithId(search, AlbumDetailsActivity.class, 1);

        search.findViewById(R.id.txt_search_empty).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> history.getChildCount() == 0);
        assertTrue(new SearchHistoryDAOImpl(search).getAllData().isEmpty());
    }

    /** Searches the box's text from the search button. */
    private static void search(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.edt_search)).setText(text);
        // Uses the search button rather than the Enter key, so the same validity check as for
        // tapped searches applies.
        search.findViewById(R.id.txt_search).performClick();
    }

    /** Mended: a load-more that fails ends, and the next pull up loads page 2 (not page 3). */
    @Test
    public void failedLoadMoreEndsAndTheNextPullLoadsPageTwo() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView results = search.findViewById(R.id.search_result_recycler);
        View refresh = search.findViewById(R.id.search_result_refresh);
        search(search, "故事");
        TestBackend.waitFor(() -> count(results) == 10);
        // With the server down, this pull up fails after page 1 has loaded.
        server.stop();
        pull(refresh, false);
        // A new server on the same data lets the next load succeed.
        server = HomeTestSupport.startServerWithAlbums("新故事一", "新故事二", "新故事三", "新故事四");
        // The pull is repeated because the failed load may still be ending; with 12 hits only page
        // 2 can bring the count to 12, since a page past it would add nothing.
        TestBackend.waitFor(() -> {
            pull(refresh, false);
            return count(results) == 12;
        });
    }

    /** Mended: where an answer has no album list, the search shows no results and a pull up there ends. */
    @Test
    public void answerWithoutAlbumListShowsNoResultsAndLoadsMore() throws Exception {
        // Counts every request the screen sends to the bare server, whatever its path.
        AtomicInteger calls = new AtomicInteger();
        // Port 0 lets the system choose a free port, read back below for the API address.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> {
            // code 1 with a page of totalSize 0 and no album list at all, given the same way to
            // every request.
            byte[] body = "{\"code\":1,\"message\":\"ok\",\"data\":{\"page\":{\"totalSize\":0}}}"
                    .getBytes(StandardCharsets.UTF_8);
            calls.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bare.start();
        // Points the app's API address at the bare server for the screens built in this test.
        System.setProperty("jalrevan.api", "http://127.0.0.1:" + bare.getAddress().getPort());
        try {
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
            View refresh = search.findViewById(R.id.search_result_refresh);
            search(search, "故事");
            TestBackend.waitFor(() -> search.findViewById(R.id.no_search_results).getVisibility() == View.VISIBLE);
            pull(refresh, false);
            // a refresh starts only once the load-more has ended
            TestBackend.waitFor(() -> {
                pull(refresh, true);
                // The loop keeps pulling down until the fourth request arrives, which shows that a
                // refresh was finally sent once the load-more had ended.
                return calls.get() == 4;
            });
        } finally {
            // Stops with no delay, also when an assertion above fails.
            bare.stop(0);
        }
    }
}
