package com.jalrevan.app.home;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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

    static Intent startedWithId(Activity from, Class<? extends Activity> screen, int id) {
        Intent next = started(from, screen);
        assertNotNull(next.getExtras());
        assertEquals(id, next.getExtras().getInt("id"));
        return next;
    }
}
