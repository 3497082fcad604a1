/*
 * Robolectric tests of signing in from the mine page. The first test checks that, while signed
 * out, each entry opens login. A missing password or a wrong one gives a toast and leaves login
 * open. The right one finishes it, stores token, user name and uid in the ZBZKUserData
 * preferences, and shows the name on a fresh mine page. The second test checks that a stale token
 * makes the wallet finish, clear the token and start login. TestBackend is started before each
 * test and stopped after it.
 */
package com.jalrevan.app.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.LoginActivity;
import com.jalrevan.app.activity.MainActivity;
import com.jalrevan.app.activity.MyWalletActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.jalrevan.app.Screens.open;
import static com.jalrevan.app.Screens.tap;
import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.TestBackend.waitFor;
import static com.jalrevan.app.mine.MineTestSupport.openMine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8, job 1: signing in from the mine page, and a token the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    private static void login(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void signedOutEntriesAskToSignInAndLoginStoresTheUser() {
        MainActivity main = openMine();
        // Each of these five entries, tapped while signed out, must start LoginActivity rather
        // than its own screen.
        for (int entry : new int[]{R.id.txt_mine_buy, R.id.txt_mine_sub, R.id.txt_mine_wallet,
                R.id.txt_mine_earn, R.id.txt_mine_work}) {
            assertEquals(LoginActivity.class.getName(), tap(main, entry).getComponent().getClassName());
        }
        // The user-name entry opens login itself; that one screen takes all three attempts below.
        LoginActivity login = open(tap(main, R.id.txt_mine_user), LoginActivity.class);

        // The empty-password toast is asserted without waiting, so it comes before any request,
        // while the wrong password's toast comes later and needs waitFor.
        login(login, "test", "");
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
        login(login, "test", "wrong");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-in must keep the login screen open.
        assertFalse(login.isFinishing());

        // Only this third attempt finishes the screen, and the stored sign-in is read back only
        // after that.
        login(login, "test", "test123");
        waitFor(login::isFinishing);
        SharedPreferences user = login.getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        assertEquals("token-test", user.getString("token", null));
        assertEquals("test", user.getString("userName", null));
        assertEquals("1", user.getString("uid", null));
        assertEquals("test", text(openMine(), R.id.txt_mine_user));
    }

    @Test
    public void refusedTokenSignsOutAndOpensLogin() {
        MainActivity main = openMine();
        // Writing the token directly signs the user in without the login screen, so the wallet
        // opens rather than login; commit() writes before the tap.
        main.getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE).edit()
                .putString("token", "token-stale").putString("userName", "test").commit();
        MyWalletActivity wallet = open(tap(main, R.id.txt_mine_wallet), MyWalletActivity.class);

        // With the stale token the wallet must finish, toast the expiry, drop the token and start
        // login.
        waitFor(wallet::isFinishing);
        assertEquals("登录已过期请重新登录！", ShadowToast.getTextOfLatestToast());
        assertNull(wallet.getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE).getString("token", null));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        MainActivity again = openMine();
        // Once the token is gone the mine page shows the mine_login text again.
        assertEquals(again.getString(R.string.mine_login), text(again, R.id.txt_mine_user));
    }
}
