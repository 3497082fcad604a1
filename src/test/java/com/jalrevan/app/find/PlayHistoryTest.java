/*
 * Plays episodes of two albums through AudioServer, then checks that the history screen lists them
 * newest first and that tapping a row opens the player. episodes() fetches an album's episode list
 * from the server that TestBackend.start() returned. play() wraps that list and a position in the
 * ACTION_PLAY intent the service reads. The test starts AudioServer twice, reaches
 * PlayHistoryActivity through the find tab's history icon, then taps the top row. The tear-down
 * stops the server after each test.
 */
package com.jalrevan.app.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.AlbumGoodsActivity;
import com.jalrevan.app.activity.MainActivity;
import com.jalrevan.app.activity.PlayHistoryActivity;
import com.jalrevan.app.model.BaseObjectBean;
import com.jalrevan.app.model.SdGood;
import com.jalrevan.app.model.SdGoods;
import com.jalrevan.app.server.AudioServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

import static com.jalrevan.app.Screens.rows;
import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.find.FindTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, job 4: the episodes AudioServer played, newest first, each opening the player. */
@RunWith(RobolectricTestRunner.class)
public class PlayHistoryTest {

    @After
    public void tearDown() {
        // Runs after each test, so a server started inside a test does not stay up for the next
        // one.
        TestBackend.stop();
    }

    /**
     * Reads the album's episodes from the server's getGoodsByAlbumId endpoint over plain HTTP and
     * returns them as a list that a Bundle can carry.
     */
    private static ArrayList<SdGood> episodes(BackendServer server, int albumId) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + server.port()
                + "/project/api/getGoodsByAlbumId?albumId=" + albumId).openStream()) {
            // The anonymous TypeToken subclass keeps the generic arguments at runtime; a plain
            // class literal would lose the SdGoods type of the bean's data.
            BaseObjectBean<SdGoods> bean = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8),
                    new TypeToken<BaseObjectBean<SdGoods>>() {
                    }.getType());
            // Copying into an ArrayList makes the list Serializable, which the cast in play()
            // relies on.
            return new ArrayList<>(bean.getData().getSdGoods());
        }
    }

    /**
     * Puts the list under "goodList" and the start position under "position". The cast throws
     * ClassCastException for a list that is not Serializable.
     */
    private static Intent play(List<SdGood> goods, int position) {
        Intent intent = new Intent("ACTION_PLAY");
        Bundle bundle = new Bundle();
        bundle.putSerializable("goodList", (Serializable) goods);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        return intent;
    }

    @Test
    public void listsPlayedEpisodesNewestFirstAndOpensThePlayer() throws Exception {
        BackendServer server = TestBackend.start();
        // Gives every data source a 60000 ms duration and no preparation delay, so the shadow
        // player can accept whatever source the service sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ServiceController<AudioServer> audio = Robolectric.buildService(AudioServer.class, play(episodes(server, 1), 0));
        // The first command, start id 1, plays album 1 from its first episode.
        audio.create().startCommand(0, 1);
        // The second command plays album 3 from position 2, its third episode, which makes it the
        // newest entry and so the expected top row.
        audio.withIntent(play(episodes(server, 3), 2)).startCommand(0, 2);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_main_find).performClick();
        settle(100);
        main.findViewById(R.id.img_find_history).performClick();
        // Robolectric only records started activities, so the history screen is built from the
        // intent the icon click recorded.
        PlayHistoryActivity history = Robolectric.buildActivity(PlayHistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        RecyclerView list = history.findViewById(R.id.play_history_recycler);
        List<View> rows = rows(list);
        // Only the top two rows are checked; further rows do not fail the test.
        assertTrue(rows.size() >= 2);
        assertEquals("唐诗三百首", text(rows.get(0), R.id.play_history_name));
        assertEquals("唐诗三百首 第3集", text(rows.get(0), R.id.play_history_brief));
        assertEquals("成语故事", text(rows.get(1), R.id.play_history_name));
        assertEquals("成语故事 第1集", text(rows.get(1), R.id.play_history_brief));
        // The empty-history view must be hidden once rows exist.
        assertEquals(View.GONE, history.findViewById(R.id.no_record_play).getVisibility());

        rows.get(0).performClick();
        // The tap on the newest row must start AlbumGoodsActivity for album 3 and good 303, with
        // the history flag set.
        Intent player = shadowOf(history).getNextStartedActivity();
        assertEquals(AlbumGoodsActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(3, player.getIntExtra("albumId", 0));
        assertEquals(303, player.getIntExtra("goodId", 0));
        assertTrue(player.getBooleanExtra("history", false));
        // Tears down the service that the two start commands drove.
        audio.destroy();
    }
}
