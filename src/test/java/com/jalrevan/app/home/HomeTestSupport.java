package com.jalrevan.app.home;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalrevan.app.TestBackend;

import stubserver.BackendServer;

import static com.jalrevan.app.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Steps only the home tests take: a data set with more albums, reading tags, started screens with an album id. */
final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /** The stand-in server on data.json plus albums 101.. with the given names, in a copy of the data. */
    static BackendServer startServerWithAlbums(String... names) {
        JsonObject data = TestBackend.data();
        for (int k = 0; k < names.length; k++) {
            JsonObject a = new JsonObject();
            a.addProperty("id", 101 + k);
            a.addProperty("cateId", 34);
            a.addProperty("name", names[k]);
            data.getAsJsonArray("albums").add(a);
        }
        return TestBackend.serve(data);
    }

    /** The texts of the tags of a tag group, in order. */
    static java.util.List<String> tags(ViewGroup group) {
        java.util.List<String> tags = new java.util.ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            tags.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return tags;
    }

    static Intent startedWithId(Activity from, Class<? extends Activity> screen, int id) {
        Intent next = started(from, screen);
        assertNotNull(next.getExtras());
        assertEquals(id, next.getExtras().getInt("id"));
        return next;
    }
}
