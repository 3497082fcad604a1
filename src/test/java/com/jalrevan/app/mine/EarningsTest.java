/*
 * Checks the earnings screen opened from the mine tab: its income figures from the paging data
 * set, its records in two pages of 10 and 4, and a withdrawal whose payout goes through
 * Billing.service, replaced by a lambda that records the amount and reports success. The second
 * test starts a screen with the server down, then shows that a pull up builds the records and that
 * a load-more failing between two servers still ends with page 2. The static service is captured
 * per test instance and restored in tearDown, so the replacement never reaches other tests.
 */
package com.jalrevan.app.mine;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.jalrevan.app.R;
import com.jalrevan.app.TestBackend;
import com.jalrevan.app.activity.MyEarnActivity;
import com.jalrevan.app.activity.TiXianActivity;
import com.jalrevan.billing.Billing;

import stubserver.BackendServer;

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

/** Issue 8, job 4: my earnings as getUserIncome gives them, its records page by page (issue 11); withdraw. */
@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

    /**
     * JUnit makes a new instance for each test, so this captures the service before the test
     * replaces it.
     */
    private final Billing.Service unpaid = Billing.service;

    @After
    public void tearDown() {
        Billing.service = unpaid;
        TestBackend.stop();
    }

    @Test
    public void showsIncomeFiguresAndRecordsAndWithdraws() {
        MineTestSupport.startPagingServer();
        TestBackend.signIn(RuntimeEnvironment.getApplication());
        MyEarnActivity earn = open(tap(openMine(), R.id.txt_mine_earn), MyEarnActivity.class);
        // The monthly figure arrives with the first answer, so the other figures can be read
        // without waiting again.
        waitFor(() -> "19.00".equals(text(earn, R.id.txt_one_month_earn)));
        assertEquals("6.50", text(earn, R.id.txt_week_earn));
        assertEquals("59.0", text(earn, R.id.txt_count_earn));
        RecyclerView records = earn.findViewById(R.id.my_earn_recycler);
        // 10 rows is the first page; after the pull up, 14 rows means the 10 income entries added
        // by startPagingServer plus the 4 left over from data.json.
        assertEquals(10, count(records));
        assertEquals("分享收益", text(row(records, 0), R.id.txt_consume_content));
        assertEquals("+2.5", text(row(records, 0), R.id.txt_consume_money));
        pull(earn.findViewById(R.id.my_earn_refresh), false);
        waitFor(() -> count(records) == 14);
        assertEquals("记录38", text(row(records, 10), R.id.txt_consume_content));

        TiXianActivity tixian = open(tap(earn, R.id.tixian), TiXianActivity.class);
        tixian.findViewById(R.id.btn_tixian).performClick();
        // With no amount entered, the button only shows a toast and the screen stays open.
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        // A one-element array lets the lambda write the amount, since captured locals must be
        // effectively final.
        double[] paidOut = {0};
        // The four-argument lambda implements Billing.Service; calling onResult with true reports
        // the payout as done.
        Billing.service = (context, order, amount, listener) -> {
            paidOut[0] = amount;
            listener.onResult(true, "ok");
        };
        ((EditText) tixian.findViewById(R.id.et_tixian_money)).setText("6.5");
        tixian.findViewById(R.id.btn_tixian).performClick();
        // The screen finishes after a successful withdrawal, so waiting on isFinishing marks the
        // end of the flow.
        waitFor(tixian::isFinishing);
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        // A tolerance of 0.001 avoids an exact double comparison; 6.5 must arrive unchanged from
        // the text "6.5".
        assertEquals(6.5, paidOut[0], 0.001);
    }

    /**
     * Mended: a pull up after a failed first load makes the records list; a load-more that fails ends, and
     * the next pull up loads page 2.
     */
    @Test
    public void recordsLoadAfterFailures() {
        TestBackend.signIn(RuntimeEnvironment.getApplication());
        // Starting the server and stopping it at once leaves the screen nothing to reach, so its
        // first load fails.
        MineTestSupport.startPagingServer().stop();
        MyEarnActivity failed = Robolectric.buildActivity(MyEarnActivity.class).setup().get();
        waitFor(() -> "数据获取失败".equals(ShadowToast.getTextOfLatestToast()));
        BackendServer server = MineTestSupport.startPagingServer();
        // false pulls up; after a failed first load this must still create the records list.
        pull(failed.findViewById(R.id.my_earn_refresh), false);
        waitFor(() -> count(failed.findViewById(R.id.my_earn_recycler)) > 0);

        MyEarnActivity earn = Robolectric.buildActivity(MyEarnActivity.class).setup().get();
        RecyclerView records = earn.findViewById(R.id.my_earn_recycler);
        waitFor(() -> count(records) == 10);
        // Page 1 is loaded before the server goes down, so the following pull up is a failing
        // load-more.
        server.stop();
        pull(earn.findViewById(R.id.my_earn_refresh), false);
        BackendServer again = MineTestSupport.startPagingServer();
        // Pulling is repeated until the failed load has ended and the pull reaches page 2, giving
        // 14 rows.
        waitFor(() -> {
            pull(earn.findViewById(R.id.my_earn_refresh), false);
            return count(records) == 14;
        });
        again.stop();
    }
}
