package com.jalrevan.app.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.*;
import com.jalrevan.app.fragment.HomeFragment;
import com.jalrevan.app.fragment.homefragment.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static com.jalrevan.app.home.HomeTestSupport.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzShotsTest {
    static void shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/home-shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    static void settle(long ms) throws Exception { long e = System.currentTimeMillis() + ms; while (System.currentTimeMillis() < e) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20);} }

    @Test
    public void shots() throws Exception {
        TestBackend.start();
        TestBackend.signIn(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = fragment(main, HomeFragment.class).getView();
        RecyclerView list = home.findViewById(R.id.hot_recycler);
        TestBackend.waitFor(() -> count(list) == 7);
        settle(1500);
        shot(main, "home");
        ((android.widget.ScrollView) home.findViewById(R.id.home_scroll_view)).scrollTo(0, 1500);
        shot(main, "home2");
        ((TabLayout) main.findViewById(R.id.tab_main_home)).getTabAt(1).select(); settle(1500); shot(main, "boutique");
        ((TabLayout) main.findViewById(R.id.tab_main_home)).getTabAt(2).select(); settle(1500); shot(main, "audio");
        ((TabLayout) main.findViewById(R.id.tab_main_home)).getTabAt(3).select(); settle(1500); shot(main, "classify");
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get(); settle(1000); shot(s, "search");
        android.content.Intent i = new android.content.Intent(); i.putExtra("titleName", "原创动画"); i.putExtra("url", com.jalrevan.app.utils.ApiConfig.url("http://203.0.113.10:8080/project/api/getHomeClassify?"));
        HomeHotActivity h = Robolectric.buildActivity(HomeHotActivity.class, i).setup().get(); settle(1500); shot(h, "hot");
        android.content.Intent m = new android.content.Intent(); m.putExtra("albumId", 34); m.putExtra("albumName", "音频故事"); m.putExtra("kidType", "0");
        AlbumMoreActivity am = Robolectric.buildActivity(AlbumMoreActivity.class, m).setup().get(); settle(1500); shot(am, "more");
        LiveBroadcastActivity l = Robolectric.buildActivity(LiveBroadcastActivity.class).setup().get(); shot(l, "live");
        TestBackend.stop();
    }
}
