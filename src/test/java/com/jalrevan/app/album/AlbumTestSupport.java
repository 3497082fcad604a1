package com.jalrevan.app.album;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.jalrevan.app.R;
import com.jalrevan.app.activity.AlbumDetailsActivity;
import com.jalrevan.app.server.AudioServer;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.TestBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the album tests. */
final class AlbumTestSupport {

    private AlbumTestSupport() {
    }

    /**
     * The album page as a tap on an album opens it (Bundle "id"), once the album is shown. Storage
     * access is granted, as the program list asks for it.
     */
    static AlbumDetailsActivity openAlbum(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailsActivity.class).putExtras(bundle);
        AlbumDetailsActivity album = Robolectric.buildActivity(AlbumDetailsActivity.class, intent).setup().get();
        waitFor(() -> text(album, R.id.txt_details_name).length() > 0);
        return album;
    }

    /**
     * The FileDownloader service the app binds to, created here since Robolectric starts none. Service and
     * app share one process here, and a new service takes over the downloader's message flow, so the
     * app's end of it is put back.
     */
    static void bindDownloader() {
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class)
                .create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class),
                service.onBind(new Intent()));
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        com.liulishuo.filedownloader.FileDownloader.setup(RuntimeEnvironment.getApplication());
        com.liulishuo.filedownloader.FileDownloader.getImpl().bindService();
        waitFor(com.liulishuo.filedownloader.FileDownloader.getImpl()::isServiceConnected);
    }

    static void unbindDownloader() {
        com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService();
    }

    /** GET of an API path on the stand-in server, with the "test" user's token. */
    static String api(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("jalrevan.api")
                + "/project/api/" + pathAndQuery).openConnection();
        c.setRequestProperty("API_KEY_ADL", "token-test");
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Robolectric starts no service by itself: this hands every AudioServer intent the screens started
     * to one running AudioServer. Robolectric's ShadowMediaPlayer stands in for the device's player.
     */
    static final class Player {
        final ServiceController<AudioServer> service = Robolectric.buildService(AudioServer.class).create();
        final List<String> actions = new ArrayList<>();

        Player(int durationMs) {
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        }

        void relay() {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (AudioServer.class.getName().equals(i.getComponent().getClassName())) {
                    actions.add(i.getAction());
                    service.withIntent(i).startCommand(0, actions.size());
                }
            }
        }

        /** Relays and runs the looper for the given time of the player's clock. */
        void run(long millis) {
            relay();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
            relay();
        }

        /** The service's MediaPlayer. */
        android.media.MediaPlayer media() {
            try {
                java.lang.reflect.Field f = AudioServer.class.getDeclaredField("mediaPlayer");
                f.setAccessible(true);
                return (android.media.MediaPlayer) f.get(service.get());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}
