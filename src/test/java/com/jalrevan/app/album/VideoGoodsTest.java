/*
 * Checks VideoGoods, opened with the album id in a Bundle under "id". For album 4 with a signed-in
 * user, tapping an episode sets the player's title and URL and moves it to the preparing state.
 * Without sign-in, the tap shows a buy-first toast and leaves the player in its normal state.
 * tearDown releases all Jzvd players before stopping the backend.
 */
package com.jalrevan.app.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.VideoGoods;
import com.jalrevan.app.fragment.albumdetailsfragment.ProgramFragment;
import com.jalrevan.app.view.MyOwnPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.jzvd.Jzvd;

import static com.jalrevan.app.Screens.fragment;
import static com.jalrevan.app.Screens.rows;
import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 6, job 5: a video album, opened as a tap on it does (Bundle "id"). */
@RunWith(RobolectricTestRunner.class)
public class VideoGoodsTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        // releaseAllVideos is a static call, so players are let go after each test rather than
        // left for the next one.
        Jzvd.releaseAllVideos();
        TestBackend.stop();
    }

    /**
     * The program fragment may attach after setup, so it is polled for before its rows are read.
     * No tab click is needed here.
     */
    private static List<View> openEpisodes(VideoGoods video) {
        waitFor(() -> fragment(video, ProgramFragment.class) != null);
        return rows(fragment(video, ProgramFragment.class).getView().findViewById(R.id.album_program_recycler));
    }

    /**
     * Built the way a tap on the album opens it, but unlike openAlbum it grants no storage
     * permission and does not wait for content.
     */
    private static VideoGoods open(int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        return Robolectric.buildActivity(VideoGoods.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoGoods.class).putExtras(bundle)).setup().get();
    }

    @Test
    public void playsTheTappedEpisodeOfABoughtAlbum() {
        TestBackend.signIn(RuntimeEnvironment.getApplication());
        VideoGoods video = open(4);
        List<View> episodes = openEpisodes(video);
        assertEquals("动画英语", text(video, R.id.txt_video_name));
        assertEquals(5, episodes.size());

        // Row 2 is the third episode. Its source URL must end in /files/video.mp4, and the player
        // must have moved to STATE_PREPARING.
        episodes.get(2).performClick();
        MyOwnPlayer player = video.findViewById(R.id.video_player);
        assertEquals("动画英语 第3集", player.jzDataSource.title);
        assertTrue(player.jzDataSource.getCurrentUrl().toString().endsWith("/files/video.mp4"));
        assertEquals(Jzvd.STATE_PREPARING, player.state);
    }

    @Test
    public void unboughtAlbumAsksToBuyFirst() {
        VideoGoods video = open(4);
        // Without sign-in, album 4 is treated as unbought, so row 1's tap shows the buy toast and
        // the player stays at STATE_NORMAL.
        openEpisodes(video).get(1).performClick();
        assertEquals("请先购买此专辑", ShadowToast.getTextOfLatestToast());
        MyOwnPlayer player = video.findViewById(R.id.video_player);
        assertEquals(Jzvd.STATE_NORMAL, player.state);
    }
}
