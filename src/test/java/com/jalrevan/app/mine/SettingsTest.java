/*
 * Checks the settings screen reached from the mine tab: the cache size shown for one 8192-byte
 * file and its clearing, the about and privacy screens, the WeChat authorization request, and
 * signing out back to the main screen with the token gone. The WeChat request is captured by a
 * dynamic proxy set into the screen's private api field after the screen is open. A second test
 * runs a settings screen through its whole lifecycle and expects no receiver left for the WeChat
 * refresh action.
 */
package com.jalrevan.app.mine;

import android.content.Context;
import android.content.Intent;

import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.AboutUsActivity;
import com.jalrevan.app.activity.MainActivity;
import com.jalrevan.app.activity.SettingActivity;
import com.jalrevan.app.activity.YinSiActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.jalrevan.app.Screens.open;
import static com.jalrevan.app.Screens.tap;
import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.mine.MineTestSupport.openMine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8, job 6: cache size and clearing, about us, privacy, the WeChat request, sign out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** Puts a recorder of the requests sent in place of the screen's WeChat API. */
    private static List<BaseReq> recordWeChat(SettingActivity setting) throws Exception {
        // Every IWXAPI call goes to the lambda; only sendReq is recorded, boolean methods answer
        // true and all others answer null.
        List<BaseReq> sent = new ArrayList<>();
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        Field field = SettingActivity.class.getDeclaredField("api");
        field.setAccessible(true);
        // Must run after the screen exists, since it replaces the api the screen already holds.
        field.set(setting, api);
        return sent;
    }

    @Test
    public void cacheAboutPrivacyWeChatAndSignOut() throws Exception {
        // Plain data.json is enough here, since no list is paged.
        TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        TestBackend.signIn(app);
        File cached = new File(app.getCacheDir(), "cover.png");
        // 8192 zero bytes make up exactly the "8KB" read back below; after clearing the size reads
        // "0K".
        Files.write(cached.toPath(), new byte[8192]);

        SettingActivity setting = open(tap(openMine(), R.id.txt_mine_setting), SettingActivity.class);
        assertEquals("8KB", text(setting, R.id.txt_cache_size));
        setting.findViewById(R.id.txt_clear_cache).performClick();
        assertEquals("缓存已经清除", ShadowToast.getTextOfLatestToast());
        assertEquals("0K", text(setting, R.id.txt_cache_size));
        assertFalse(cached.exists());

        AboutUsActivity about = open(tap(setting, R.id.txt_about_us), AboutUsActivity.class);
        assertEquals("Jalrevan", text(about, R.id.txt_app_name));
        assertEquals("版本 1.0", text(about, R.id.txt_app_version));
        YinSiActivity privacy = open(tap(setting, R.id.yinsi), YinSiActivity.class);
        assertTrue(text(privacy, R.id.user_agreement_web).startsWith("隐私政策"));

        List<BaseReq> sent = recordWeChat(setting);
        // Tapping txt_update_password sends a SendAuth request, the first and only one the
        // recorder has caught.
        setting.findViewById(R.id.txt_update_password).performClick();
        SendAuth.Req auth = (SendAuth.Req) sent.get(0);
        assertEquals("snsapi_userinfo", auth.scope);
        assertEquals("com.jalrevan.app", auth.state);

        MainActivity main = open(tap(setting, R.id.btn_login_exit), MainActivity.class);
        // Signing out removes the token from the ZBZKUserData preferences.
        assertNull(app.getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE).getString("token", null));
        main.findViewById(R.id.rb_main_mine).performClick();
        // The mine tab then shows the login label instead of the user name "test".
        assertEquals(main.getString(R.string.mine_login), text(main, R.id.txt_mine_user));
        assertNotEquals("test", text(main, R.id.txt_mine_user));
    }

    /** Mended: the WeChat refresh receiver goes with the screen. */
    @Test
    public void closingLeavesNoReceiver() {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // Runs create through destroy, so any receiver registered on the way should be gone.
        Robolectric.buildActivity(SettingActivity.class).setup().pause().stop().destroy();
        // Asks the application's shadow for receivers matching the WeChat refresh action; none may
        // remain.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).isEmpty());
    }
}
