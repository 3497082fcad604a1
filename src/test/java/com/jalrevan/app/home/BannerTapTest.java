/*
 * Checks where taps on the home page's banner, promos, bottom images and live entry lead, and that
 * bad ad links open nothing. Each test starts the server, signs in and builds MainActivity. The
 * first test waits for the ads, taps each one and checks the recorded intent, building the web and
 * live pages to inspect what they load. The second test edits the server's data so some ads carry
 * empty, missing or non-numeric links. It serves that data to a second MainActivity and asserts
 * that no tap starts an activity.
 */
package com.jalrevan.app.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.LiveBroadcastActivity;
import com.jalrevan.app.activity.MainActivity;
import com.jalrevan.app.activity.VideoGoods;
import com.jalrevan.app.activity.WebViewActivity;
import com.jalrevan.app.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static com.jalrevan.app.Screens.count;
import static com.jalrevan.app.Screens.find;
import static com.jalrevan.app.Screens.fragment;
import static com.jalrevan.app.Screens.layoutTall;
import static com.jalrevan.app.Screens.started;
import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.home.HomeTestSupport.startedWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5, job 5: banner and promo taps, and the live page. */
@RunWith(RobolectricTestRunner.class)
public class BannerTapTest {

    /**
     * Built again in setUp for every test.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.signIn(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position without a laid-out holder, so
     * the banner is scrolled to the page and laid out before the holder is fetched.
     */
    private static void tapPage(RecyclerView banner, int i) {
        banner.scrollToPosition(i);
        layoutTall(banner);
        banner.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    @Test
    public void shortUrlsOpenAlbumsLongOnesTheWebPageAndLiveEntryTheLivePage() {
        View home = fragment(main, HomeFragment.class).getView();
        RecyclerView banner = find(home.findViewById(R.id.hot_banner), RecyclerView.class);
        // Waits until all three banner pages and the second promo title have arrived, so both the
        // banner and promo data are loaded before any tap.
        TestBackend.waitFor(() -> count(banner) == 3 && "暑期课程".equals(text(home, R.id.pptv2)));

        tapPage(banner, 0);
        // Banner pages 0 and 1 carry short links, opening album 1's details and video goods 4.
        startedWithId(main, AlbumDetailsActivity.class, 1);
        tapPage(banner, 1);
        startedWithId(main, VideoGoods.class, 4);
        // Page 2 has a long link, so it starts WebViewActivity with its name and url as extras.
        tapPage(banner, 2);
        Intent web = started(main, WebViewActivity.class);
        assertEquals("活动介绍", web.getStringExtra("name"));
        assertTrue(web.getStringExtra("url").endsWith("/files/page.html"));
        // The web page is built from that intent to check that it shows the name as its title and
        // loads exactly the url extra.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("活动介绍", text(page.findViewById(R.id.web_head_title), R.id.txt_title_name));
        assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        // The promos and bottom images follow the same rule: a short link opens album details, a
        // long one the web page.
        home.findViewById(R.id.ppt1).performClick();
        startedWithId(main, AlbumDetailsActivity.class, 7);
        home.findViewById(R.id.ppt2).performClick();
        assertEquals("暑期课程", started(main, WebViewActivity.class).getStringExtra("name"));
        home.findViewById(R.id.bottomimg1).performClick();
        startedWithId(main, AlbumDetailsActivity.class, 2);
        home.findViewById(R.id.bottomimg4).performClick();
        assertEquals("家长课堂", started(main, WebViewActivity.class).getStringExtra("name"));

        assertEquals("名师直播：成语里的历史", text(home, R.id.txt_video_title));
        home.findViewById(R.id.rl_video_interface).performClick();
        // The live page is built from the intent that the live entry's click recorded.
        LiveBroadcastActivity live = Robolectric.buildActivity(LiveBroadcastActivity.class,
                started(main, LiveBroadcastActivity.class)).setup().get();
        assertEquals("http://live-edu.example/project/video.html?userName=test",
                shadowOf((WebView) live.findViewById(R.id.web_live_broadcast)).getLastLoadedUrl());
        live.findViewById(R.id.img_right1).performClick();
        // The share icon must open a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A broadcast with action "AlbumDetailsActivity" and a wechatResult of 0 must make the
        // live page toast success; the wait polls for that toast.
        live.sendBroadcast(new Intent("AlbumDetailsActivity").putExtra("wechatResult", 0));
        TestBackend.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Mended: a bottom ad image that has no address or is missing crashed the home page; a short link that is no number crashed on tap. */
    @Test
    public void badBottomAdsAndShortLinksNeitherCrashNorOpenAnything() {
        // Works on TestBackend.data() and edits it before serving: the first bottom ad gets an
        // empty image and a non-numeric link, the second a missing image and an empty link, the
        // first promo the link "x".
        JsonObject data = TestBackend.data();
        JsonArray bottom = data.getAsJsonObject("adv").getAsJsonArray("HOME_BOTTOM");
        bottom.get(0).getAsJsonObject().addProperty("advContent", "");
        bottom.get(0).getAsJsonObject().addProperty("advUrl", "abc");
        bottom.get(1).getAsJsonObject().addProperty("advContent", "{base}/files/none.png");
        bottom.get(1).getAsJsonObject().addProperty("advUrl", "");
        data.getAsJsonObject("adv").getAsJsonArray("HOME_PPT").get(0).getAsJsonObject().addProperty("advUrl", "x");
        // The finally block stops the edited server even when an assertion fails.
        BackendServer served = TestBackend.serve(data);
        try {
            // A new activity is built after serve(data), so its requests load the edited ads
            // rather than those setUp's activity already loaded.
            MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
            View home = fragment(other, HomeFragment.class).getView();
            TestBackend.waitFor(() -> "暑期课程".equals(text(home, R.id.pptv2)));
            for (int id : new int[]{R.id.bottomimg1, R.id.bottomimg2, R.id.ppt1}) {
                home.findViewById(id).performClick();
                // A null next intent means the tap started nothing.
                assertNull(shadowOf(other).getNextStartedActivity());
            }
        } finally {
            served.stop();
        }
    }
}
