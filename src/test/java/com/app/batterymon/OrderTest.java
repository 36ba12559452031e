/*
 * Robolectric tests of the order history, order detail and return flow, run against the shared
 * stub server. leased opens an order by posting a lease request straight to the server with the
 * saved token, then moves the server clock two hours. detail clicks a history row, checks that it
 * starts BorrowDetailActivity and launches that screen with the same intent. returned presses the
 * return or pay button and hands back the message dialog that answers it. The tests check both
 * screen text and server state: order status and paid flag, account balance and cabinet stock.
 */
package com.app.batterymon;

import static com.app.batterymon.BorrowTest.account;
import static com.app.batterymon.BorrowTest.dialogWith;
import static com.app.batterymon.BorrowTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.batterymon.activity.BankCardListActivity;
import com.app.batterymon.activity.BorrowDetailActivity;
import com.app.batterymon.activity.BorrowHistoryActivity;
import com.app.batterymon.activity.ShopDetailActivity;
import com.app.batterymon.stubserver.State;
import com.app.batterymon.uiPlugin.refresh.SwipeRefreshRecyclerView;
import com.app.batterymon.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/** J11: orders, order detail, return (paid from the balance, or code 96 and pay now). */
public class OrderTest extends AppTestBase {

    /** An open order at CH0001, leased as the app's borrow request does; the lease then runs two hours. */
    static State.Order leased(String phone) throws Exception {
        // A balance of 10 covers the fee. After the paid return the tests find 8.0, so the
        // two-hour lease costs 2.
        account(phone).balance = 10;
        // The request goes over HTTP straight to the server, so opening the order involves no
        // screen.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "user/LeaseOrder/to_lease").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The body pairs the saved login token with cabinet CH0001. leased must therefore run
            // after a login has saved a token.
            out.write(("{\"token\":\"" + SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN)
                    + "\",\"cabinetid\":\"CH0001\"}").getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the reply. Any status but 200 fails the
        // test.
        assertEquals(200, c.getResponseCode());
        // The clock moves in seconds: 2 × 3600 = 7200, two hours of lease.
        server.advanceClock(2 * 3600);
        // Returns the first order in server state, so it relies on no order existing before this
        // lease.
        return server.state.orders.get(0);
    }

    static BorrowDetailActivity detail(View row) {
        row.performClick();
        // The row's context is the history activity that holds it, which is where the started
        // intent is recorded.
        Intent next = nextStarted((android.app.Activity) row.getContext());
        assertEquals(BorrowDetailActivity.class.getName(), next.getComponent().getClassName());
        // Reusing the row's intent gives the detail screen the order that the row carried.
        return launch(BorrowDetailActivity.class, next);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AlertDialog returned(BorrowDetailActivity detail) {
        detail.findViewById(R.id.start_return).performClick();
        // The dialog is found by its message view. It is the reply to the press, whether or not
        // the order got paid.
        return (AlertDialog) dialogWith(android.R.id.message);
    }

    @Test
    public void ordersDetailAndReturnPaidFromTheBalance() throws Exception {
        String phone = loggedIn();
        State.Order order = leased(phone);
        View row = row(launch(BorrowHistoryActivity.class, null), "Gangnam Station Cafe");
        // An open order's cost column reads In use instead of an amount.
        assertEquals("In use", ((TextView) row.findViewById(R.id.tv_cost)).getText().toString());

        BorrowDetailActivity detail = detail(row);
        assertEquals("In use", text(detail, R.id.tv_order_status));
        assertEquals(order.order_no, text(detail, R.id.tv_order_id));
        assertEquals("Return", text(detail, R.id.start_return));
        // The shop name fills in after the screen opens, so the click waits for it.
        waitUntil(() -> "Gangnam Station Cafe".equals(text(detail, R.id.tv_shop_name)));
        detail.findViewById(R.id.tv_shop_name).performClick();
        assertEquals(ShopDetailActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

        AlertDialog done = returned(detail);
        // After a return the server sets status 2. is_paid is 1 here because the balance covered
        // the fee, while the short-balance test sees status 2 with is_paid 0.
        assertEquals(2, order.status);
        assertEquals(1, order.is_paid);
        assertEquals(8.0, account(phone).balance, 0);
        // The first shop's cabinet holds 5 after the battery comes back.
        assertEquals(5, server.state.shops.get(0).cabinet.stock);
        // Confirming the dialog is what closes the detail screen.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(detail::isFinishing);
    }

    @Test
    public void refreshWithoutALoginEmptiesTheList() throws Exception {
        leased(loggedIn());
        BorrowHistoryActivity history = launch(BorrowHistoryActivity.class, null);
        row(history, "Gangnam Station Cafe");
        // Clearing the token makes the refresh run without a login.
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, null);
        SwipeRefreshRecyclerView list = history.findViewById(R.id.borrow_list);
        list.autoRefresh();
        // The list ends up empty and shows its empty view instead of the earlier row.
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }

    @Test
    public void leavingAnOpenOrderStopsItsClock() throws Exception {
        leased(loggedIn());
        View row = row(launch(BorrowHistoryActivity.class, null), "Gangnam Station Cafe");
        row.performClick();
        Intent next = nextStarted((Activity) row.getContext());
        // Threads alive before the screen opens are recorded, so only threads started by it are
        // checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<BorrowDetailActivity> detail = Robolectric.buildActivity(BorrowDetailActivity.class, next).setup();
        detail.destroy();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only new threads with java.util.Timer's default Timer- names are checked. Each gets
            // two seconds to end after destroy.
            if (!before.contains(t) && t.getName().startsWith("Timer-")) {
                t.join(2000);
                assertFalse(t.getName(), t.isAlive());
            }
        }
    }

    @Test
    public void returnWithTheBalanceShortGets96ThenPaysNow() throws Exception {
        String phone = loggedIn();
        State.Order order = leased(phone);
        // The balance is emptied after the lease, so the return cannot be paid from it.
        account(phone).balance = 0;
        BorrowDetailActivity detail = detail(row(launch(BorrowHistoryActivity.class, null), "Gangnam Station Cafe"));
        // The positive button of the short-balance dialog leads to the card list.
        returned(detail).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(BankCardListActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        // The battery counts as returned with status 2, while is_paid stays 0.
        assertEquals(2, order.status);
        assertEquals(0, order.is_paid);

        View row = row(launch(BorrowHistoryActivity.class, null), "Gangnam Station Cafe");
        assertEquals("Unpaid", ((TextView) row.findViewById(R.id.tv_cost)).getText().toString());
        // Unpaid rows show the failed-payment strip.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_fail_paid).getVisibility());
        BorrowDetailActivity again = detail(row);
        // With the battery back but unpaid, the detail button reads Pay now instead of Return.
        assertEquals("Pay now", text(again, R.id.start_return));
        // Refilling to 10 lets the pay-now press take the same 2, leaving 8.0.
        account(phone).balance = 10;
        returned(again);
        assertEquals(1, order.is_paid);
        assertEquals(8.0, account(phone).balance, 0);
    }
}
