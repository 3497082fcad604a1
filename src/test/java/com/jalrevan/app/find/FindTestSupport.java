package com.jalrevan.app.find;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Assert;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the find/lecture tests: a data set with more than one page, looking at lists, pulling. */
final class FindTestSupport {

    private FindTestSupport() {
    }

    /**
     * The stand-in server on data.json plus 12 paid best albums (101..112) that "test" subscribes to and
     * 12 free albums (201..212) that "test" has bought, so the subscribed, bought and best lists have two pages.
     */
    static BackendServer startPagingServer() {
        try {
            File src = new File("stubs/server/data.json");
            JsonObject data = JsonParser.parseString(Files.readString(src.toPath())).getAsJsonObject();
            JsonObject test = null;
            for (JsonElement u : data.getAsJsonArray("users")) {
                if ("test".equals(u.getAsJsonObject().get("userName").getAsString())) {
                    test = u.getAsJsonObject();
                }
            }
            for (int k = 1; k <= 12; k++) {
                data.getAsJsonArray("albums").add(album(100 + k, "精品专辑" + k, 6));
                data.getAsJsonArray("albums").add(album(200 + k, "免费专辑" + k, 0));
                test.getAsJsonArray("subs").add(100 + k);
                test.getAsJsonArray("orders").add(200 + k);
            }
            File dir = Files.createTempDirectory("find-data").toFile();
            new File(dir, "files").mkdir();
            for (File f : new File(src.getParentFile(), "files").listFiles()) {
                Files.copy(f.toPath(), new File(dir, "files/" + f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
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

    private static JsonObject album(int id, String name, double price) {
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("name", name);
        a.addProperty("type", "0");
        a.addProperty("price", price);
        a.addProperty("isBest", 1);
        a.addProperty("payCount", 100 - id % 100);
        a.addProperty("episodes", 3);
        return a;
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

    /** Lets the looper run for the given real time, so late answers can still arrive. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Lays the whole window out on a very tall screen, so every row of every list is laid out. */
    static void layoutTall(View any) {
        View root = any.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 40000);
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row views of a list as it shows them. */
    static List<View> rows(RecyclerView list) {
        layoutTall(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger pull on a refresh layout: down (refresh) or up (load more). */
    static void pull(View refresh, boolean down) {
        layoutTall(refresh);
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        float y = down ? 100 : 1500;
        float dy = down ? 600 : -600;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The page count of the first ViewPager inside a banner view. */
    static int bannerPages(View banner) {
        View pager = find(banner, android.support.v4.view.ViewPager.class);
        return pager == null || ((android.support.v4.view.ViewPager) pager).getAdapter() == null ? 0
                : ((android.support.v4.view.ViewPager) pager).getAdapter().getCount();
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
