/*
 * Launches whatever activity the manifest names as launcher, against a backend started first, and
 * waits until that screen finishes and records the next activity it started. It then builds that
 * next screen and runs the main looper for about three seconds so that loads finishing on other
 * threads can post their results. After that it measures the window at 1080×1920, draws it into a
 * PNG under target, and prints each non-empty text in the visible part of the view tree. The
 * backend is stopped in a finally block, so an exception anywhere leaves no server running.
 */
package com.jalrevan.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the stand-in server, launches the manifest's launcher activity under
 * Robolectric, lets it run until the main screen shows, saves a picture of it and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestBackend.start();
        try {
            // The launcher class is looked up through the package manager rather than named, so
            // this follows whichever activity the manifest marks as launcher.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            System.out.println("started " + splash.getClass().getSimpleName());
            TestBackend.waitFor(splash::isFinishing);
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("started " + main.getClass().getSimpleName());
            // This is real time, not the looper clock: idle() every 50 ms gives roughly 60 passes,
            // letting callbacks posted from network threads reach the UI before the picture is
            // taken.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View root = main.getWindow().getDecorView();
            // Measure must come before layout and layout before draw; skipped, the decor view
            // keeps zero size and the bitmap stays blank.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory; if target does not exist,
            // FileOutputStream throws and the finally block still stops the backend.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen saved to " + png.getAbsolutePath());
            printTexts(root);
        } finally {
            TestBackend.stop();
        }
    }

    /**
     * Depth-first walk; a GONE or INVISIBLE view returns at once, so none of its descendants are
     * printed even if they are visible themselves.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
