/*
 * Drives the borrow flow: scanning a cabinet code from the main screen, reading its price terms,
 * borrowing with enough balance, and paying the deposit by card or NicePay when the balance is
 * short. scan grants permissions and feeds the capture result, tip follows to the terms screen
 * once its notice loads, and payWith and payByCard pick a method from the payment sheet. Tests set
 * balance, cards and the paid flag directly on the server object and then assert on its orders and
 * stock.
 */
package com.app.batterymon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.batterymon.activity.BankCardListActivity;
import com.app.batterymon.activity.BorrowHistoryActivity;
import com.app.batterymon.activity.BorrowSuccessActivity;
import com.app.batterymon.activity.BorrowTipActivity;
import com.app.batterymon.activity.MainActivity;
import com.app.batterymon.activity.MyApplication;
import com.app.batterymon.activity.RechargeActivity;
import com.app.batterymon.activity.WebViewActivity;
import com.app.batterymon.net.bean.response.ReferenceResponse;
import com.app.batterymon.stubserver.State;
import com.app.batterymon.uiPlugin.refresh.SwipeRefreshRecyclerView;
import com.wxh.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** J8 scan and price, J9 borrow with the balance, J10 pay the deposit when the balance is short. */
public class BorrowTest extends AppTestBase {

    static State.Account account(String phone) {
        // Accounts are keyed by prefix 82 plus the phone, which matches the accounts loggedIn
        // creates.
        return server.state.account("82" + phone);
    }

    static void addCard(String phone) {
        // One active card is enough for a scan to reach the terms screen; without it the scan
        // opens the card list instead.
        Map<String, Object> card = new HashMap<>();
        card.put("id", 77);
        card.put("pay_mode", 5);
        card.put("credit_card", "4111111111111111");
        card.put("active", "Y");
        account(phone).cards.add(card);
    }

    /** Main screen (logged in): sacn_code, the capture screen hands back the code. */
    static MainActivity scan(String code) {
        // The permissions are granted before MainActivity is launched, so the screen starts with
        // them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.sacn_code).performClick();
        Intent capture = nextStarted(main);
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // Answers the capture activity with the scanned text under the codedContent extra. An
        // empty string stands for a code that cannot be read.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("codedContent", code));
        return main;
    }

    /** Scans the cabinet (the account has a card) and opens the terms screen the app starts. */
    static BorrowTipActivity tip(String cabinet) {
        // The scanned text is a URL that ends in the cabinet id.
        Intent next = nextStarted(scan("https://x/" + cabinet));
        assertEquals(BorrowTipActivity.class.getName(), next.getComponent().getClassName());
        BorrowTipActivity tip = launch(BorrowTipActivity.class, next);
        TextView notice = tip.findViewById(R.id.tv_notice);
        // The notice is filled by a later reply, so non-empty text signals that the terms have
        // loaded.
        waitUntil(() -> notice.getText().length() > 0);
        return tip;
    }

    /** The history screen's row of that shop, once the list has loaded and been laid out. */
    static View row(BorrowHistoryActivity history, String shop) {
        RecyclerView list = ((SwipeRefreshRecyclerView) history.findViewById(R.id.borrow_list)).getScrollView();
        View[] row = new View[1];
        // Each poll advances the looper by 50 ms so the adapter can bind and lay out rows, and the
        // row whose tv_shop_name equals the shop is kept.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tv_shop_name);
                if (name != null && shop.contentEquals(name.getText())) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    static Dialog dialogWith(int id) {
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            // Looks through every shown dialog, not only the latest, and a match needs the view
            // both present and actually shown.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null && d.findViewById(id).isShown()) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void clickText(View root, String text) {
        // Walks the whole tree and clicks every TextView whose text equals the label, so a
        // repeated label is clicked more than once.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** start_deposit with the balance short, then the named payment method. */
    static void payWith(BorrowTipActivity tip, String method) {
        // start_deposit is tapped only once the shared userInfo has loaded.
        waitUntil(() -> MyApplication.myApplication.userInfo != null);
        tip.findViewById(R.id.start_deposit).performClick();
        clickText(dialogWith(R.id.sheet_items).findViewById(R.id.sheet_items), method);
    }

    static void payByCard(BorrowTipActivity tip) {
        payWith(tip, "Credit card");
        // A card payment opens a second sheet that asks for the CVV before the recharge button.
        Dialog sheet = dialogWith(R.id.edt_cvv);
        ((EditText) sheet.findViewById(R.id.edt_cvv)).setText("123");
        sheet.findViewById(R.id.btn_start_recharge).performClick();
    }

    @Test
    public void scanShowsCardListWithoutCardAndTermsWithCard() {
        String phone = loggedIn();
        Intent cards = nextStarted(scan("https://x/CH0001"));
        assertEquals(BankCardListActivity.class.getName(), cards.getComponent().getClassName());
        // Without a card the scan opens the card list flagged TAG_IS_BORROW_PROCESSING, so the
        // borrow can go on after a card is added.
        assertTrue(cards.getBooleanExtra("TAG_IS_BORROW_PROCESSING", false));

        addCard(phone);
        BorrowTipActivity tip = tip("CH0004");
        // Cabinet CH0004's terms: price 2 per hour, deposit 20.0, ten free minutes, and a daily
        // cap stated in the notice.
        assertEquals("2", ((TextView) tip.findViewById(R.id.tv_price_borrow)).getText().toString());
        assertEquals("hour", ((TextView) tip.findViewById(R.id.tv_borrow_time_unit)).getText().toString());
        assertEquals("20.0", ((TextView) tip.findViewById(R.id.tv_price_deposit)).getText().toString());
        assertEquals("The first 10 minutes are free", ((TextView) tip.findViewById(R.id.tv_free_minutes)).getText().toString());
        assertTrue(((TextView) tip.findViewById(R.id.tv_notice)).getText().toString().contains("At most $10 a day."));
    }

    @Test
    public void badCodeAndUnknownCabinetShowToasts() {
        loggedIn();
        scan("");
        assertEquals("Could not read the QR code", ShadowToast.getTextOfLatestToast());
        scan("https://x/CH9999");
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("Unknown cabinet CH9999"));
    }

    @Test
    public void balanceCoveringTheDepositBorrowsAndListsTheOrder() {
        String phone = loggedIn();
        addCard(phone);
        // A balance of 10 is enough for CH0001, so start_deposit borrows at once without a payment
        // sheet.
        account(phone).balance = 10;
        BorrowTipActivity tip = tip("CH0001");
        tip.findViewById(R.id.start_deposit).performClick();
        Intent success = nextStarted(tip);
        assertEquals(BorrowSuccessActivity.class.getName(), success.getComponent().getClassName());
        // The first shop's cabinet stock reads 4 once the battery is lent.
        assertEquals(4, server.state.shops.get(0).cabinet.stock);

        BorrowSuccessActivity done = launch(BorrowSuccessActivity.class, success);
        done.findViewById(R.id.btn_get_orders).performClick();
        Intent orders = nextStarted(done);
        assertEquals(BorrowHistoryActivity.class.getName(), orders.getComponent().getClassName());
        row(launch(BorrowHistoryActivity.class, orders), "Gangnam Station Cafe");
    }

    @Test
    public void shortBalanceCardPreAuthorisationUnpaidThenPaid() {
        String phone = loggedIn();
        addCard(phone);
        BorrowTipActivity tip = tip("CH0001");
        payByCard(tip);
        // While server.paid is false the pre-authorisation reply reports unpaid, and no order is
        // created.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("unpaid"));
        assertTrue(server.state.orders.isEmpty());

        // With paid set, the same terms screen retries. The order is created and the account's
        // balance ends at 0.0.
        server.paid = true;
        payByCard(tip);
        Intent success = nextStarted(tip);
        assertEquals(BorrowSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(1, server.state.orders.size());
        assertEquals(0.0, account(phone).balance, 0);
    }

    @Test
    public void shortBalanceNicePayOpensFormAndFailsWhileUnpaid() {
        String phone = loggedIn();
        addCard(phone);
        BorrowTipActivity tip = tip("CH0004");
        payWith(tip, "NicePay");
        Intent page = nextStarted(tip);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The payment page gets a ReferenceResponse.Data whose Amt is the deposit of 20 and whose
        // Moid is registered as a payment on the server.
        ReferenceResponse.Data data = (ReferenceResponse.Data) page.getSerializableExtra("TAG_DATA");
        assertEquals("20", data.Amt);
        assertNotNull(server.state.payments.get(data.Moid));
        // No payment completes, so the app reports failure in a toast and no order exists.
        waitUntil(() -> "Payment failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.state.orders.isEmpty());
    }

    @Test
    public void balanceGoneBeforeBorrowingGetsCode7AndOpensRecharge() {
        String phone = loggedIn();
        addCard(phone);
        account(phone).balance = 10;
        BorrowTipActivity tip = tip("CH0001");
        // The balance is removed after the terms have loaded, so the borrow is refused, the app
        // opens RechargeActivity and shows a message dialog.
        account(phone).balance = 0;
        tip.findViewById(R.id.start_deposit).performClick();
        Intent recharge = nextStarted(tip);
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertNotNull(dialogWith(android.R.id.message));
        assertTrue(server.state.orders.isEmpty());
    }
}
