/*
 * Robolectric tests of CommonUtils. Play counts switch to 万 at 10000 and are cut, not rounded, to
 * one decimal. timeFormat takes milliseconds and timeMinute seconds, both giving mm:ss with
 * minutes past 59 kept. Sign-in state follows the token in the ZBZKUserData preferences, which
 * TestBackend.signIn sets and loginExit clears.
 */
package com.jalrevan.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrevan.app.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The CommonUtils rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    /**
     * The Robolectric application, used for both the preferences and the CommonUtils calls.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences userData() {
        return context.getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
    }

    @Test
    public void formatPayCountSwitchesToWanAtTenThousandWithoutRoundingUp() {
        assertEquals("0", CommonUtils.formatPayCount(0));
        assertEquals("9999", CommonUtils.formatPayCount(9999));
        assertEquals("1万", CommonUtils.formatPayCount(10000));
        // 12345 gives 1.2万 and 19999 gives 1.9万, so later digits are dropped rather than rounded
        // up.
        assertEquals("1.2万", CommonUtils.formatPayCount(12345));
        assertEquals("1.9万", CommonUtils.formatPayCount(19999));
    }

    @Test
    public void timeFormatShowsMillisecondsAsMinutesAndSeconds() {
        // 999 ms is still 00:00, as part seconds are dropped; 3725000 ms is 62 min 5 s, shown
        // 62:05 with no hours field.
        assertEquals("00:00", CommonUtils.timeFormat(999));
        assertEquals("00:59", CommonUtils.timeFormat(59999));
        assertEquals("01:00", CommonUtils.timeFormat(60000));
        assertEquals("62:05", CommonUtils.timeFormat(3725000));
    }

    @Test
    public void timeMinuteShowsSecondsAsMinutesAndSeconds() {
        assertEquals("00:00", CommonUtils.timeMinute(0));
        assertEquals("00:59", CommonUtils.timeMinute(59));
        assertEquals("01:00", CommonUtils.timeMinute(60));
        assertEquals("62:05", CommonUtils.timeMinute(3725));
    }

    @Test
    public void needsLoginWhileThereIsNoToken() {
        assertTrue(CommonUtils.needsLogin(context));
        // An empty token must count the same as no token.
        userData().edit().putString("token", "").commit();
        assertTrue(CommonUtils.needsLogin(context));
        TestBackend.signIn(context);
        assertFalse(CommonUtils.needsLogin(context));
    }

    @Test
    public void loginExitClearsTheSignIn() {
        TestBackend.signIn(context);
        CommonUtils.loginExit(context);
        // All three keys must be gone, not only the token.
        assertNull(userData().getString("token", null));
        assertNull(userData().getString("userName", null));
        assertNull(userData().getString("uid", null));
        assertTrue(CommonUtils.needsLogin(context));
    }
}
