/*
 * Drives the audio player screen under Robolectric, reached from an album's program list or
 * started directly by intent. AlbumTestSupport.Player relays the AudioServer intents the screens
 * start to one running service, whose ShadowMediaPlayer reports the duration each test gives.
 * Player.run advances the main looper's clock, so playback, the seek bar and the trial cut-off are
 * seen in virtual time. openPlayer sets the shared player field, and tearDown destroys its service
 * before stopping the backend.
 */
package com.jalrevan.app.album;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.AlbumGoodsActivity;
import com.jalrevan.app.activity.LoginActivity;
import com.jalrevan.app.activity.PLActivity;
import com.jalrevan.app.db.PlayHistoryDAOImpl;
import com.jalrevan.app.fragment.albumdetailsfragment.ProgramFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static com.jalrevan.app.Screens.fragment;
import static com.jalrevan.app.Screens.open;
import static com.jalrevan.app.Screens.rows;
import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.TestBackend.waitFor;
import static com.jalrevan.app.album.AlbumTestSupport.api;
import static com.jalrevan.app.album.AlbumTestSupport.openAlbum;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, job 3: the player screen and AudioServer, reached by a tap on an episode of an album. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Stays null in the test that opens the player straight from an intent without openPlayer,
     * hence the null check in tearDown.
     */
    private AlbumTestSupport.Player player;

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        if (player != null) {
            // Ends the relayed AudioServer before the backend stops.
            player.service.destroy();
        }
        TestBackend.stop();
    }

    /** Album page, program tab, a tap on the episode at position, and the player it opens. */
    private AlbumGoodsActivity openPlayer(int albumId, int position, int durationMs) {
        // The Player must exist before the album opens. Its constructor installs the media info
        // provider that gives every source durationMs, and it creates the service that later
        // intents are relayed to.
        player = new AlbumTestSupport.Player(durationMs);
        AlbumDetailsActivity album = openAlbum(albumId);
        album.findViewById(R.id.tab_program).performClick();
        waitFor(() -> fragment(album, ProgramFragment.class) != null);
        // The row tap starts both AudioServer with ACTION_PLAY, which waits in the queue until
        // relay, and AlbumGoodsActivity; only the activity is opened here.
        rows(fragment(album, ProgramFragment.class).getView().findViewById(R.id.album_program_recycler))
                .get(position).performClick();
        AlbumGoodsActivity goods = open(shadowOf(album).getNextStartedActivity(), AlbumGoodsActivity.class);
        waitFor(() -> text(goods, R.id.txt_good_name).length() > 0);
        return goods;
    }

    private void waitForEpisode(AlbumGoodsActivity goods, String name) {
        // Relays on each poll, so any AudioServer intent started in the meantime reaches the
        // service before the title is compared.
        waitFor(() -> {
            player.relay();
            return name.equals(text(goods, R.id.txt_good_name));
        });
    }

    @Test
    public void playsPausesSeeksSkipsAndShuffles() {
        // Album 1, first episode, a 90,000 ms track, so the later seek to 30,000 lands inside it.
        AlbumGoodsActivity goods = openPlayer(1, 0, 90_000);
        assertEquals("成语故事 第1集", text(goods, R.id.txt_good_name));
        // Mended: the player page lists the album's episodes.
        assertEquals(14, rows(goods.findViewById(R.id.recycleview)).size());
        SeekBar seek = goods.findViewById(R.id.seek_bar);
        // The first 100 ms lets the relayed ACTION_PLAY start playback. The next 5,000 ms should
        // carry the seek bar to at least 4,000, leaving 1,000 ms of slack.
        player.run(100);
        player.run(5000);
        assertTrue(player.media().isPlaying());
        assertTrue(seek.getProgress() >= 4000);
        // Playing also writes a play-history row, and the first row read back must be this
        // episode.
        assertEquals("成语故事 第1集", new PlayHistoryDAOImpl(goods).getAllData().get(0).getGoodName());

        // The same button toggles: the first click pauses and the second resumes. Each click is
        // followed by a short run so the relayed action is handled.
        goods.findViewById(R.id.img_play_start).performClick();
        player.run(100);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player.media()).getState());
        goods.findViewById(R.id.img_play_start).performClick();
        player.run(100);
        assertTrue(player.media().isPlaying());

        // setProgress alone does not seek. The test calls the listener's onStopTrackingTouch as a
        // finished drag would, then runs 1 s so the position reaches at least 30,000.
        seek.setProgress(30_000);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        player.run(1000);
        assertTrue(player.media().getCurrentPosition() >= 30_000);

        goods.findViewById(R.id.img_play_next).performClick();
        waitForEpisode(goods, "成语故事 第2集");
        // ACTION_NEXT is expected to be followed by one more relayed action, so it is checked one
        // place from the end.
        assertEquals("ACTION_NEXT", player.actions.get(player.actions.size() - 2));
        // Going back from episode 2 reaches episode 1, the first, where the previous button must
        // be disabled.
        goods.findViewById(R.id.img_play_forward).performClick();
        waitForEpisode(goods, "成语故事 第1集");
        assertFalse(goods.findViewById(R.id.img_play_forward).isEnabled());

        // suiji switches to random order. The next click must send ACTION_RANDOM, and the poll
        // then waits until the title is no longer episode 1.
        goods.findViewById(R.id.suiji).performClick();
        goods.findViewById(R.id.img_play_next).performClick();
        player.relay();
        assertTrue(player.actions.contains("ACTION_RANDOM"));
        waitFor(() -> {
            player.relay();
            return !"成语故事 第1集".equals(text(goods, R.id.txt_good_name));
        });
    }

    @Test
    public void unboughtAlbumPlaysOnlyItsTrial() {
        // Album 2, second episode (index 1), a 120,000 ms track for a user who has not signed in.
        AlbumGoodsActivity goods = openPlayer(2, 1, 120_000);
        assertEquals(View.VISIBLE, goods.findViewById(R.id.rl_buy_title).getVisibility());
        assertEquals("免费试听30秒，收听完整版请", text(goods, R.id.txt_audition));
        player.run(100);
        assertTrue(player.media().isPlaying());
        // After 31,000 ms of looper time, playback must have stopped at the 30,000 ms trial limit,
        // give or take 600 ms.
        player.run(31_000);
        assertFalse(player.media().isPlaying());
        assertEquals(30_000, player.media().getCurrentPosition(), 600);

        // With no user signed in, confirming the buy dialog must start LoginActivity. That start
        // is read after one zero-time run of the looper.
        goods.findViewById(R.id.btn_details_buy).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        player.run(0);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(goods).getNextStartedActivity().getComponent().getClassName());
    }

    /** Mended: a finished download is counted once and says so. */
    @Test
    public void subscribesDownloadsSharesAndOpensTheAlbum() throws Exception {
        // Signing in and binding the downloader come before the player opens. Unbinding sits in
        // finally, so a failed assertion still releases the service.
        TestBackend.signIn(RuntimeEnvironment.getApplication());
        AlbumTestSupport.bindDownloader();
        try {
            AlbumGoodsActivity goods = openPlayer(1, 0, 90_000);
            // Album 1 starts out subscribed for this user, so the button first unsubscribes. After
            // the toast, getAlbumById must report sub as false.
            assertEquals("已订阅", text(goods, R.id.btn_details_subscribe));
            goods.findViewById(R.id.btn_details_subscribe).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> "取消订阅成功！".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(api("getAlbumById?albumId=1&page=0").contains("\"sub\":false"));

            // The download icon fetches the current episode through FileDownloader. Once the done
            // toast shows, the spdownload preferences must count exactly one under key album1.
            goods.findViewById(R.id.img_play_xiazai).performClick();
            waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, goods.getSharedPreferences("spdownload", 0).getInt("album1", 0));

            goods.findViewById(R.id.img_play_share).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            // The all view leads back to the album page, carrying album id 1 in the Bundle id
            // extra, the same way openAlbum opens it.
            goods.findViewById(R.id.all).performClick();
            Intent album = shadowOf(goods).getNextStartedActivity();
            assertEquals(AlbumDetailsActivity.class.getName(), album.getComponent().getClassName());
            assertEquals(1, album.getExtras().getInt("id"));
        } finally {
            AlbumTestSupport.unbindDownloader();
        }
    }

    @Test
    public void boughtAlbumTakesComments() throws Exception {
        TestBackend.signIn(RuntimeEnvironment.getApplication());
        AlbumGoodsActivity goods = openPlayer(2, 0, 120_000);
        // The comment entry is not visible at once. For a bought album with a signed-in user, the
        // test waits for it to show before clicking.
        waitFor(() -> goods.findViewById(R.id.plbottom).getVisibility() == View.VISIBLE);
        goods.findViewById(R.id.plbottom).performClick();
        Intent intent = shadowOf(goods).getNextStartedActivity();
        // The comment screen receives both ids as Strings: album 2, and 201 for its first episode.
        assertEquals("2", intent.getStringExtra("albumId"));
        assertEquals("201", intent.getStringExtra("id"));
        PLActivity comment = open(intent, PLActivity.class);
        ((EditText) comment.findViewById(R.id.edit_pl_content)).setText("故事很好听");
        comment.findViewById(R.id.btn_pl_send).performClick();
        // PLActivity finishing is taken as the sign the comment was sent, and the API check then
        // confirms it was stored.
        waitFor(comment::isFinishing);
        assertTrue(api("getAlbumEvaDetails?albumId=2&page=1").contains("故事很好听"));
    }

    /** Mended: opened with an episode alone, the player loads its album; download waits for the album. */
    @Test
    public void episodeAloneShowsItsAlbumAndDownloadWaitsForTheAlbum() {
        // Only goodId 102 is given, with no album id. The screen must still show album 1's name,
        // this episode's title and all 14 episodes.
        Intent byEpisode = new Intent(RuntimeEnvironment.getApplication(), AlbumGoodsActivity.class).putExtra("goodId", 102);
        AlbumGoodsActivity goods = open(byEpisode, AlbumGoodsActivity.class);
        waitFor(() -> "成语故事".equals(text(goods, R.id.home_name)));
        assertEquals("成语故事 第2集", text(goods, R.id.txt_good_name));
        assertEquals(14, rows(goods.findViewById(R.id.recycleview)).size());

        // With the backend stopped, a screen given both ids cannot load and shows the failure
        // toast. A tap on download then shows that same toast.
        TestBackend.stop();
        AlbumGoodsActivity unloaded = open(new Intent(byEpisode).putExtra("albumId", 1), AlbumGoodsActivity.class);
        waitFor(() -> "数据获取失败！".equals(ShadowToast.getTextOfLatestToast()));
        unloaded.findViewById(R.id.img_play_xiazai).performClick();
        assertEquals("数据获取失败！", ShadowToast.getTextOfLatestToast());
    }
}
