/*
 * Covers the three ways out of SplashActivity: a tap on skip, the countdown running out, and a
 * back press. Each test gets a fresh backend from setUp and loses it in tearDown. Under
 * Robolectric, started activities are only recorded, so the tests read the recorded intents from
 * the shadow and build the next screen themselves.
 */
package com.jalrevan.app;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalrevan.app.activity.MainActivity;
import com.jalrevan.app.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void skipOpensMainWithFourTabs() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        splash.findViewById(R.id.skipText).performClick();

        // getNextStartedActivity removes the intent it returns from the recorded queue, so each
        // start can be read only once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RadioGroup tabs = main.findViewById(R.id.rg_main);
        // Compared position by position, so the tab order matters, not just the set of labels.
        String[] labels = {"首页", "发现", "讲堂", "我的"};
        assertEquals(labels.length, tabs.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((RadioButton) tabs.getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void countdownOpensMainOnce() throws InterruptedException {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        ShadowActivity shadow = shadowOf(splash);
        // First wait until the countdown finishes the splash, then keep the looper running another
        // 2.5 s so that any later tick that would start MainActivity a second time gets recorded.
        TestBackend.waitFor(splash::isFinishing);
        long end = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        int started = 0;
        // Drains the whole queue, counting only starts of MainActivity; any other starts are
        // ignored.
        for (Intent i = shadow.getNextStartedActivity(); i != null; i = shadow.getNextStartedActivity()) {
            if (MainActivity.class.getName().equals(i.getComponent().getClassName())) {
                started++;
            }
        }
        assertEquals(1, started);
        // Mended: the countdown stops once it has opened the main screen.
        assertEquals(splash.getString(R.string.skip, "0"),
                ((android.widget.TextView) splash.findViewById(R.id.skipText)).getText().toString());
    }

    /** Mended: leaving the splash screen with back stopped nothing, and its countdown opened the main screen anyway. */
    @Test
    public void backDuringTheCountdownOpensNothing() throws InterruptedException {
        // setup() runs create, start and resume; the back press and the full pause-stop-destroy
        // then come before any countdown tick is let through.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // The looper is run for 4.5 s of real time so that any callback still scheduled by the
        // countdown gets its chance to fire.
        long end = System.currentTimeMillis() + 4500;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Null means that no start was recorded on this activity at any point after the back
        // press.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
