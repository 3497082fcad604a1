/*
 * Robolectric tests of album 1's download list and the MyDownload screen. They cover finished
 * downloads and their counts, deletes, a transfer cut short, failed loads with a later pull, and a
 * delete during a running transfer. setUp starts the backend, signs in, creates the FileDownloader
 * service and registers its binder so the app's bind reaches it, hands the message flow back to
 * the app side, and builds the MainActivity that openMyDownload clicks through. Two tests swap the
 * first episode's URL, by reflection, for a loopback socket server that sends only part of a
 * 4044-byte body.
 */
package com.jalrevan.app.find;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalrevan.app.MyApplication;
import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.DownloadInfoActivity;
import com.jalrevan.app.activity.MainActivity;
import com.jalrevan.app.activity.MyDownload;
import com.jalrevan.app.model.DownLoadBean;
import com.jalrevan.app.model.DownLoadBeanDao;
import com.jalrevan.app.model.SdGood;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.jalrevan.app.Screens.count;
import static com.jalrevan.app.Screens.pull;
import static com.jalrevan.app.Screens.rows;
import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.TestBackend.waitFor;
import static com.jalrevan.app.find.FindTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7, job 5: downloads. Robolectric starts no service by itself, so the FileDownloader service the app
 * binds to is created here with Robolectric's service controller and handed out for that binding.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Built fresh in each setUp; openMyDownload clicks through it and reads the activity it
     * started, so it must exist before any helper that opens MyDownload.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Every test begins with a running backend and a signed-in application;
        // failedLoadsEndAndTheNextPullLoads stops and restarts the backend itself to force
        // failures.
        TestBackend.start();
        TestBackend.signIn(RuntimeEnvironment.getApplication());
        // The service is only created, never started; its onBind binder is registered under the
        // SeparateProcessService component, so the app's bindService call gets this in-process
        // binder.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class)
                .create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class),
                service.onBind(new Intent()));
        // In one process the new service's handler takes the library's message flow over from the app's side
        // (set once, when the library first starts a task); give it back, so progress reaches the listeners.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // Built last, after the binder is registered and the receiver reset, so a download started
        // from this activity's screens finds the service in place.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Releases the binding this test's service gave out before the backend goes down, so the
        // next setUp binds to its own new service.
        FileDownloader.getImpl().unBindService();
        TestBackend.stop();
    }

    /**
     * The path each check reads for an episode, named by goods id; goods 101 gives
     * MyDownLoad/101.mp3 under the external storage directory.
     */
    private static File file(int goodsId) {
        return new File(Environment.getExternalStorageDirectory() + "/MyDownLoad/" + goodsId + ".mp3");
    }

    /** The download list of album 1, as MyDownloadAdapter opens it. */
    private DownloadInfoActivity openList(Intent intent) {
        // setup() runs the activity to resumed, then the wait holds until the list shows the 14
        // rows expected for album 1, so callers can index rows at once.
        DownloadInfoActivity info = Robolectric.buildActivity(DownloadInfoActivity.class, intent).setup().get();
        RecyclerView list = info.findViewById(R.id.download_info_recycler);
        waitFor(() -> count(list) == 14);
        return info;
    }

    private static View row(DownloadInfoActivity info, int position) {
        // Looks the row up again on each call instead of keeping a View, because the list rebinds
        // its rows as a download changes state.
        return rows(info.findViewById(R.id.download_info_recycler)).get(position);
    }

    private void download(DownloadInfoActivity info, int position) {
        // The loading section must show right after the click, before any byte arrives; then the
        // wait polls the status text until it reads done.
        row(info, position).findViewById(R.id.downicon).performClick();
        assertEquals(View.VISIBLE, row(info, position).findViewById(R.id.loadingrel).getVisibility());
        waitFor(() -> "已下载".equals(text(row(info, position), R.id.txt_my_buy_time)));
        // Fetched again after the wait, since the row seen at the click may have been rebound.
        View done = row(info, position);
        assertEquals(View.GONE, done.findViewById(R.id.loadingrel).getVisibility());
        assertEquals(View.VISIBLE, done.findViewById(R.id.delete).getVisibility());
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
    }

    /** MyDownload, opened from the find tab's download icon, once its list is there. */
    private RecyclerView openMyDownload() {
        // Switches to the find tab and lets the looper settle so its download icon exists before
        // it is clicked.
        main.findViewById(R.id.rb_main_find).performClick();
        settle(100);
        main.findViewById(R.id.img_find_download).performClick();
        // Robolectric does not launch the started activity, so the Intent the click produced is
        // taken and built into a MyDownload activity here.
        MyDownload screen = Robolectric.buildActivity(MyDownload.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.my_buy_recycler);
        // The adapter is set only when the load answers, so a non-null adapter marks the list as
        // filled.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * All saved download rows for one goods id; an empty list means nothing is recorded.
     */
    private static List<DownLoadBean> rowsOf(int goodsId) {
        return MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder()
                .where(DownLoadBeanDao.Properties.Goods.eq(goodsId)).build().list();
    }

    @Test
    public void downloadsCountsAndDeletesEpisodes() {
        // The id travels as the string "1", the same form MyDownload puts into the Intent it
        // starts, as checked further down.
        Intent first = new Intent(RuntimeEnvironment.getApplication(), DownloadInfoActivity.class).putExtra("id", "1");
        DownloadInfoActivity info = openList(first);
        assertEquals("未下载", text(row(info, 0), R.id.txt_my_buy_time));
        download(info, 0);
        download(info, 1);
        // Each finished episode leaves 4044 bytes on disk, and the album1 key in the spdownload
        // preferences reads 2 after two downloads of album 1.
        assertEquals(4044, file(101).length());
        assertEquals(4044, file(102).length());
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("spdownload", 0).getInt("album1", 0));

        // MyDownload lists one album, whose count text shows the two episodes just fetched.
        List<View> albums = rows(openMyDownload());
        assertEquals(1, albums.size());
        assertEquals("成语故事", text(albums.get(0), R.id.txt_my_buy_name));
        assertEquals("已下载:2集", text(albums.get(0), R.id.txt_my_buy_price));
        albums.get(0).findViewById(R.id.downicon).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("1", opened.getStringExtra("id"));

        // The list is opened again from the Intent MyDownload produced, so the delete runs on the
        // screen as that path builds it.
        info = openList(opened);
        row(info, 0).findViewById(R.id.delete).performClick();
        // Gives the delete time to remove the file and its database row; the second episode's file
        // must survive.
        settle(100);
        assertFalse(file(101).exists());
        assertTrue(rowsOf(101).isEmpty());
        assertEquals("未下载", text(row(info, 0), R.id.txt_my_buy_time));
        assertEquals(View.VISIBLE, row(info, 0).findViewById(R.id.downicon).getVisibility());
        assertEquals(View.GONE, row(info, 0).findViewById(R.id.delete).getVisibility());
        assertTrue(file(102).exists());

        // A second MyDownload, opened fresh, now counts one episode.
        assertEquals("已下载:1集", text(rows(openMyDownload()).get(0), R.id.txt_my_buy_price));
    }

    /**
     * Mended: a download that breaks off keeps the bytes it got as progress (not the total size), and it is
     * not counted as downloaded.
     */
    @Test
    public void brokenDownloadKeepsItsProgressAndIsNotCounted() throws Exception {
        // With no latch the server hangs up after 1000 of 4044 bytes, so the transfer breaks off
        // partway.
        ServerSocket broken = serveFirstBytes(null);
        try {
            DownloadInfoActivity info = listWithFirstEpisodeFrom(broken);
            row(info, 0).findViewById(R.id.downicon).performClick();
            // Waits for the saved row to reach status 2; its progress must then be the 1000 bytes
            // received, not the total.
            waitFor(() -> !rowsOf(101).isEmpty() && rowsOf(101).get(0).getStatues() == 2);
            assertEquals("1000", rowsOf(101).get(0).progress);

            // A broken download adds nothing to the album's count.
            assertEquals("已下载:0集", text(rows(openMyDownload()).get(0), R.id.txt_my_buy_price));
        } finally {
            broken.close();
        }
    }

    /** Mended: a failed first load hides its progress, and a failed refresh ends so that the next one loads. */
    @Test
    public void failedLoadsEndAndTheNextPullLoads() {
        // Stopping the backend before MyDownload is built makes its first load fail; the wait
        // passes once the progress bar is hidden after that failure.
        TestBackend.stop();
        MyDownload screen = Robolectric.buildActivity(MyDownload.class).setup().get();
        View refresh = screen.findViewById(R.id.my_buy_refresh);
        RecyclerView list = screen.findViewById(R.id.my_buy_recycler);
        waitFor(() -> screen.findViewById(R.id.ll_progressbar).getVisibility() == View.GONE);
        TestBackend.start();
        // A pull-down with the backend back up loads the list, which is noted as the first
        // adapter.
        pull(refresh, true);
        waitFor(() -> list.getAdapter() != null);
        RecyclerView.Adapter<?> first = list.getAdapter();
        TestBackend.stop();
        // This pull fails because the backend is down; the loop that follows pulls on each poll
        // and passes only when a later load sets a new adapter object.
        pull(refresh, true);
        TestBackend.start();
        waitFor(() -> {
            pull(refresh, true);
            return list.getAdapter() != first;
        });
    }

    /** Mended: deleting an episode while it downloads crashed at the transfer's next step, and the file came back. */
    @Test
    public void deletingARunningDownloadCancelsIt() throws Exception {
        // The latch holds the server after 1000 bytes, keeping the transfer running until the
        // delete is clicked.
        CountDownLatch deleted = new CountDownLatch(1);
        ServerSocket slow = serveFirstBytes(deleted);
        try {
            DownloadInfoActivity info = listWithFirstEpisodeFrom(slow);
            row(info, 0).findViewById(R.id.downicon).performClick();
            // Progress at 1000 shows the transfer is under way and paused at the server.
            waitFor(() -> !rowsOf(101).isEmpty() && "1000".equals(rowsOf(101).get(0).progress));
            row(info, 0).findViewById(R.id.delete).performClick();
            // Opening the latch after the delete lets the server send the remaining 3044 bytes, so
            // a transfer that kept going would finish and write the file back.
            deleted.countDown();
            // Waits 1.5 s of real time, polling through waitFor.
            long end = System.currentTimeMillis() + 1500;
            waitFor(() -> System.currentTimeMillis() > end); // lets the transfer's late callbacks run
            assertTrue(rowsOf(101).isEmpty());
            assertFalse(file(101).exists());
            assertEquals("未下载", text(row(info, 0), R.id.txt_my_buy_time));
            assertEquals(View.VISIBLE, row(info, 0).findViewById(R.id.downicon).getVisibility());
        } finally {
            slow.close();
        }
    }

    /**
     * Serves a 4044-byte file by ranges, sending its first 1000 bytes; then it hangs up, or, with a latch,
     * sends the rest once the latch opens.
     */
    private static ServerSocket serveFirstBytes(CountDownLatch rest) throws IOException {
        // Port 0 lets the system pick a free port, read back through getLocalPort; the socket
        // listens on loopback only, with a backlog of 50.
        ServerSocket socketServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Connections are served one at a time until the socket is closed; try-with-resources
        // closes each client socket after its answer.
        Thread serving = new Thread(() -> {
            while (!socketServer.isClosed()) {
                try (Socket socket = socketServer.accept()) {
                    byte[] request = new byte[8192];
                    // Reads only the first chunk of the request; a closed stream returns -1, which
                    // Math.max turns into an empty string.
                    int n = socket.getInputStream().read(request);
                    // A request asking for the range bytes=0-0 is a probe and gets a one-byte
                    // answer.
                    boolean probe = new String(request, 0, Math.max(n, 0), StandardCharsets.US_ASCII).contains("bytes=0-0");
                    OutputStream out = socket.getOutputStream();
                    // A probe gets Content-Range bytes 0-0/4044 with Content-Length 1; any other
                    // request gets bytes 0-4043/4044 with Content-Length 4044 but only a 1000-byte
                    // body at first.
                    out.write(("HTTP/1.1 206 Partial Content\r\nConnection: close\r\nContent-Range: bytes 0-"
                            + (probe ? 0 : 4043) + "/4044\r\nContent-Length: " + (probe ? 1 : 4044) + "\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                    out.write(new byte[probe ? 1 : 1000]);
                    out.flush();
                    // With a latch, the thread waits for it and then sends 3044 more bytes, making
                    // the body 1000 + 3044 = 4044 as promised.
                    if (!probe && rest != null) {
                        rest.await();
                        out.write(new byte[3044]);
                        out.flush();
                    }
                } catch (IOException | InterruptedException e) {
                    // cancelled, or closed at the end of the test
                }
            }
        });
        // As a daemon, a thread still blocked in accept or await does not keep the JVM alive after
        // the tests.
        serving.setDaemon(true);
        serving.start();
        return socketServer;
    }

    /** Album 1's download list, its first episode's file fetched from the given server. */
    @SuppressWarnings("unchecked")
    private DownloadInfoActivity listWithFirstEpisodeFrom(ServerSocket server) throws Exception {
        DownloadInfoActivity info = openList(new Intent(RuntimeEnvironment.getApplication(),
                DownloadInfoActivity.class).putExtra("id", "1"));
        // Reaches the activity's private sdGoodList by reflection; openList has already waited for
        // its 14 rows, so entry 0 exists.
        Field sdGoodList = DownloadInfoActivity.class.getDeclaredField("sdGoodList");
        sdGoodList.setAccessible(true);
        Field urlPath = SdGood.class.getDeclaredField("urlPath");
        urlPath.setAccessible(true);
        // Points the first episode at the local server; the path /audio.wav is never read by the
        // server.
        urlPath.set(((List<SdGood>) sdGoodList.get(info)).get(0), "http://127.0.0.1:" + server.getLocalPort() + "/audio.wav");
        // FileDownloader checks the free space for a file of known size; Robolectric reports none by default.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        return info;
    }
}
