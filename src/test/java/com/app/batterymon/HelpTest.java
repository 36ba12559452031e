/*
 * Robolectric tests drive the update prompt, customer service, about, policy, terms, app-info and
 * scan/result screens through their views, then check what they show, which intents they start,
 * and what the local server state and shared preferences hold afterwards. Each test opens screens
 * with the inherited launch, waits for background replies with waitUntil, and reads or edits
 * server.state to set up and verify data. Private helpers find the showing update dialog, lay out
 * a recycler list so its rows exist, open the policy screen with an optional type, and run the
 * account-closing dialog sequence that two tests share. Tests rely on the server's default data,
 * such as the store version and FAQ rows, unless they change it first.
 */
package com.app.batterymon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.batterymon.activity.AboutUsActivity;
import com.app.batterymon.activity.AppInfoActivity;
import com.app.batterymon.activity.CameraScanActivity;
import com.app.batterymon.activity.CustomerServiceActivity;
import com.app.batterymon.activity.MainActivity;
import com.app.batterymon.activity.MyApplication;
import com.app.batterymon.activity.PolicyActivity;
import com.app.batterymon.activity.ResultActivity;
import com.app.batterymon.activity.TermOfUseActivity;
import com.app.batterymon.uiPlugin.refresh.SwipeRefreshRecyclerView;
import com.app.batterymon.util.CommonDialog;
import com.app.batterymon.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

/** J4 update prompt, J26 customer service, J27 about us, J28 policy and terms, J31 OCR screens. */
public class HelpTest extends AppTestBase {

    /**
     * Every test's Application starts the Facebook SDK, whose install ping then waits for good on an
     * AsyncTask pool thread for Google's ad-id service (nothing binds it here). Over a whole suite that
     * fills the pool, so the update check's AsyncTask gets threads of its own.
     */
    private static Dialog upgradeDialog() {
        // Only a CommonDialog still on screen counts; a dismissed dialog or any other latest
        // dialog gives null, so callers can poll this with waitUntil until the prompt appears.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof CommonDialog && d.isShowing() ? d : null;
    }

    @Test
    public void newerStoreVersionPromptsUpgradeThatOpensTheStore() {
        MainActivity main = launch(MainActivity.class, null);
        waitUntil(() -> upgradeDialog() != null);
        Dialog dialog = upgradeDialog();
        // With the server's default store version the message is the tip string, a space, the
        // store version and a question mark; the app itself reports 1.0.8, as the about screen
        // test shows.
        assertEquals(main.getString(R.string.label_upgrade_tip) + " 1.0.9?",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The right-hand button accepts the upgrade and starts a view intent for the store page of
        // this package id.
        dialog.findViewById(R.id.tv_simple_dialog_right).performClick();
        Intent store = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.app.batterymon", store.getDataString());
    }

    @Test
    public void olderStoreVersionShowsNoDialog() throws InterruptedException {
        // A store version below the app's own 1.0.8 means no update is offered.
        server.state.operator.storeVersion = "1.0.7";
        // Snapshotting the live threads first lets the loop below join only threads the launch
        // started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        launch(MainActivity.class, null);
        // The update check runs on a plain new Thread ("Thread-N"): wait until it has ended.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(10000);
        }
        waitUntil(() -> true);
        assertNull(upgradeDialog());
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView creates view holders only after measure and layout; a fixed 480 by 800
        // exact size attaches the first rows, so findViewHolderForAdapterPosition is non-null for
        // them and throws on itemView for a row not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void customerServiceShowsFaqDialsAndOpensTheChannel() {
        MainActivity main = launch(MainActivity.class, null);
        // The main screen's help list request must have answered before the service screen is
        // opened from it.
        waitUntil(() -> MainActivity.helpListResponse != null);
        main.findViewById(R.id.service).performClick();
        // The click only records the started intent; launch then creates the service screen from
        // that intent.
        CustomerServiceActivity service = launch(CustomerServiceActivity.class, nextStarted(main));
        SwipeRefreshRecyclerView list = service.findViewById(R.id.question_list);
        // The list shows its refresh spinner while the FAQ request is out, so the rows are ready
        // once it stops.
        waitUntil(() -> !list.getSwipeRefreshLayout().isRefreshing());
        assertEquals(View.GONE, list.getEmptyView().getVisibility());
        assertEquals("How do I get my deposit back?", ((TextView) row(list.getScrollView(), 2).findViewById(R.id.tv_question)).getText().toString());
        View first = row(list.getScrollView(), 0);
        TextView answer = first.findViewById(R.id.tv_question_answer);
        assertEquals("How do I borrow a power bank?", ((TextView) first.findViewById(R.id.tv_question)).getText().toString());
        assertEquals(View.GONE, answer.getVisibility());
        // Tapping the row header toggles its answer: the first tap shows it, the second hides it
        // again.
        first.findViewById(R.id.ll_click).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(answer.getText().toString().startsWith("Tap Scan"));
        first.findViewById(R.id.ll_click).performClick();
        assertEquals(View.GONE, answer.getVisibility());
        // A pull drops the rows at once; the reply brings them back.
        list.autoRefresh();
        // The empty view is visible straight after the pull, before any reply arrives.
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        waitUntil(() -> !list.getSwipeRefreshLayout().isRefreshing());
        assertEquals(View.GONE, list.getEmptyView().getVisibility());

        service.findViewById(R.id.btn_service_phone).performClick();
        Intent dial = nextStarted(service);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone button dials the service number through ACTION_DIAL rather than calling
        // directly.
        assertEquals("tel:1588-0100", dial.getDataString());
        service.findViewById(R.id.btn_kakaotalk_channel).performClick();
        assertTrue(nextStarted(service).getDataString().startsWith("https://pf.kakao.com/"));
        service.findViewById(R.id.btn_service_onlne).performClick();
        // The online service button only shows the function-developing toast.
        assertEquals(service.getString(R.string.toast_function_developing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFaqReplyShowsTheEmptyView() {
        // An emptied FAQ list on the server makes the reply carry no rows.
        server.state.help.clear();
        CustomerServiceActivity service = launch(CustomerServiceActivity.class, null);
        SwipeRefreshRecyclerView list = service.findViewById(R.id.question_list);
        waitUntil(() -> !list.getSwipeRefreshLayout().isRefreshing());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertEquals(View.GONE, list.getScrollView().getVisibility());
    }

    /** btn_service_close, confirm, the server's message, OK: the account is gone and the login cleared. */
    private static void closeAccount(Activity screen, String phone) {
        // The main screen loads the user info on resume; the close request needs its user id.
        MyApplication.myApplication.updateUserInfo();
        // The close request needs the user id, so the loaded user info must be present before the
        // button is tapped.
        waitUntil(() -> MyApplication.myApplication.userInfo != null && MyApplication.myApplication.userInfo.getUser() != null);
        screen.findViewById(R.id.btn_service_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second dialog carries the server's reply message; waiting on its text keeps the
        // first confirm dialog from being mistaken for it.
        waitUntil(() -> "Your account is closed".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK on the server's message finishes the screen, after which the stored token is
        // the empty string.
        waitUntil(screen::isFinishing);
        assertEquals("", SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
        // Server accounts are keyed by country code followed by the number, so a phone of
        // 1012345678 is looked up as 821012345678.
        assertNull(server.state.account("82" + phone));
    }

    @Test
    public void customerServiceClosesTheAccount() {
        String phone = loggedIn();
        closeAccount(launch(CustomerServiceActivity.class, null), phone);
    }

    @Test
    public void aboutUsShowsOperatorVersionTermsAndClosesTheAccount() {
        String phone = loggedIn();
        AboutUsActivity about = launch(AboutUsActivity.class, null);
        TextView intro = about.findViewById(R.id.tv_introduce);
        // The version label is the app version with a V prefix.
        assertEquals("V1.0.8", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        // The introduction arrives from the server, and the same reply saves the operator logo URL
        // into preferences.
        waitUntil(() -> intro.getText().toString().startsWith("ChargeHub rents"));
        assertEquals("https://chargehub.example/img/logo.png", SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_LOGO));
        // With the server's introduction now empty, a fresh about screen must still show the
        // earlier text.
        server.state.operator.introduce = "";
        about.finish();
        about = launch(AboutUsActivity.class, null);
        // This is checked without waiting, so the text is in place when the screen is created
        // rather than coming from the new empty reply.
        assertTrue(((TextView) about.findViewById(R.id.tv_introduce)).getText().toString().startsWith("ChargeHub rents"));

        about.findViewById(R.id.tv_user).performClick();
        // The user terms row opens TermOfUseActivity, which shows the user protocol title and
        // loads the access terms page in its web view.
        TermOfUseActivity terms = launch(TermOfUseActivity.class, nextStarted(about));
        assertEquals(terms.getString(R.string.lable_name_user_protocol), ((TextView) terms.findViewById(R.id.fre_area)).getText().toString());
        assertEquals("http://www.terms-host.example/accessterm.html", shadowOf((WebView) terms.findViewById(R.id.webview_term)).getLastLoadedUrl());
        // The finish button closes the terms screen.
        terms.findViewById(R.id.btn_finish).performClick();
        assertTrue(terms.isFinishing());
        about.findViewById(R.id.tv_pravicy).performClick();
        TermOfUseActivity privacy = launch(TermOfUseActivity.class, nextStarted(about));
        // The privacy row opens the same activity, which then labels its finish button with the
        // close-privacy text and loads the privacy page.
        assertEquals(privacy.getString(R.string.toast_close_privacy), ((TextView) privacy.findViewById(R.id.btn_finish)).getText().toString());
        assertEquals("http://www.terms-host.example/privacy.html", shadowOf((WebView) privacy.findViewById(R.id.webview_term)).getLastLoadedUrl());

        closeAccount(about, phone);
    }

    private static PolicyActivity policy(Integer type) {
        Intent intent = new Intent(MyApplication.myApplication, PolicyActivity.class);
        // A null type leaves the extra out altogether, which the no-type test relies on.
        if (type != null) intent.putExtra(PolicyActivity.TAG_POLICY_TYPE, type);
        return launch(PolicyActivity.class, intent);
    }

    @Test
    public void policyRendersMarkdownCachesItAndAppInfoShowsHowToUse() {
        PolicyActivity recharge = policy(PolicyActivity.TAG_RECHARGE);
        TextView content = recharge.findViewById(R.id.tv_content);
        assertEquals(recharge.getString(R.string.lable_name_recharge_protocol2), ((TextView) recharge.findViewById(R.id.fre_area)).getText().toString());
        // The markdown reply is rendered: the heading shows as plain text with no hash marks.
        waitUntil(() -> content.getText().toString().startsWith("Terms of Use"));
        assertTrue(!content.getText().toString().contains("#") && content.getText().toString().contains("Borrowing"));
        // The raw markdown, hash marks included, is kept in preferences under TAG_POLICY followed
        // by 3.
        assertTrue(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_POLICY + 3).startsWith("# Terms of Use"));

        // With the server's protocols cleared the reply is empty, yet the user terms screen still
        // shows the earlier text at once and then toasts the parse error.
        server.state.protocols.clear();
        PolicyActivity again = policy(PolicyActivity.TAG_USER);
        assertTrue(((TextView) again.findViewById(R.id.tv_content)).getText().toString().startsWith("Terms of Use"));
        waitUntil(() -> again.getString(R.string.toast_data_parse).equals(ShadowToast.getTextOfLatestToast()));
        // Nothing cached and an empty reply: the loading dialog still closes.
        ShadowToast.reset();
        // The privacy type has nothing stored and gets an empty reply; the toast still appears and
        // the loading dialog is closed.
        PolicyActivity uncached = policy(PolicyActivity.TAG_PRAVICY);
        waitUntil(() -> uncached.getString(R.string.toast_data_parse).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AppInfoActivity info = launch(AppInfoActivity.class, null);
        assertEquals("How to use", ((TextView) info.findViewById(R.id.fre_area)).getText().toString());
        // The how-to-use text is the first child of the first child of the content frame.
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(info.getString(R.string.app_info_how_to_use), text.getText().toString());
    }

    /** While consent is asked, only Back refuses (and ends the app); other keys do nothing. */
    @Test
    public void policyToConfirmRefusesOnBackOnly() {
        // TAG_NEED_COMFIRM set to true puts the screen in the asking-for-consent mode.
        PolicyActivity confirm = launch(PolicyActivity.class, new Intent(MyApplication.myApplication, PolicyActivity.class)
                .putExtra(PolicyActivity.TAG_POLICY_TYPE, PolicyActivity.TAG_USER).putExtra(PolicyActivity.TAG_NEED_COMFIRM, true));
        // PolicyActivity catches what System.exit throws here, so expectExit cannot see it.
        withoutExit(() -> {
            // Volume down is ignored, so the screen keeps running.
            confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            assertFalse(confirm.isFinishing());
            // Back refuses consent and finishes the screen.
            confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(confirm.isFinishing());
        });
    }

    @Test
    public void policyWithoutTypeSaysTheDataCannotBeRead() {
        PolicyActivity none = policy(null);
        // Without a type the screen toasts the parse failure and leaves the content empty.
        assertTrue(ShadowToast.showedToast(none.getString(R.string.toast_parse_data_fail)));
        assertEquals("", ((TextView) none.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void cameraScanOpensWithoutVisionAndResultCopiesItsText() {
        CameraScanActivity scan = launch(CameraScanActivity.class, null);
        // Tapping scan does not finish the screen even though no text recognition is available.
        scan.findViewById(R.id.scanbtn).performClick();
        assertTrue(!scan.isFinishing());

        ResultActivity result = launch(ResultActivity.class, new Intent(MyApplication.myApplication, ResultActivity.class)
                .putExtra("ResultActivity", "4111 1111 1111 1111\n12/25"));
        assertEquals("4111 1111 1111 1111\n12/25", ((TextView) result.findViewById(R.id.textview1)).getText().toString());
        // Copy puts the exact shown text, line break included, into the first item of the primary
        // clip and toasts a confirmation.
        result.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("4111 1111 1111 1111\n12/25", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text Copied", ShadowToast.getTextOfLatestToast());
        // The back icon finishes the result screen.
        result.findViewById(R.id.ic_back).performClick();
        assertTrue(result.isFinishing());
    }
}
