/*
 * Robolectric test of the my-works screen. With the paging server up and the user signed in, it
 * opens the screen from the mine page and waits for all 14 albums, more than one page. It then
 * checks the count label, the first and last rows, and that tapping a row starts
 * AlbumDetailsActivity with that album's id.
 */
package com.jalrevan.app.mine;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.MyWorkActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.jalrevan.app.Screens.count;
import static com.jalrevan.app.Screens.open;
import static com.jalrevan.app.Screens.row;
import static com.jalrevan.app.Screens.tap;
import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.TestBackend.waitFor;
import static com.jalrevan.app.mine.MineTestSupport.openMine;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8, job 5: my works: all the user's own albums (issue 11: more than a page) and their count; a tap opens the album. */
@RunWith(RobolectricTestRunner.class)
public class WorksTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void listsOwnAlbumsWithCountAndOpensOne() {
        MineTestSupport.startPagingServer();
        TestBackend.signIn(RuntimeEnvironment.getApplication());
        MyWorkActivity work = open(tap(openMine(), R.id.txt_mine_work), MyWorkActivity.class);
        RecyclerView list = work.findViewById(R.id.my_work_recycler);
        // All 14 rows must arrive with no pull, unlike the wallet records.
        waitFor(() -> count(list) == 14);
        assertEquals("共14个专辑", text(work, R.id.work_album_count));
        assertEquals("成语故事", text(row(list, 0), R.id.txt_work_name));
        assertEquals("14集", text(row(list, 0), R.id.txt_work_goods_count));
        // Row 13 is the last of the 14 rows.
        assertEquals("更多专辑12", text(row(list, 13), R.id.txt_work_name));

        row(list, 1).performClick();
        Intent album = shadowOf(work).getNextStartedActivity();
        assertEquals(AlbumDetailsActivity.class.getName(), album.getComponent().getClassName());
        // Row 1 must carry album id 10, passed as the int extra id.
        assertEquals(10, album.getExtras().getInt("id"));
    }
}
