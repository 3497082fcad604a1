package com.jalrevan.app;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Assert;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stand-in backend (stubs/server) for tests and points the app's API address at it.
 */
public final class TestBackend {

    private static BackendServer server;

    private TestBackend() {
    }

    /** Starts the server on a free port with a fresh copy of stubs/server/data.json and sets jalrevan.api. */
    public static BackendServer start() {
        stop();
        try {
            server = BackendServer.start(0, new File("stubs/server/data.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("jalrevan.api", "http://127.0.0.1:" + server.port());
        return server;
    }

    /** A fresh copy of stubs/server/data.json, for tests that need more data than it has. */
    public static JsonObject data() {
        try {
            return JsonParser.parseString(Files.readString(new File("stubs/server/data.json").toPath())).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Starts another server on the given data (written to a temporary folder with a copy of stubs/server/files)
     * and sets jalrevan.api; the caller stops it.
     */
    public static BackendServer serve(JsonObject data) {
        try {
            File dir = Files.createTempDirectory("test-data").toFile();
            new File(dir, "files").mkdir();
            for (File f : new File("stubs/server/files").listFiles()) {
                Files.copy(f.toPath(), new File(dir, "files/" + f.getName()).toPath());
            }
            File copy = new File(dir, "data.json");
            Files.writeString(copy.toPath(), data.toString());
            BackendServer started = BackendServer.start(0, copy);
            System.setProperty("jalrevan.api", "http://127.0.0.1:" + started.port());
            return started;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stops the server; jalrevan.api keeps pointing at this machine, so late requests never leave it. */
    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Signs in as the data file's user "test" (the way LoginActivity stores it). */
    public static void signIn(Context context) {
        context.getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE).edit()
                .putString("token", "token-test")
                .putString("userName", "test")
                .putString("uid", "1")
                .commit();
    }

    /** Runs the main looper, moving its clock on 20 ms a step, until cond holds; fails the test after 15 s. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("condition not met within 15 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Assert.fail("interrupted");
            }
        }
    }
}
