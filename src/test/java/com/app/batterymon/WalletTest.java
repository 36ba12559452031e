/*
 * Covers the wallet, deposit, recharge and withdraw screens against the test server. Helpers seed
 * the logged-in account's balance and deposit and open a screen by clicking through from the main
 * screen or user centre. They check each click's target intent before launching it. Tests then
 * read labels and toasts, change server flags such as paid, and check the account's figures on the
 * server afterwards. Screens that must refresh later are built as ActivityControllers, so a pause
 * and resume can reload them.
 */
package com.app.batterymon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.app.batterymon.activity.BankCardAddActivity;
import com.app.batterymon.activity.BankCardListActivity;
import com.app.batterymon.activity.DepositActivity;
import com.app.batterymon.activity.MainActivity;
import com.app.batterymon.activity.MyApplication;
import com.app.batterymon.activity.PolicyActivity;
import com.app.batterymon.activity.RechargeActivity;
import com.app.batterymon.activity.RemainingActivity;
import com.app.batterymon.activity.UserCenterActivity;
import com.app.batterymon.activity.WalletActivity;
import com.app.batterymon.activity.WithdrawActivity;
import com.app.batterymon.stubserver.State;
import com.app.batterymon.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J21 wallet and remaining, J22 deposit, J23 recharge, J24 withdraw. */
public class WalletTest extends AppTestBase {

    /** The logged-in account (see loggedIn()). */
    static State.Account account() {
        // Looks the account up by "82" plus the stored phone on each call, so writes to its fields
        // change what the server reports from then on.
        return server.state.account("82" + SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_PHONE));
    }

    /** Logged in with this balance and deposit; the main screen (which loads the user info) opens the wallet. */
    static WalletActivity openWallet(double balance, double deposit) {
        // The figures are set before the main screen launches so its user info request returns
        // them; the wait makes sure that info is loaded before the wallet opens.
        loggedIn();
        account().balance = balance;
        account().deposit = deposit;
        MainActivity main = MainScreenTest.launchMain();
        waitUntil(() -> MyApplication.myApplication.userInfo != null);
        return launch(WalletActivity.class, started(main, R.id.wallet, WalletActivity.class));
    }

    /** Logged in with this balance; the main screen's user button opens the user centre, which saves the presets. */
    private static ActivityController<UserCenterActivity> openUserCenter(String balance) {
        loggedIn();
        account().balance = Double.parseDouble(balance);
        MainActivity main = MainScreenTest.launchMain();
        // Kept as a controller rather than an activity, so tests can pause and resume the centre
        // later to make it reload the balance.
        ActivityController<UserCenterActivity> center =
                Robolectric.buildActivity(UserCenterActivity.class, started(main, R.id.user, UserCenterActivity.class)).setup();
        // balance must be given in the form the screen prints, such as "0" or "12.5", or this wait
        // never ends; the currency check waits for the centre to save its presets.
        waitUntil(() -> text(center.get(), R.id.tv_my_balance).equals(balance)
                && !SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CURRENCY).isEmpty());
        return center;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view, asserts the started screen's class and returns its intent without launching
     * it; open below also launches it.
     */
    static Intent started(Activity from, int id, Class<?> type) {
        from.findViewById(id).performClick();
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        return launch(type, started(from, id, type));
    }

    private static void toastIs(String text) {
        // Calling equals on the expected text gives false on a null latest toast rather than
        // throwing, so the wait just continues.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void walletShowsMoneyAndOpensItsScreens() {
        WalletActivity wallet = openWallet(12.5, 10);
        waitUntil(() -> text(wallet, R.id.tv_my_balance).equals("12.5"));
        assertEquals("10", text(wallet, R.id.tv_my_deposit));
        for (int id : new int[]{R.id.ll_coupon, R.id.ll_month_card}) {
            // Resetting before each click makes sure the toast checked belongs to this click, not
            // to the previous id.
            ShadowToast.reset();
            wallet.findViewById(id).performClick();
            assertEquals(wallet.getString(R.string.toast_function_developing), ShadowToast.getTextOfLatestToast());
        }
        started(wallet, R.id.ll_deposit, DepositActivity.class);
        started(wallet, R.id.ll_cards, BankCardListActivity.class);
        RemainingActivity remaining = open(wallet, R.id.ll_balance, RemainingActivity.class);
        assertEquals("12.5", text(remaining, R.id.tv_my_balance));
        started(remaining, R.id.btn_start_recharge, RechargeActivity.class);
    }

    @Test
    public void depositIsPlacedAndPaymentAnswersUnpaid() {
        WalletActivity wallet = openWallet(0, 0);
        DepositActivity deposit = open(wallet, R.id.ll_deposit, DepositActivity.class);
        waitUntil(() -> text(deposit, R.id.my_deposit).equals("0"));
        deposit.findViewById(R.id.start_deposit).performClick();
        toastIs(deposit.getString(R.string.toast_deposit_fail));
        // The server holds a payment whose id starts with DEP, yet the deposit stays 0: the order
        // was placed but not paid.
        assertTrue(server.state.payments.keySet().stream().anyMatch(id -> id.startsWith("DEP")));
        assertEquals(0, account().deposit, 0);
    }

    /** Submits the selected preset; on the payment sheet, the CVV and confirm. */
    private static void pay(RechargeActivity recharge) {
        // Remembers the current dialog so the wait can tell when the payment sheet, a new dialog,
        // has appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        recharge.findViewById(R.id.btn_submit_recharge).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.edt_cvv)).setText("123");
        sheet.findViewById(R.id.btn_start_recharge).performClick();
    }

    @Test
    public void rechargeNeedsACardAndRaisesTheBalanceOnlyWhenPaid() {
        ActivityController<UserCenterActivity> center = openUserCenter("0");
        ActivityController<RemainingActivity> remaining = Robolectric.buildActivity(RemainingActivity.class,
                started(center.get(), R.id.ll_remaining, RemainingActivity.class)).setup();
        assertEquals("$", text(remaining.get(), R.id.user_name));
        RechargeActivity recharge = open(remaining.get(), R.id.btn_start_recharge, RechargeActivity.class);
        assertEquals("$10", text(recharge, R.id.recharge_100));
        assertEquals("$1", text(recharge, R.id.recharge_1));

        // With no card saved, submitting sends the user to add a card and shows a toast instead of
        // the payment sheet.
        started(recharge, R.id.btn_submit_recharge, BankCardAddActivity.class);
        assertEquals(recharge.getString(R.string.add_credit_card_first), ShadowToast.getTextOfLatestToast());

        CardTest.addCard(account(), "4111111111111111", "card");
        pay(recharge);
        // String.valueOf turns a missing toast into "null", so contains does not throw while
        // waiting.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("not completed"));
        assertEquals(0, account().balance, 0);

        // With paid set on the server, the same submission now raises the balance from 0 to 10.
        server.paid = true;
        pay(recharge);
        // The payment also sets the static needRefresh flags of the remaining and user centre
        // screens; the pause and resume below let both act on them and show "10".
        waitUntil(() -> account().balance == 10 && RemainingActivity.needRefresh && UserCenterActivity.needRefresh);
        remaining.pause().resume();
        center.pause().resume();
        waitUntil(() -> text(remaining.get(), R.id.tv_my_balance).equals("10") && text(center.get(), R.id.tv_my_balance).equals("10"));

        Intent policy = started(recharge, R.id.tv_recharge_policy, PolicyActivity.class);
        // getIntExtra defaults to 0, so a missing extra fails the check; the policy screen opened
        // from recharge must get type 2.
        assertEquals(2, policy.getIntExtra("TAG_POLICY_TYPE", 0));
    }

    @Test
    public void withdrawLowersTheBalanceAndCloses() {
        ActivityController<UserCenterActivity> center = openUserCenter("12.5");
        WithdrawActivity withdraw = open(center.get(), R.id.btn_withdrad, WithdrawActivity.class);
        assertEquals("12.5", text(withdraw, R.id.tv_current_balance));
        ((EditText) withdraw.findViewById(R.id.edit_number)).setText("5");
        withdraw.findViewById(R.id.btn_submit_withdraw).performClick();
        waitUntil(withdraw::isFinishing);
        // 12.5 minus the 5 entered leaves 7.5; the tolerance allows for double rounding.
        assertEquals(7.5, account().balance, 1e-9);
        center.pause().resume();
        waitUntil(() -> text(center.get(), R.id.tv_my_balance).equals("7.5"));
    }

    @Test
    public void withdrawRefusesEmptyAndOverTheBalance() {
        loggedIn();
        account().balance = 12.5;
        // Launched straight from an intent carrying the balance extra, without the main screen or
        // user centre.
        WithdrawActivity withdraw = launch(WithdrawActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class).putExtra("TAG_MY_BALANCE", "12.5"));
        EditText amount = withdraw.findViewById(R.id.edit_number);
        amount.setText("");
        withdraw.findViewById(R.id.btn_submit_withdraw).performClick();
        assertEquals(withdraw.getString(R.string.toast_withdraw_empty), ShadowToast.getTextOfLatestToast());
        // A lone dot counts as empty too; the reset keeps the first empty toast from satisfying
        // this check by itself.
        amount.setText(".");
        ShadowToast.reset();
        withdraw.findViewById(R.id.btn_submit_withdraw).performClick();
        assertEquals(withdraw.getString(R.string.toast_withdraw_empty), ShadowToast.getTextOfLatestToast());
        amount.setText("20");
        withdraw.findViewById(R.id.btn_submit_withdraw).performClick();
        // 20 exceeds the 12.5 balance, so the screen shows the over-range toast, stays open and
        // leaves the server balance exactly at 12.5.
        assertEquals(withdraw.getString(R.string.toast_withdraw_over_range), ShadowToast.getTextOfLatestToast());
        assertFalse(withdraw.isFinishing());
        assertEquals(12.5, account().balance, 0);
    }
}
