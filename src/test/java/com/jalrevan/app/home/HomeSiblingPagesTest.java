/*
 * Checks the home tab's boutique, audio and classify pages: their rows, their load-more paging and
 * what their taps start. setUp clears MainActivity.homeBenner before building the activity, so
 * each test begins with no home ads known. page() selects a tab and waits until its fragment has a
 * view. slotsAfterRebind binds one holder to two rows in turn, as recycling does, and reports
 * which album slots stay visible.
 */
package com.jalrevan.app.home;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.AlbumMoreActivity;
import com.jalrevan.app.activity.MainActivity;
import com.jalrevan.app.adapter.AudioAdapter;
import com.jalrevan.app.adapter.BoutiqueAdapter;
import com.jalrevan.app.model.SdGoodsCate;
import com.jalrevan.app.fragment.homefragment.AudioFragment;
import com.jalrevan.app.fragment.homefragment.BoutiqueFragment;
import com.jalrevan.app.fragment.homefragment.ClassifyFragment;
import com.jalrevan.app.view.TagGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.jalrevan.app.Screens.count;
import static com.jalrevan.app.Screens.find;
import static com.jalrevan.app.Screens.fragment;
import static com.jalrevan.app.Screens.pull;
import static com.jalrevan.app.Screens.row;
import static com.jalrevan.app.Screens.started;
import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.home.HomeTestSupport.startedWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Issue 5, job 3: the boutique, audio and classify pages beside the home page. */
@RunWith(RobolectricTestRunner.class)
public class HomeSiblingPagesTest {

    /**
     * Built fresh in setUp for each test.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestBackend.start();
        // As in a fresh process: no home ads are known until the home page's request answers.
        MainActivity.homeBenner = null;
        // Built after homeBenner is cleared, so the boutique page can be created before the home
        // ads arrive.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * Tab 1 shows the boutique page, 2 the audio page and 3 the classify page. The wait covers
     * fragments that are created or given a view only after selection.
     */
    private View page(int tab, Class<? extends android.support.v4.app.Fragment> type) {
        ((TabLayout) main.findViewById(R.id.tab_main_home)).getTabAt(tab).select();
        TestBackend.waitFor(() -> fragment(main, type) != null && fragment(main, type).getView() != null);
        return fragment(main, type).getView();
    }

    @Test
    public void boutiqueAndAudioRowsOpenTheirCategoryPageByPage() {
        View boutique = page(1, BoutiqueFragment.class);
        RecyclerView best = boutique.findViewById(R.id.boutique_recycler);
        // Four category rows are expected on the boutique page.
        TestBackend.waitFor(() -> count(best) == 4);
        assertEquals("音频故事", text(row(best, 1), R.id.txt_boutique_name));
        // The first character of the third slot's price is dropped before comparing the amount
        // "16".
        assertEquals("16", text(row(best, 1), R.id.boutique_discount_price_three).substring(1));
        row(best, 1).findViewById(R.id.txt_boutique_more).performClick();
        Intent more = started(main, AlbumMoreActivity.class);
        assertEquals(34, more.getIntExtra("albumId", 0));
        // The boutique "more" link passes category 34 and kid type "2".
        assertEquals("2", more.getStringExtra("kidType"));
        row(best, 1).findViewById(R.id.ll_boutique_one).performClick();
        started(main, AlbumDetailsActivity.class);

        View audio = page(2, AudioFragment.class);
        RecyclerView voice = audio.findViewById(R.id.audio_recycler);
        TestBackend.waitFor(() -> count(voice) == 4);
        assertEquals("音频故事", text(row(voice, 0), R.id.txt_audio_name));
        row(voice, 0).findViewById(R.id.txt_audio_more).performClick();
        // The audio "more" link's page is built from its intent. Its list pages by ten: the first
        // load gives 10 rows, and a pull up adds the remaining 2 for 12.
        AlbumMoreActivity albums = Robolectric.buildActivity(AlbumMoreActivity.class,
                started(main, AlbumMoreActivity.class)).setup().get();
        assertEquals("音频故事", text(albums.findViewById(R.id.album_more_title), R.id.txt_title_name));
        RecyclerView list = albums.findViewById(R.id.album_more_recycler);
        TestBackend.waitFor(() -> count(list) == 10);
        pull(albums.findViewById(R.id.album_more_refresh), false);
        TestBackend.waitFor(() -> count(list) == 12);
        row(list, 0).performClick();
        startedWithId(albums, AlbumDetailsActivity.class, 1);
    }

    /** Mended: the boutique page, built beside the home page before the home ads answered, kept an empty banner. */
    @Test
    public void boutiqueBannerShowsTheHomeAdsOnAFreshStart() {
        // Waits until the home request has set homeBenner, then opens the boutique page, whose
        // banner must then hold the three home ads.
        TestBackend.waitFor(() -> MainActivity.homeBenner != null);
        View banner = page(1, BoutiqueFragment.class).findViewById(R.id.boutique_banner);
        assertEquals(3, find(banner, ViewPager.class).getAdapter().getCount());
    }

    @Test
    public void classifyPicksCategoryPagesItsAlbumsAndOpensSubCategoryTags() {
        View classify = page(3, ClassifyFragment.class);
        RecyclerView types = classify.findViewById(R.id.classify_type_recycler);
        RecyclerView content = classify.findViewById(R.id.classify_content_recycler);
        // On entry the classify page shows five categories, and the first one's content has two
        // rows.
        TestBackend.waitFor(() -> count(types) == 5 && count(content) == 2);

        row(types, 1).performClick();
        // Category row 1 loads its first page of 10 albums, and a pull up brings it to 12.
        TestBackend.waitFor(() -> count(content) == 10);
        pull(classify.findViewById(R.id.classify_content_refresh), false);
        TestBackend.waitFor(() -> count(content) == 12);
        row(content, 0).performClick();
        startedWithId(main, AlbumDetailsActivity.class, 1);

        // Category row 2 shows sub-category tags in place of the album list, which is hidden.
        row(types, 2).performClick();
        TagGroup tags = classify.findViewById(R.id.classify_content_taggroup);
        assertEquals(View.VISIBLE, tags.getVisibility());
        assertEquals(View.GONE, classify.findViewById(R.id.classify_content_refresh).getVisibility());
        assertEquals(2, tags.getChildCount());
        tags.getChildAt(1).performClick();
        // Tag 1 opens its sub-category, album 39, without a kid type extra.
        Intent more = started(main, AlbumMoreActivity.class);
        assertEquals(39, more.getIntExtra("albumId", 0));
        assertEquals("世界地理", more.getStringExtra("albumName"));
        assertNull(more.getStringExtra("kidType"));
    }

    /** One holder bound to row first, then (as when recycled) to row second; the slot visibilities it shows. */
    @SuppressWarnings("unchecked")
    private String slotsAfterRebind(RecyclerView.Adapter adapter, int first, int second, int... slots) {
        // A FrameLayout parent and view type 0 are enough to create a holder outside any
        // RecyclerView. Binding it twice mimics a recycled row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(main), 0);
        adapter.bindViewHolder(holder, first);
        adapter.bindViewHolder(holder, second);
        StringBuilder shown = new StringBuilder();
        for (int slot : slots) {
            // Builds one character per slot, "V" for visible and "-" otherwise, so "VVV" means all
            // three slots show.
            shown.append(holder.itemView.findViewById(slot).getVisibility() == View.VISIBLE ? "V" : "-");
        }
        return shown.toString();
    }

    /** Mended: a recycled row kept the slots of the row it showed before when its category had 0 or more than 3 albums. */
    @Test
    public void recycledCategoryRowsShowOneSlotPerAlbum() {
        // Gson reads this lenient JSON with unquoted names and single quotes. It gives three
        // categories with one, four and zero albums.
        List<SdGoodsCate> cates = new Gson().fromJson("[{name:'one',albums:{sdGoodAlbum:[{id:1,price:5,discount:1}]}},"
                + "{name:'four',albums:{sdGoodAlbum:[{id:2},{id:3},{id:4},{id:5}]}},{name:'none',albums:{sdGoodAlbum:[]}}]",
                new TypeToken<List<SdGoodsCate>>() {}.getType());
        BoutiqueAdapter boutique = new BoutiqueAdapter(main, cates);
        int[] best = {R.id.ll_boutique_one, R.id.ll_boutique_two, R.id.ll_boutique_three};
        // Rebinding from the one-album row to the four-album row must show all three slots, since
        // only three slots exist.
        assertEquals("VVV", slotsAfterRebind(boutique, 0, 1, best));
        // Rebinding from four albums to none must hide every slot rather than keep the earlier
        // row's slots.
        assertEquals("---", slotsAfterRebind(boutique, 1, 2, best));
        int[] voice = {R.id.ll_audio_one, R.id.ll_audio_two, R.id.ll_audio_three};
        // The audio adapter must clear its slots the same way when an empty category replaces the
        // four-album one.
        assertEquals("---", slotsAfterRebind(new AudioAdapter(main, cates), 1, 2, voice));
    }

    /** Mended: a failed load-more kept the raised page, so the next one skipped a page of the category. */
    @Test
    public void classifyLoadMoreAfterAFailureAsksForTheSamePage() {
        View classify = page(3, ClassifyFragment.class);
        RecyclerView types = classify.findViewById(R.id.classify_type_recycler);
        RecyclerView content = classify.findViewById(R.id.classify_content_recycler);
        TestBackend.waitFor(() -> count(types) == 5);
        row(types, 1).performClick();
        TestBackend.waitFor(() -> count(content) == 10);
        // After the first page of 10 loads, the server is stopped so the load-more fails with its
        // failure toast.
        TestBackend.stop();
        pull(classify.findViewById(R.id.classify_content_refresh), false);
        TestBackend.waitFor(() -> ShadowToast.showedToast("数据加载失败"));
        TestBackend.start();
        pull(classify.findViewById(R.id.classify_content_refresh), false);
        // With the server back, the next load-more must ask for the same second page, so the list
        // reaches 12 and no page is skipped.
        TestBackend.waitFor(() -> count(content) == 12);
    }
}
