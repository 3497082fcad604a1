/*
 * Checks an album page's program list and the longer list in GoodsMoreActivity. A row tap must
 * start AudioServer with ACTION_PLAY, the shown episode list and the tapped position. It must also
 * open AlbumGoodsActivity with the album and episode ids. Further tests cover a download from a
 * list row, and drive a GoodsAdapter with two Gson-parsed SdGood items to check that a reused row
 * shows its download area again. Robolectric runs no service, so started service intents are read
 * back from the application's queue.
 */
package com.jalrevan.app.album;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.AlbumGoodsActivity;
import com.jalrevan.app.activity.GoodsMoreActivity;
import com.jalrevan.app.adapter.GoodsAdapter;
import com.jalrevan.app.fragment.albumdetailsfragment.ProgramFragment;
import com.jalrevan.app.model.SdGood;
import com.jalrevan.app.server.AudioServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.jalrevan.app.Screens.fragment;
import static com.jalrevan.app.Screens.open;
import static com.jalrevan.app.Screens.rows;
import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.TestBackend.waitFor;
import static com.jalrevan.app.album.AlbumTestSupport.openAlbum;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, job 2: the program list, the rest of it in GoodsMoreActivity, and a tap that plays. */
@RunWith(RobolectricTestRunner.class)
public class ProgramListTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * Reads the next queued service start. goodList must be as long as the list the tap came from:
     * 60 on the album page, 40 in the more screen. position defaults to -1, so a missing extra
     * fails the check.
     */
    @SuppressWarnings("unchecked")
    private static void assertPlayStarted(int size, int position) {
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AudioServer.class.getName(), play.getComponent().getClassName());
        assertEquals("ACTION_PLAY", play.getAction());
        assertEquals(size, ((List<SdGood>) play.getSerializableExtra("goodList")).size());
        assertEquals(position, play.getIntExtra("position", -1));
    }

    @Test
    public void listsEpisodesAndATapPlaysOne() {
        // Album 6 shows 60 episodes on its program tab, and row 1 carries the second episode's
        // title.
        AlbumDetailsActivity album = openAlbum(6);
        album.findViewById(R.id.tab_program).performClick();
        waitFor(() -> fragment(album, ProgramFragment.class) != null);
        View page = fragment(album, ProgramFragment.class).getView();
        List<View> episodes = rows(page.findViewById(R.id.album_program_recycler));
        assertEquals(60, episodes.size());
        assertEquals("上下五千年 第2集", text(episodes.get(1), R.id.txt_details_name));

        episodes.get(1).performClick();
        assertPlayStarted(60, 1);
        // The player intent for row 1 carries album 6, episode 602 and seekMax 150,000.
        Intent player = shadowOf(album).getNextStartedActivity();
        assertEquals(AlbumGoodsActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(6, player.getIntExtra("albumId", 0));
        assertEquals(602, player.getIntExtra("goodId", 0));
        assertEquals(150_000, player.getIntExtra("seekMax", 0));

        // The more link opens GoodsMoreActivity titled with the album name. Its adapter is set
        // later, so the test waits for it before counting 40 rows.
        page.findViewById(R.id.album_program_more).performClick();
        GoodsMoreActivity more = open(shadowOf(album).getNextStartedActivity(), GoodsMoreActivity.class);
        assertEquals("上下五千年", text(more, R.id.txt_goods_name_title));
        RecyclerView list = more.findViewById(R.id.goods_more_recycler);
        waitFor(() -> list.getAdapter() != null);
        List<View> all = rows(list);
        assertEquals(40, all.size());

        // Row 2 of the more list must play position 2 of those 40. The player it opens must carry
        // albumId 6 and then show the third episode and the album name.
        all.get(2).performClick();
        assertPlayStarted(40, 2);
        // Mended: the player gets the album id, without which it fails to show the episode.
        Intent fromMore = shadowOf(more).getNextStartedActivity();
        assertEquals(6, fromMore.getIntExtra("albumId", 0));
        AlbumGoodsActivity goods = open(fromMore, AlbumGoodsActivity.class);
        waitFor(() -> "上下五千年 第3集".equals(text(goods, R.id.txt_good_name)));
        assertEquals("上下五千年", text(goods, R.id.home_name));
    }

    /** Mended: an episode downloaded from the list is counted once, and says so when done. */
    @Test
    public void downloadIconCountsAnEpisodeOnce() {
        // Bound before the page opens. Unbinding sits in finally, so a failed assertion still
        // releases the service.
        AlbumTestSupport.bindDownloader();
        try {
            AlbumDetailsActivity album = openAlbum(1);
            album.findViewById(R.id.tab_program).performClick();
            waitFor(() -> fragment(album, ProgramFragment.class) != null);
            // Tapping the first row's download icon must end with the done toast and a count of
            // exactly one under album1 in spdownload.
            rows(fragment(album, ProgramFragment.class).getView().findViewById(R.id.album_program_recycler))
                    .get(0).findViewById(R.id.downloadIcon).performClick();
            waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, album.getSharedPreferences("spdownload", 0).getInt("album1", 0));
        } finally {
            AlbumTestSupport.unbindDownloader();
        }
    }

    /** Mended: a row recycled from an episode that can't be downloaded kept its download area hidden. */
    @Test
    public void recycledRowOffersDownloadForABoughtEpisode() {
        AlbumDetailsActivity album = openAlbum(1);
        // Item 901 has no buy field and 902 has buy true, both priced 5. Binding 901 and then 902
        // into the same holder imitates a recycled row.
        List<SdGood> goods = new Gson().fromJson("[{id:901,name:'第1集',albumPrice:5},{id:902,name:'第2集',albumPrice:5,buy:true}]",
                new TypeToken<List<SdGood>>() {}.getType());
        GoodsAdapter adapter = new GoodsAdapter(album, goods);
        // createViewHolder and bindViewHolder are RecyclerView.Adapter's own entry points, so the
        // adapter runs as a list would drive it, with a plain FrameLayout as parent and view type
        // 0.
        GoodsAdapter.GoodsViewHolder holder = adapter.createViewHolder(new FrameLayout(album), 0);
        adapter.bindViewHolder(holder, 0);
        // The first bind hides shiting. The second must show it again along with downloadIcon, so
        // binding has to set the visibility both ways.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.shiting).getVisibility());
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.shiting).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.downloadIcon).getVisibility());
    }
}
