package com.jalrevan.app.mine;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.MainActivity;

import org.robolectric.Robolectric;

import stubserver.BackendServer;

import static com.jalrevan.app.Screens.count;
import static com.jalrevan.app.Screens.pull;
import static com.jalrevan.app.TestBackend.waitFor;

/** Steps shared by the mine tests: a data set with more than one page, the mine page. */
final class MineTestSupport {

    private MineTestSupport() {
    }

    /**
     * The stand-in server on data.json where "test" also wrote, bought and subscribed to 12 more albums
     * (301..312) and has 10 more recharges, consumptions and income entries of 1 yuan each, 31..40 days ago
     * (the balance stays 155.10), so those lists have two pages.
     */
    static BackendServer startPagingServer() {
        JsonObject data = TestBackend.data();
        JsonObject test = data.getAsJsonArray("users").get(0).getAsJsonObject();
        for (int k = 1; k <= 12; k++) {
            JsonObject a = new JsonObject();
            a.addProperty("id", 300 + k);
            a.addProperty("name", "更多专辑" + k);
            a.addProperty("type", "0");
            a.addProperty("author", "test");
            data.getAsJsonArray("albums").add(a);
            test.getAsJsonArray("orders").add(300 + k);
            test.getAsJsonArray("subs").add(300 + k);
            if (k <= 10) {
                test.getAsJsonArray("recharges").add(log(30 + k));
                test.getAsJsonArray("consumptions").add(log(30 + k));
                test.getAsJsonArray("income").add(log(30 + k));
            }
        }
        return TestBackend.serve(data);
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

    /** Opens a list screen while the server is down and waits until its failed first load hides the progress. */
    private static Activity openWhileDown(Class<? extends Activity> type) {
        startPagingServer().stop();
        Activity screen = Robolectric.buildActivity(type).setup().get();
        waitFor(() -> screen.findViewById(R.id.ll_progressbar).getVisibility() == View.GONE);
        return screen;
    }

    /**
     * A list screen of two pages (total rows) while the server goes down and up: after its failed first load
     * a pull down makes the list; a load-more that fails ends, and the next pull up loads page 2; on a second
     * screen a pull up after the failed first load makes the list.
     */
    static void loadsAfterFailures(Class<? extends Activity> type, int refreshId, int listId, int total) {
        Activity screen = openWhileDown(type);
        View refresh = screen.findViewById(refreshId);
        RecyclerView list = screen.findViewById(listId);
        BackendServer server = startPagingServer();
        pull(refresh, true);
        waitFor(() -> count(list) == 10);
        server.stop();
        pull(refresh, false);
        BackendServer again = startPagingServer();
        waitFor(() -> {
            pull(refresh, false);
            return count(list) == total;
        });
        again.stop();

        Activity other = openWhileDown(type);
        BackendServer up = startPagingServer();
        pull(other.findViewById(refreshId), false);
        waitFor(() -> count(other.findViewById(listId)) > 0);
        up.stop();
    }
}
