package com.jalrevan.app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrevan.app.TestBackend;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps the home tests share: finding fragments and views, laying lists out, pulling, reading started screens. */
final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /** The stand-in server on data.json plus albums 101.. with the given names, in a copy of the data. */
    static BackendServer startServerWithAlbums(String... names) {
        try {
            File src = new File("stubs/server/data.json");
            JsonObject data = JsonParser.parseString(Files.readString(src.toPath())).getAsJsonObject();
            for (int k = 0; k < names.length; k++) {
                JsonObject a = new JsonObject();
                a.addProperty("id", 101 + k);
                a.addProperty("cateId", 34);
                a.addProperty("name", names[k]);
                data.getAsJsonArray("albums").add(a);
            }
            File dir = Files.createTempDirectory("home-data").toFile();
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

    /** The texts of the tags of a tag group, in order. */
    static java.util.List<String> tags(ViewGroup group) {
        java.util.List<String> tags = new java.util.ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            tags.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return tags;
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

    /** Row i of a list as it is shown. */
    static View row(RecyclerView list, int i) {
        layoutTall(list);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The first view of the given type inside a view. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** Waits for the next screen the activity starts and checks its class. */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        final Intent[] next = new Intent[1];
        TestBackend.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static Intent startedWithId(Activity from, Class<? extends Activity> screen, int id) {
        Intent next = started(from, screen);
        assertNotNull(next.getExtras());
        assertEquals(id, next.getExtras().getInt("id"));
        return next;
    }
}
