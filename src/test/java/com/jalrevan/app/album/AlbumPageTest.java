/*
 * Runs AlbumDetailsActivity against the local backend: album details and the subscription toggle,
 * checked afterwards through the API; the buy flow through login and AlbumPayActivity, with
 * Billing.service swapped; switching between the three pager pages; sharing through a QR code and
 * through WeChat, including a simulated WeChat reply; download-all writing rows to the DAO; and
 * the cases where the album load fails, the share data is missing or the share image cannot be
 * fetched. Static state is reset around each test: setUp clears WXEntryActivity.DYNAMICACTION and
 * tearDown puts back the Billing.service held at construction.
 */
package com.jalrevan.app.album;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrevan.app.MyApplication;
import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.activity.AlbumPayActivity;
import com.jalrevan.app.activity.GenerationQRCodeActivity;
import com.jalrevan.app.activity.LoginActivity;
import com.jalrevan.app.fragment.albumdetailsfragment.EvaFragment;
import com.jalrevan.app.fragment.albumdetailsfragment.ProgramFragment;
import com.jalrevan.app.model.DownLoadBean;
import com.jalrevan.app.model.DownLoadBeanDao;
import com.jalrevan.app.view.WrapContentHeightViewPager;
import com.jalrevan.app.wxapi.WXEntryActivity;
import com.jalrevan.billing.Billing;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.jalrevan.app.Screens.fragment;
import static com.jalrevan.app.Screens.open;
import static com.jalrevan.app.Screens.rows;
import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.TestBackend.waitFor;
import static com.jalrevan.app.album.AlbumTestSupport.api;
import static com.jalrevan.app.album.AlbumTestSupport.openAlbum;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, job 1: the album page. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPageTest {

    /**
     * Holds the billing service present when the test instance is made, so tearDown can restore it
     * after a test replaces it.
     */
    private final Billing.Service unpaid = Billing.service;

    @Before
    public void setUp() {
        TestBackend.start();
        // DYNAMICACTION is static and would carry over between tests; the share tests wait for it
        // to change, and one test checks that it stays null.
        WXEntryActivity.DYNAMICACTION = null;
    }

    @After
    public void tearDown() {
        Billing.service = unpaid;
        TestBackend.stop();
    }

    @Test
    public void showsAlbumAndKeepsSubscriptionOnServer() throws Exception {
        // In the data file, album 3 starts out subscribed for user "test", so the first tap on the
        // subscription row unsubscribes.
        TestBackend.signIn(RuntimeEnvironment.getApplication());
        AlbumDetailsActivity album = openAlbum(3);
        assertEquals("唐诗三百首", text(album, R.id.txt_details_name));
        assertEquals("1.5万播放", text(album, R.id.txt_details_paycount));
        assertEquals("跟着声音读唐诗", text(album, R.id.details_price));
        assertEquals("1.5万播放 | 60预约", text(album, R.id.goods_count_maybe));
        assertEquals(View.VISIBLE, album.findViewById(R.id.txt_details_buy).getVisibility());
        assertEquals("已预约", text(album, R.id.details_sub_count));

        album.findViewById(R.id.ll_details_sub).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "取消订阅成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Server state is read back through a raw API call, so the test does not depend on the
        // page's own display alone.
        assertTrue(api("getAlbumById?albumId=3&page=0").contains("\"sub\":false"));

        album.findViewById(R.id.ll_details_sub).performClick();
        waitFor(() -> "订阅成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已预约", text(album, R.id.details_sub_count));
        assertTrue(api("getAlbumById?albumId=3&page=0").contains("\"sub\":true"));
    }

    @Test
    public void buyAsksToSignInThenPaysThroughBilling() {
        AlbumDetailsActivity album = openAlbum(3);
        // Signed out, tapping buy starts LoginActivity rather than the pay screen.
        album.findViewById(R.id.txt_details_buy).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(album).getNextStartedActivity().getComponent().getClassName());

        TestBackend.signIn(RuntimeEnvironment.getApplication());
        album.findViewById(R.id.txt_details_buy).performClick();
        Intent payIntent = shadowOf(album).getNextStartedActivity();
        assertEquals(3, payIntent.getIntExtra("albumId", 0));
        // The price travels as a float extra; the delta allows for float rounding of 16.
        assertEquals(16f, payIntent.getFloatExtra("albumPrice", 0), 0.001);
        AlbumPayActivity pay = open(payIntent, AlbumPayActivity.class);
        assertEquals("唐诗三百首", text(pay, R.id.txt_pay_album_name));
        assertEquals("16元", text(pay, R.id.txt_pay_price));

        // With the billing service held at the start of the test, payment does not succeed: the
        // pay screen shows a toast and stays open.
        pay.findViewById(R.id.btn_album_pay).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("支付未完成"));
        assertFalse(pay.isFinishing());

        // The replacement service reports success synchronously, and the pay screen is then
        // expected to finish with result code 1001.
        Billing.service = (context, order, amount, listener) -> listener.onResult(true, "ok");
        pay.findViewById(R.id.btn_album_pay).performClick();
        waitFor(pay::isFinishing);
        assertEquals(1001, shadowOf(pay).getResultCode());
        Intent result = shadowOf(pay).getResultIntent();
        assertTrue(result.getBooleanExtra("paySuccess", false));
        // Robolectric does not return results to the calling activity by itself, so the result is
        // handed back by hand; the buy button must then be gone.
        shadowOf(album).receiveResult(payIntent, 1001, result);
        assertEquals(View.GONE, album.findViewById(R.id.txt_details_buy).getVisibility());
    }

    /** Mended: the evaluate tab shows the page's own album's evaluations, as the third page. */
    @Test
    public void tabsShowDetailsProgramAndThisAlbumsEvaluations() {
        AlbumDetailsActivity album = openAlbum(1);
        WrapContentHeightViewPager pager = album.findViewById(R.id.details_view_pager);
        assertEquals(0, pager.getCurrentItem());

        album.findViewById(R.id.tab_program).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The fenshu view shows on the program tab and is hidden on the evaluate tab.
        assertEquals(View.VISIBLE, album.findViewById(R.id.fenshu).getVisibility());
        waitFor(() -> fragment(album, ProgramFragment.class) != null);
        // Album 1 has 14 program rows in the data file; rows() lays the window out tall so that
        // all of them are bound.
        assertEquals(14, rows(fragment(album, ProgramFragment.class).getView()
                .findViewById(R.id.album_program_recycler)).size());

        album.findViewById(R.id.tab_evaluate).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, album.findViewById(R.id.fenshu).getVisibility());
        waitFor(() -> fragment(album, EvaFragment.class) != null);
        List<View> evaluations = rows(fragment(album, EvaFragment.class).getView()
                .findViewById(R.id.album_program_recycler));
        List<String> contents = new ArrayList<>();
        for (View row : evaluations) {
            contents.add(text(row, R.id.txt_details_content));
        }
        // The order of the list matters: both evaluations must appear in exactly this sequence.
        assertEquals(List.of("讲得清楚", "孩子很喜欢"), contents);
        assertEquals("5.0分", text(evaluations.get(1), R.id.txt_details_grade));

        album.findViewById(R.id.tab_details).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void sharesToWeChatAndShowsQrCode() {
        AlbumDetailsActivity album = openAlbum(1);
        album.findViewById(R.id.img_album_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The QR-code option of the share sheet starts the QR screen with the album's id; the QR
        // image arrives asynchronously, hence the wait on its drawable.
        sheet.findViewById(R.id.txt_generating_qr_code).performClick();
        Intent qrIntent = shadowOf(album).getNextStartedActivity();
        assertEquals(1, qrIntent.getIntExtra("albumId", 0));
        GenerationQRCodeActivity qr = open(qrIntent, GenerationQRCodeActivity.class);
        waitFor(() -> ((ImageView) qr.findViewById(R.id.img_qr_code)).getDrawable() != null);
        assertEquals("成语故事", text(qr, R.id.txt_qr_album_name));

        album.findViewById(R.id.img_album_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_wechat_friends).performClick();
        // DYNAMICACTION is set to the caller's name when the share request goes out.
        waitFor(() -> "AlbumDetailsActivity".equals(WXEntryActivity.DYNAMICACTION));

        // WeChat answers the share by opening the app's WXEntryActivity.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // These lines build the reply bundle as WeChat would send it; MMessageActV2.send then
        // starts WXEntryActivity, which Robolectric records on the application rather than
        // launching.
        resp.errCode = 0;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = album.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = answer;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent fromWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        // The entry activity finishes right after handling the reply, and the toast confirms the
        // reply was read as a success.
        assertTrue(entry.isFinishing());
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void downloadsAllEpisodes() {
        // Paired with unbindDownloader in the finally block, so a failed assertion does not leave
        // the downloader bound for later tests.
        AlbumTestSupport.bindDownloader();
        try {
            AlbumDetailsActivity album = openAlbum(10);
            album.findViewById(R.id.tab_program).performClick();
            waitFor(() -> fragment(album, ProgramFragment.class) != null);
            album.findViewById(R.id.downloadall).performClick();
            assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
            DownLoadBeanDao dao = MyApplication.mDaoSession.getDownLoadBeanDao();
            // The wait is for exactly three rows for album 10 with status 4; only the first row's
            // path is checked afterwards.
            waitFor(() -> dao.queryBuilder().where(DownLoadBeanDao.Properties.Albumid.eq("10"),
                    DownLoadBeanDao.Properties.Statues.eq(4)).build().list().size() == 3);
            List<DownLoadBean> beans = dao.loadAll();
            assertEquals(3, beans.size());
            assertNotNull(beans.get(0).getPath());
        } finally {
            AlbumTestSupport.unbindDownloader();
        }
    }

    /** Mended: download-all before the album has loaded (here the load failed) does nothing. */
    @Test
    public void downloadAllWithoutTheAlbumDoesNothing() {
        // The backend is stopped before the page opens, so the album load fails and the page never
        // has album data.
        TestBackend.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailsActivity.class).putExtra("id", 1);
        AlbumDetailsActivity album = Robolectric.buildActivity(AlbumDetailsActivity.class, intent).setup().get();
        waitFor(() -> "网络连接错误！".equals(ShadowToast.getTextOfLatestToast()));
        album.findViewById(R.id.downloadall).performClick();
        // The latest toast text is unchanged, so the click raised no different message.
        assertEquals("网络连接错误！", ShadowToast.getTextOfLatestToast());
    }

    /** Mended: an album the server sends without share data still shows; its share icon opens nothing. */
    @Test
    public void albumWithoutShareDataStillShows() throws Exception {
        // The backend's real answer for album 1 is taken, shareData is removed from it, and the
        // result is served by a one-route HttpServer; any other path gets HttpServer's default
        // 404.
        JsonObject answer = JsonParser.parseString(api("getAlbumById?albumId=1&page=0")).getAsJsonObject();
        answer.getAsJsonObject("data").getAsJsonObject("sdGoodAlbum").remove("shareData");
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/project/api/getAlbumById", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The API address is pointed at the one-route server, and the backend started in setUp is
        // no longer used.
        System.setProperty("jalrevan.api", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            AlbumDetailsActivity album = openAlbum(1);
            assertEquals(3, ((WrapContentHeightViewPager) album.findViewById(R.id.details_view_pager))
                    .getAdapter().getCount());
            // Taking the same count of shown dialogs before and after the tap shows that the share
            // icon opened nothing.
            int shown = ShadowDialog.getShownDialogs().size();
            album.findViewById(R.id.img_album_share).performClick();
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
        } finally {
            // stop(0) closes the server at once without waiting for exchanges still in progress.
            server.stop(0);
        }
    }

    /**
     * Mended: a share image that fails to load ends the spinner, to either scene; and the share is sent
     * even when memory is reclaimed while its image loads.
     */
    @Test
    public void shareEndsItsSpinnerOnFailureAndSurvivesCollection() {
        AlbumDetailsActivity album = openAlbum(1);
        // The backend stops after the album has loaded, so fetching the share image fails; both
        // scenes are tried, and each spinner must close.
        TestBackend.stop();
        for (int scene : new int[]{R.id.txt_wechat_friend_circle, R.id.txt_wechat_friends}) {
            album.findViewById(R.id.img_album_share).performClick();
            ShadowDialog.getLatestDialog().findViewById(scene).performClick();
            Dialog spinner = ShadowDialog.getLatestDialog();
            assertTrue(spinner.isShowing());
            waitFor(() -> !spinner.isShowing());
        }
        // Neither failed attempt got as far as sending a share.
        assertNull(WXEntryActivity.DYNAMICACTION);

        TestBackend.start();
        AlbumDetailsActivity again = openAlbum(1);
        again.findViewById(R.id.img_album_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_wechat_friend_circle).performClick();
        // Garbage collection is requested while the share image is still loading; the share must
        // still reach WeChat.
        System.gc();
        waitFor(() -> "AlbumDetailsActivity".equals(WXEntryActivity.DYNAMICACTION));
    }
}
