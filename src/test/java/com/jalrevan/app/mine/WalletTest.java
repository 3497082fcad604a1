/*
 * Robolectric tests of the wallet screens. They cover the balance, the recharge and consumption
 * record lists read first as ten rows and then to their totals after a pull, and recharge and
 * withdraw, which answer unpaid and stay open. They also check that both record lists load after
 * failures and that a balance that cannot load is reported. Tests that need it start the paging
 * server through MineTestSupport and sign in through TestBackend. tearDown stops TestBackend after
 * each test.
 */
package com.jalrevan.app.mine;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.AccountRechargeActivity;
import com.jalrevan.app.activity.MainActivity;
import com.jalrevan.app.activity.MyWalletActivity;
import com.jalrevan.app.activity.RechargeRecordActivity;
import com.jalrevan.app.activity.RecordsConsumptionActivity;
import com.jalrevan.app.activity.TiXianActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.jalrevan.app.Screens.count;
import static com.jalrevan.app.Screens.open;
import static com.jalrevan.app.Screens.pull;
import static com.jalrevan.app.Screens.row;
import static com.jalrevan.app.Screens.tap;
import static com.jalrevan.app.Screens.text;
import static com.jalrevan.app.TestBackend.waitFor;
import static com.jalrevan.app.mine.MineTestSupport.openMine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Issue 8, job 3: my wallet: balance, both records page by page, recharge and withdraw answer unpaid. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** Checks the first row's amount and the rows of the first and second page of a record list. */
    private static void records(android.app.Activity screen, int refreshId, int listId, String first, int total) {
        // The list must first reach exactly 10 rows; after the pull it must reach total, e.g.
        // recharge goes 10 to 13 and consumption 10 to 12.
        RecyclerView list = screen.findViewById(listId);
        waitFor(() -> count(list) == 10);
        assertEquals(first, text(row(list, 0), R.id.txt_consume_money));
        pull(screen.findViewById(refreshId), false);
        waitFor(() -> count(list) == total);
        // The last row is total - 1, and both lists must end on 记录40 although their totals differ.
        assertEquals("记录40", text(row(list, total - 1), R.id.txt_consume_content));
    }

    @Test
    public void balanceRecordsAndUnpaidRechargeAndWithdraw() {
        MineTestSupport.startPagingServer();
        TestBackend.signIn(RuntimeEnvironment.getApplication());
        MainActivity main = openMine();
        MyWalletActivity wallet = open(tap(main, R.id.txt_mine_wallet), MyWalletActivity.class);
        // waitFor covers the balance arriving later than the screen opening; 155.10 is the balance
        // this test expects.
        waitFor(() -> "155.10".equals(text(wallet, R.id.txt_my_balance)));

        // Recharge rows show their amount with a plus and consumption rows with a minus.
        records(open(tap(wallet, R.id.txt_recharge_record), RechargeRecordActivity.class),
                R.id.recharge_record_refresh, R.id.recharge_record_recycler, "+30.00", 13);
        records(open(tap(wallet, R.id.txt_records_consumption), RecordsConsumptionActivity.class),
                R.id.record_consumption_refresh, R.id.record_consumption_recycler, "-15.00", 12);

        AccountRechargeActivity recharge = open(tap(wallet, R.id.btn_recharge), AccountRechargeActivity.class);
        RecyclerView amounts = recharge.findViewById(R.id.recharge_recycler);
        // Row 1 is the 30元 amount; once chosen, its text must be white.
        row(amounts, 1).performClick();
        assertEquals("30元", text(row(amounts, 1), R.id.tv_money));
        assertEquals(Color.WHITE, ((TextView) row(amounts, 1).findViewById(R.id.tv_money)).getCurrentTextColor());
        // Paying must end in the unpaid toast with the recharge screen still open.
        recharge.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> "充值未完成：支付服务不可用，未付款".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(recharge.isFinishing());

        TiXianActivity tixian = open(tap(wallet, R.id.tixian), TiXianActivity.class);
        ((EditText) tixian.findViewById(R.id.et_tixian_money)).setText("10");
        // Withdrawing 10 must answer the same way: an unpaid toast and the screen left open.
        tixian.findViewById(R.id.btn_tixian).performClick();
        waitFor(() -> "提现未完成：支付服务不可用，未付款".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(tixian.isFinishing());

        // Reopening the wallet must still show 155.10, so neither unpaid attempt changed the shown
        // balance.
        MyWalletActivity again = open(tap(main, R.id.txt_mine_wallet), MyWalletActivity.class);
        waitFor(() -> "155.10".equals(text(again, R.id.txt_my_balance)));
    }

    /** Mended: failed loads of both record lists end (progress, spinner, page) and the next pull loads. */
    @Test
    public void recordListsLoadAfterFailures() {
        TestBackend.signIn(RuntimeEnvironment.getApplication());
        // Each call gets the screen, its refresh and list ids, and the row count a good load must
        // reach, the same 13 and 12 as in the first test.
        MineTestSupport.loadsAfterFailures(RechargeRecordActivity.class, R.id.recharge_record_refresh,
                R.id.recharge_record_recycler, 13);
        MineTestSupport.loadsAfterFailures(RecordsConsumptionActivity.class, R.id.record_consumption_refresh,
                R.id.record_consumption_recycler, 12);
    }

    /** Mended: a balance that fails to load says so, rather than showing 0.00 as if it were the balance. */
    @Test
    public void failedBalanceSaysSo() {
        // The server is started and at once stopped, so the balance load is expected to fail.
        MineTestSupport.startPagingServer().stop();
        TestBackend.signIn(RuntimeEnvironment.getApplication());
        // The wallet is built directly, not through the mine page, and must toast 数据获取失败！ instead
        // of showing a balance.
        Robolectric.buildActivity(MyWalletActivity.class).setup();
        waitFor(() -> "数据获取失败！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
