package com.jalrevan.app.find;

import android.os.Looper;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrevan.app.TestBackend;

import stubserver.BackendServer;

import static com.jalrevan.app.Screens.find;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the find/lecture tests: a data set with more than one page, letting the looper settle, banners. */
final class FindTestSupport {

    private FindTestSupport() {
    }

    /**
     * The stand-in server on data.json plus 12 paid best albums (101..112) that "test" subscribes to and
     * 12 free albums (201..212) that "test" has bought, so the subscribed, bought and best lists have two pages.
     */
    static BackendServer startPagingServer() {
        JsonObject data = TestBackend.data();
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
        return TestBackend.serve(data);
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

    /** The page count of the first ViewPager inside a banner view. */
    static int bannerPages(View banner) {
        View pager = find(banner, android.support.v4.view.ViewPager.class);
        return pager == null || ((android.support.v4.view.ViewPager) pager).getAdapter() == null ? 0
                : ((android.support.v4.view.ViewPager) pager).getAdapter().getCount();
    }

}
