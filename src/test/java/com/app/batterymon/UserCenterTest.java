/*
 * Checks the user centre against the test server's account. openUserCenter logs in, seeds balance
 * and deposit on the server, and reaches the centre through the main screen's user button. One
 * test reads the shown figures, the dial link and every menu entry, then logs out and sees the
 * user button lead to phone login. The other opens the contacts and back-office screens and checks
 * their server-supplied content.
 */
package com.app.batterymon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.batterymon.activity.*;
import com.app.batterymon.stubserver.State;
import com.app.batterymon.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J17 user centre, J30 contacts and back-office page. */
public class UserCenterTest extends AppTestBase {

    /** Logged in with a balance and deposit; the main screen's user button opens the user centre. */
    private static UserCenterActivity openUserCenter(MainActivity[] mainOut) {
        String phone = loggedIn();
        // The server keys accounts by "82" followed by the stored phone; balance and deposit are
        // set here, before the main screen launches, so later replies carry them.
        State.Account account = server.state.account("82" + phone);
        account.balance = 12.5;
        account.deposit = 10;
        MainActivity main = MainScreenTest.launchMain();
        // mainOut is an out-parameter: a one-slot array lets the caller keep the main screen for
        // the logout check, and null skips it.
        if (mainOut != null) mainOut[0] = main;
        main.findViewById(R.id.user).performClick();
        UserCenterActivity center = launch(UserCenterActivity.class, nextStarted(main));
        // The balance and user info arrive asynchronously, so the test waits for both before
        // clicking anything.
        waitUntil(() -> text(center, R.id.tv_my_balance).equals("12.5") && MyApplication.myApplication.userInfo != null);
        return center;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the entry and checks which screen it asked for, returning the intent without
     * launching that screen.
     */
    private static Intent opens(UserCenterActivity center, int id, Class<?> screen) {
        center.findViewById(id).performClick();
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void showsAccountOpensMenuAndLogsOut() {
        MainActivity[] main = new MainActivity[1];
        UserCenterActivity center = openUserCenter(main);
        assertEquals("10", text(center, R.id.tv_my_deposit));
        assertEquals(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_PHONE), text(center, R.id.user_name));
        // The recharge presets and the phone number come from a later server reply, hence the wait
        // before the dial click.
        waitUntil(() -> "10|5|3|1".equals(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_RECHARGE))
                && text(center, R.id.tv_tel).equals("1588-0100"));
        center.findViewById(R.id.ll_tel).performClick();
        Intent dial = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1588-0100", dial.getDataString());

        opens(center, R.id.ll_binding, BindingActivity.class);
        opens(center, R.id.ll_borrow_history, BorrowHistoryActivity.class);
        opens(center, R.id.ll_how_to_use, AppInfoActivity.class);
        opens(center, R.id.ll_about_us, AboutUsActivity.class);
        opens(center, R.id.ll_contack_us, ContactUsActivity.class);
        opens(center, R.id.ll_deposit, DepositActivity.class);
        opens(center, R.id.ll_cards, BankCardListActivity.class);
        // Both balance screens get the balance as the string extra TAG_MY_BALANCE, in the form the
        // centre shows it, "12.5".
        assertEquals("12.5", opens(center, R.id.ll_remaining, RemainingActivity.class).getStringExtra("TAG_MY_BALANCE"));
        opens(center, R.id.btn_recharge, RechargeActivity.class);
        assertEquals("12.5", opens(center, R.id.btn_withdrad, WithdrawActivity.class).getStringExtra("TAG_MY_BALANCE"));
        opens(center, R.id.ll_help, CustomerServiceActivity.class);
        opens(center, R.id.ll_houtai, WebViewActivity.class);

        center.findViewById(R.id.btn_lougout).performClick();
        AlertDialog ask = null;
        // Keeps the last AlertDialog among all dialogs shown so far, which is the logout question
        // just raised.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) ask = (AlertDialog) d;
        }
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(center::isFinishing);
        // After logout the same user button leads to phone login instead of the user centre, so
        // the login state was cleared.
        main[0].findViewById(R.id.user).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), nextStarted(main[0]).getComponent().getClassName());
    }

    @Test
    public void contactsShowOperatorAndBackOfficePageLoads() {
        UserCenterActivity center = openUserCenter(null);
        ContactUsActivity contacts = launch(ContactUsActivity.class, opens(center, R.id.ll_contack_us, ContactUsActivity.class));
        assertEquals("ChargeHub", text(contacts, R.id.tv_contact_name));
        assertEquals("02-555-0100", text(contacts, R.id.tv_contact_phone));
        assertEquals("help@chargehub.example", text(contacts, R.id.tv_contact_email));

        WebViewActivity page = launch(WebViewActivity.class, opens(center, R.id.ll_houtai, WebViewActivity.class));
        assertEquals("https://admin.chargehub.example/",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
