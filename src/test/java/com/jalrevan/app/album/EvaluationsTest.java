package com.jalrevan.app.album;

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

import java.util.List;

import static com.jalrevan.app.album.AlbumTestSupport.fragment;
import static com.jalrevan.app.album.AlbumTestSupport.openAlbum;
import static com.jalrevan.app.album.AlbumTestSupport.rows;
import static com.jalrevan.app.album.AlbumTestSupport.text;
import static com.jalrevan.app.album.AlbumTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** Issue 6, job 4: the evaluations of an album, for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationsTest {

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
    public void signedInUserSeesTheAlbumsEvaluations() {
        TestBackend.signIn(RuntimeEnvironment.getApplication());
        AlbumDetailsActivity album = openAlbum(2);
        album.findViewById(R.id.tab_evaluate).performClick();
        waitUntil(() -> fragment(album, EvaFragment.class) != null);
        List<View> evaluations = rows(fragment(album, EvaFragment.class).getView()
                .findViewById(R.id.album_program_recycler));
        assertEquals(1, evaluations.size());
        assertEquals("值得购买", text(evaluations.get(0), R.id.txt_details_content));
        assertEquals("4.5分", text(evaluations.get(0), R.id.txt_details_grade));
    }
}
