package com.jalrevan.app.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrevan.app.R;
import com.jalrevan.app.activity.MainActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the mine tests: the mine page, the screens it opens, lists and pulls. */
final class MineTestSupport {

    private MineTestSupport() {
    }

    /**
     * The stand-in server on data.json where "test" also bought and subscribed to 12 more albums (301..312)
     * and has 10 more recharges and 10 more consumptions of 1 yuan each (the balance stays 155.10),
     * so those lists have two pages.
     */
    static BackendServer startPagingServer() {
        try {
            JsonObject data = JsonParser.parseString(Files.readString(new File("stubs/server/data.json").toPath()))
                    .getAsJsonObject();
            JsonObject test = data.getAsJsonArray("users").get(0).getAsJsonObject();
            for (int k = 1; k <= 12; k++) {
                JsonObject a = new JsonObject();
                a.addProperty("id", 300 + k);
                a.addProperty("name", "更多专辑" + k);
                a.addProperty("type", "0");
                data.getAsJsonArray("albums").add(a);
                test.getAsJsonArray("orders").add(300 + k);
                test.getAsJsonArray("subs").add(300 + k);
                if (k <= 10) {
                    test.getAsJsonArray("recharges").add(log(30 + k));
                    test.getAsJsonArray("consumptions").add(log(30 + k));
                }
            }
            File dir = Files.createTempDirectory("mine-data").toFile();
            new File(dir, "files").mkdir();
            for (File f : new File("stubs/server/files").listFiles()) {
                Files.copy(f.toPath(), new File(dir, "files/" + f.getName()).toPath());
            }
            File copy = new File(dir, "data.json");
            Files.writeString(copy.toPath(), data.toString());
            BackendServer server = BackendServer.start(0, copy);
            System.setProperty("jalrevan.api", "http://127.0.0.1:" + server.port());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject log(int daysAgo) {
        JsonObject l = new JsonObject();
        l.addProperty("content", "记录" + daysAgo);
        l.addProperty("money", 1);
        l.addProperty("daysAgo", daysAgo);
        return l;
    }

    /** The app's main screen with its mine tab chosen. */
    static MainActivity openMine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_main_mine).performClick();
        return main;
    }

    /** Taps the view and returns the intent of the screen the tap started. */
    static Intent tap(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        Assert.assertNotNull("nothing was started", next);
        return next;
    }

    /** Starts the screen an intent names, checking that it is the expected one. */
    static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper (moving its clock on) until cond holds; fails after 15 s. */
    static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("condition not met within 15 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** A row of a list as shown, after laying the window out tall enough for every row. */
    static View row(RecyclerView list, int position) {
        layoutTall(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger pull up on a refresh layout at the end of its list: loads the next page. */
    static void pullUp(View refresh) {
        layoutTall(refresh);
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        float y = 1500;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - 60 * i, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    private static void layoutTall(View any) {
        View root = any.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 40000);
    }
}
