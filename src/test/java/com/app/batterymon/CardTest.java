/*
 * Covers the payment-card screens reached from the wallet: listing cards, adding a credit card,
 * choosing the default, deleting, registering KakaoPay through its web page and JavaScript bridge,
 * the form's field checks, and card scanning. Cards are put straight into the server account's
 * list as maps. list() forces a fixed measure and layout so the RecyclerView has child rows to
 * read, and after a card screen finishes the test pauses and resumes the list so it reloads.
 */
package com.app.batterymon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.batterymon.activity.BankCardAddActivity;
import com.app.batterymon.activity.BankCardListActivity;
import com.app.batterymon.activity.CameraScanActivity;
import com.app.batterymon.activity.KakaoPayAddActivity;
import com.app.batterymon.activity.WalletActivity;
import com.app.batterymon.stubserver.State;
import com.app.batterymon.uiPlugin.refresh.SwipeRefreshRecyclerView;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** J25 payment cards: list, add, default, delete; KakaoPay registration page. */
public class CardTest extends AppTestBase {

    /** A card as the server keeps it (the first one is the default). */
    static void addCard(State.Account a, String number, String pg) {
        // Ids start at 900 and follow the list size, so the second card gets 901. Only a card
        // added to an empty list is active "Y".
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", 900 + a.cards.size());
        c.put("pay_mode", 5);
        c.put("pg", pg);
        c.put("credit_card", number);
        c.put("expiration_date", "2030-12");
        c.put("active", a.cards.isEmpty() ? "Y" : "N");
        a.cards.add(c);
    }

    /** The wallet's card list (it reloads on resume after a card screen flagged it). */
    private static ActivityController<BankCardListActivity> openCards(WalletActivity wallet) {
        // The list is built from the intent the wallet starts from ll_cards, so it receives the
        // same extras.
        return Robolectric.buildActivity(BankCardListActivity.class,
                WalletTest.started(wallet, R.id.ll_cards, BankCardListActivity.class)).setup();
    }

    private static RecyclerView list(BankCardListActivity cards) {
        RecyclerView list = ((SwipeRefreshRecyclerView) cards.findViewById(R.id.list_bank_card)).getScrollView();
        // Measures and lays out the list at a fixed 480 by 800 so the adapter's rows exist as
        // child views that can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The card numbers the list shows. */
    private static List<String> numbers(BankCardListActivity cards) {
        List<String> shown = new ArrayList<>();
        RecyclerView list = list(cards);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = list.getChildAt(i).findViewById(R.id.tv_card_number);
            if (number != null) shown.add(number.getText().toString());
        }
        return shown;
    }

    private static View row(BankCardListActivity cards, int position) {
        // The position must belong to a row that is laid out, since only those have a view holder
        // here.
        return list(cards).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int radio(BankCardListActivity cards, int position) {
        ImageView radio = row(cards, position).findViewById(R.id.ic_card_selected);
        // Compares the drawable's source resource id, which is how ic_radio_on is told from
        // ic_radio_off.
        return shadowOf(radio.getDrawable()).getCreatedFromResId();
    }

    /** The items of the sheet btn_add_card shows; clicks the one named, if any. */
    private static List<String> addCardSheet(BankCardListActivity cards, String choose) {
        // Collects the TextView labels of sheet_items in order and clicks the one equal to choose;
        // a null choose clicks nothing.
        cards.findViewById(R.id.btn_add_card).performClick();
        LinearLayout items = ShadowDialog.getLatestDialog().findViewById(R.id.sheet_items);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i) instanceof TextView) {
                TextView item = (TextView) items.getChildAt(i);
                names.add(item.getText().toString());
                if (item.getText().toString().equals(choose)) item.performClick();
            }
        }
        return names;
    }

    @Test
    public void cardIsAddedMadeDefaultAndDeleted() {
        WalletActivity wallet = WalletTest.openWallet(0, 0);
        State.Account account = WalletTest.account();
        addCard(account, "4000000000000002", "card");
        ActivityController<BankCardListActivity> controller = openCards(wallet);
        BankCardListActivity cards = controller.get();
        waitUntil(() -> numbers(cards).equals(Arrays.asList("4000000000000002")));
        // A pull drops the rows at once; the reply brings them back.
        SwipeRefreshRecyclerView refresh = cards.findViewById(R.id.list_bank_card);
        refresh.autoRefresh();
        assertEquals(View.VISIBLE, refresh.getEmptyView().getVisibility());
        waitUntil(() -> numbers(cards).equals(Arrays.asList("4000000000000002")));

        // With no KakaoPay card yet, the sheet offers both methods in this order.
        assertEquals(Arrays.asList("Credit card", "KakaoPay"), addCardSheet(cards, "Credit card"));
        Intent add = nextStarted(cards);
        // Choosing "Credit card" passes pay mode 21 to the add form.
        assertEquals(21, add.getIntExtra(BankCardAddActivity.TAG_PAY_MODE, 0));
        BankCardAddActivity form = launch(BankCardAddActivity.class, add);
        ((EditText) form.findViewById(R.id.edt_card_no)).setText("4111111111111111");
        ((EditText) form.findViewById(R.id.edt_card_month)).setText("12");
        ((EditText) form.findViewById(R.id.edt_card_year)).setText("30");
        ((EditText) form.findViewById(R.id.edt_card_birthday)).setText("900101");
        ((EditText) form.findViewById(R.id.edt_card_password)).setText("12");
        ((CheckBox) form.findViewById(R.id.checkbox_add_credit_card)).setChecked(true);
        form.findViewById(R.id.btn_add_card).performClick();
        waitUntil(form::isFinishing);
        // The new card is second in the account's list. The expiry is stored as year-month built
        // from the typed 30 and 12, giving "30-12".
        Map<String, Object> saved = account.cards.get(1);
        assertEquals("30-12", saved.get("expiration_date"));
        assertEquals("900101", saved.get("birthday"));
        assertEquals("12", saved.get("password"));

        // Resuming makes the list reload, which brings in the card added through the form.
        controller.pause().resume();
        waitUntil(() -> numbers(cards).equals(Arrays.asList("4000000000000002", "4111111111111111")));
        assertEquals(R.drawable.ic_radio_on, radio(cards, 0));
        // Tapping row 1 makes it the default: its radio turns on, row 0's turns off, and the
        // server marks that card "Y".
        row(cards, 1).performClick();
        waitUntil(() -> radio(cards, 1) == R.drawable.ic_radio_on);
        assertEquals(R.drawable.ic_radio_off, radio(cards, 0));
        assertEquals("Y", saved.get("active"));

        // Deleting asks for confirmation, and the positive button removes the card from both the
        // server and the list.
        row(cards, 0).findViewById(R.id.layout_delete_card).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> numbers(cards).equals(Arrays.asList("4111111111111111")));
        assertEquals(1, account.cards.size());
    }

    @Test
    public void kakaoPayPageRegistersThroughItsBridge() throws Exception {
        WalletActivity wallet = WalletTest.openWallet(0, 0);
        State.Account account = WalletTest.account();
        ActivityController<BankCardListActivity> controller = openCards(wallet);
        BankCardListActivity cards = controller.get();
        addCardSheet(cards, "KakaoPay");
        Intent kakao = nextStarted(cards);
        assertEquals(KakaoPayAddActivity.class.getName(), kakao.getComponent().getClassName());
        KakaoPayAddActivity page = launch(KakaoPayAddActivity.class, kakao);
        WebView web = page.findViewById(R.id.webview_kakao_pay);
        // The page URL carries the account's id and mobile as query parameters.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("kakaopay_billing.php?uid=" + account.id + "&mobile=" + account.mobile));
        // The page keeps its own redirects and hands the KakaoTalk link to that app.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the WebView loads this https page itself. true means the app takes over the
        // kakaotalk link and starts an intent with that scheme.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.billing-host.example/kakaopay_approve.php"));
        assertTrue(client.shouldOverrideUrlLoading(web, "kakaotalk://kakaopay/pg?url=x"));
        assertEquals("kakaotalk", nextStarted(page).getScheme());

        // The page's server registers the card, then the page calls the bridge.
        addCard(account, "KakaoPay 1234", "kakao");
        // The bridge is registered under the name Android. Calling its kakaopay_result with
        // "success" through reflection acts as the page's script would.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        Method result = bridge.getClass().getMethod("kakaopay_result", String.class);
        result.setAccessible(true);
        result.invoke(bridge, "success");
        waitUntil(page::isFinishing);
        controller.pause().resume();
        waitUntil(() -> numbers(cards).equals(Arrays.asList("KakaoPay 1234")));
        // Once a KakaoPay card exists, the sheet offers only "Credit card".
        assertEquals(Arrays.asList("Credit card"), addCardSheet(cards, null));
    }

    @Test
    public void cardFormRefusesMissingFields() {
        WalletTest.openWallet(0, 0);
        BankCardAddActivity form = launch(BankCardAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BankCardAddActivity.class).putExtra(BankCardAddActivity.TAG_PAY_MODE, 21));
        // Each row holds the field to fill next, the value to fill it with, and the dialog message
        // expected while it is still empty. The final row has field 0: every field is filled but
        // the consent box is not checked.
        Object[][] steps = {{R.id.edt_card_no, "4111111111111111", "카드번호 입력 오류"},
                {R.id.edt_card_month, "12", "유효기간 입력 오류"}, {R.id.edt_card_year, "30", "유효기간 입력 오류"},
                {R.id.edt_card_birthday, "900101", "생년월일 입력 오류"}, {R.id.edt_card_password, "12", "비밀번호 입력 오류"},
                {0, null, "신용카드 결제에 동의해 주세요."}};
        // Every click reports the first missing field, which is then filled, so the messages
        // appear in field order.
        for (Object[] step : steps) {
            form.findViewById(R.id.btn_add_card).performClick();
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(step[2], message.getText().toString());
            if ((int) step[0] != 0) ((EditText) form.findViewById((int) step[0])).setText((String) step[1]);
        }
        // The unchecked consent box alone stops the submit: the form stays open and no card is
        // saved.
        assertFalse(form.isFinishing());
        assertTrue(WalletTest.account().cards.isEmpty());
    }

    @Test
    public void scanFillsTheFormFromCardIoOrTheCameraScanner() {
        BankCardAddActivity form = launch(BankCardAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BankCardAddActivity.class).putExtra(BankCardAddActivity.TAG_PAY_MODE, 21));
        form.findViewById(R.id.btn_scan_card).performClick();
        ShadowActivity.IntentForResult cardIo = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(CardIOActivity.class.getName(), cardIo.intent.getComponent().getClassName());
        // A card with month 5 and year 2031 fills the fields as "05" and "31", two digits each.
        shadowOf(form).receiveResult(cardIo.intent, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("4111111111111111", 5, 2031, null, null, null)));
        assertEquals(Arrays.asList("4111111111111111", "05", "31"), fields(form));

        form.findViewById(R.id.btn_scan_card).performClick();
        // Cancelling the card.io scan makes the form start CameraScanActivity instead.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(CameraScanActivity.class.getName(), camera.intent.getComponent().getClassName());
        // Drains the started-activity queue and counts CameraScanActivity starts, which must be
        // exactly one.
        int cameraStarts = 0;
        for (Intent started; (started = shadowOf(form).getNextStartedActivity()) != null; ) {
            if (started.getComponent().getClassName().equals(CameraScanActivity.class.getName())) cameraStarts++;
        }
        assertEquals(1, cameraStarts);
        // The camera scanner answers with result code 101 and string extras for the number, month
        // and year, which are copied into the fields as given.
        shadowOf(form).receiveResult(camera.intent, 101, new Intent().putExtra("card_number", "5500000000000004")
                .putExtra("expired_month", "07").putExtra("expired_year", "29"));
        assertEquals(Arrays.asList("5500000000000004", "07", "29"), fields(form));
    }

    /**
     * Reads the number, month and year fields in that order for comparison with the expected list.
     */
    private static List<String> fields(BankCardAddActivity form) {
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.edt_card_no, R.id.edt_card_month, R.id.edt_card_year}) {
            shown.add(((EditText) form.findViewById(id)).getText().toString());
        }
        return shown;
    }
}
