/*
 * Checks under Robolectric that album 1's evaluation tab lists two evaluations and that only the
 * second shows a delete control. Confirming the delete must remove that evaluation from the list
 * and from what the backend's evaluation API returns. The backend is started before the test and
 * stopped after it. The user signs in before the album page is built.
 */
package com.jalrevan.app.album;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.fragment.albumdetailsfragment.EvaFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static com.jalrevan.app.Screens.fragment;
import static com.jalrevan.app.Screens.rows;
import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.TestBackend.waitFor;
import static com.jalrevan.app.album.AlbumTestSupport.api;
import static com.jalrevan.app.album.AlbumTestSupport.openAlbum;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Issue 6, job 4: the evaluations of an album; the signed-in user deletes their own. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationsTest {

    /**
     * Started before each test, since the album page and the api() check both read from this
     * backend.
     */
    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** Mended: the list read the signed-in user's id (a String) as an int and failed. */
    @Test
    public void signedInUserDeletesOwnEvaluation() throws Exception {
        // Sign-in comes before openAlbum, so the page is built with the user already set.
        TestBackend.signIn(RuntimeEnvironment.getApplication());
        AlbumDetailsActivity album = openAlbum(1);
        // The evaluate tab's fragment may not be attached at once after the click, so the test
        // polls for it before reading its view.
        album.findViewById(R.id.tab_evaluate).performClick();
        waitFor(() -> fragment(album, EvaFragment.class) != null);
        // The evaluation list uses the same recycler id as the program list, and each row's
        // downloadIcon view serves as the delete control.
        RecyclerView list = fragment(album, EvaFragment.class).getView().findViewById(R.id.album_program_recycler);
        List<View> evaluations = rows(list);
        assertEquals(2, evaluations.size());
        assertEquals("讲得清楚", text(evaluations.get(0), R.id.txt_details_content));
        // Row 0 hides the control and row 1 shows it. The test expects only the second evaluation
        // to be the signed-in user's own.
        assertEquals(View.GONE, evaluations.get(0).findViewById(R.id.downloadIcon).getVisibility());
        assertEquals("孩子很喜欢", text(evaluations.get(1), R.id.txt_details_content));
        assertEquals(View.VISIBLE, evaluations.get(1).findViewById(R.id.downloadIcon).getVisibility());

        evaluations.get(1).findViewById(R.id.downloadIcon).performClick();
        // The delete runs only once the dialog's positive button is clicked. The list then
        // refreshes later, so the item count is polled until it drops to 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("讲得清楚", text(rows(list).get(0), R.id.txt_details_content));
        // Also checks the server: page 1 of album 1's evaluations must no longer hold the deleted
        // text, so the row did not just vanish from the screen.
        assertFalse(api("getAlbumEvaDetails?albumId=1&page=1").contains("孩子很喜欢"));
    }
}
