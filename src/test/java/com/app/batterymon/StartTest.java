/*
 * Walks the launch flow by hand. Each screen the launcher or tutorial starts is launched from its
 * captured intent, and its button is clicked. Its result code is then fed back with receiveResult,
 * since Robolectric does not run an activity for another's result on its own. The first test
 * follows a fresh start through consent, five tutorial pages and the closing tutorial screen to
 * MainActivity, then checks that a second launcher goes straight there. The other tests preset the
 * FirstRun preference or decline consent.
 */
package com.app.batterymon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.batterymon.activity.InformationActivity;
import com.app.batterymon.activity.LauncherActivity;
import com.app.batterymon.activity.MainActivity;
import com.app.batterymon.activity.TutorialActivity;
import com.app.batterymon.activity.TutorialActivity2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J1: consent, tutorial and main screen on the first start; straight to the main screen next time. */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartWalksConsentAndTutorialThenNextStartGoesToMain() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent consent = nextStarted(launcher);
        assertEquals(InformationActivity.class.getName(), consent.getComponent().getClassName());
        InformationActivity information = launch(InformationActivity.class, consent);
        information.findViewById(R.id.btn_agree).performClick();
        // Hands the result code left by the agree click on the consent screen back to the
        // launcher, which answers by starting the tutorial.
        shadowOf(launcher).receiveResult(consent, shadowOf(information).getResultCode(), null);

        Intent tutorial = nextStarted(launcher);
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        TutorialActivity pages = launch(TutorialActivity.class, tutorial);
        ViewPager pager = pages.findViewById(R.id.viewpager_tutorial);
        // Pages 1 to 5 map to pager items 0 to 4: on page 3, item 2 must be current and the
        // fragment whose "key" argument is 3 gets the next click.
        for (int page = 1; page <= 5; page++) {
            assertEquals(page - 1, pager.getCurrentItem());
            for (Fragment shown : pages.getSupportFragmentManager().getFragments()) {
                if (shown.getArguments().getInt("key") == page) {
                    shown.getView().findViewById(R.id.btn_tutorial_next).performClick();
                }
            }
            // Runs pending main-thread work so the page change from the click lands before the
            // next round asserts the current item.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent last = nextStarted(pages);
        assertEquals(TutorialActivity2.class.getName(), last.getComponent().getClassName());
        TutorialActivity2 end = launch(TutorialActivity2.class, last);
        end.findViewById(R.id.btn_start).performClick();
        // The end screen's result goes to the tutorial, which must then be finishing; the
        // tutorial's own result goes to the launcher, which starts MainActivity.
        shadowOf(pages).receiveResult(last, shadowOf(end).getResultCode(), null);
        assertTrue(pages.isFinishing());
        shadowOf(launcher).receiveResult(tutorial, shadowOf(pages).getResultCode(), null);
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // A new launcher in the same test sees the preferences the first run wrote, so it skips
        // consent and tutorial.
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    /** Consent asked again (e.g. after an update) with the tutorial already seen. */
    @Test
    public void agreeingWithTheTutorialSeenOpensMain() {
        // Marks the tutorial as seen before the launcher is built; commit writes synchronously, so
        // the value is stored before setup() runs, and mode 0 is MODE_PRIVATE.
        RuntimeEnvironment.getApplication().getSharedPreferences("FirstRun", 0).edit().putBoolean("firstRunCheck", true).commit();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent consent = nextStarted(launcher);
        InformationActivity information = launch(InformationActivity.class, consent);
        information.findViewById(R.id.btn_agree).performClick();
        shadowOf(launcher).receiveResult(consent, shadowOf(information).getResultCode(), null);
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningConsentEndsTheApp() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent consent = nextStarted(launcher);
        InformationActivity information = launch(InformationActivity.class, consent);
        information.findViewById(R.id.btn_disagree).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(information).getResultCode());
        // Handing the cancel code to the launcher ends the app, so the call runs inside
        // expectExit, and afterwards the launcher must be finishing.
        expectExit(() -> shadowOf(launcher).receiveResult(consent, Activity.RESULT_CANCELED, null));
        assertTrue(launcher.isFinishing());
    }
}
