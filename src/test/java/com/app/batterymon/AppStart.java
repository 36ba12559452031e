/*
 * Launches the launcher activity under Robolectric, waits for the activity it starts next, builds
 * that one from the same intent, and prints each screen's visible texts to standard output. The
 * server and the preferences reset come from AppTestBase.
 */
package com.app.batterymon;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.batterymon.activity.LauncherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start: launches LauncherActivity against the stand-in server and prints the screen it shows. */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        print(launcher);
        // nextStarted polls the main looper until the launcher has started something. The class
        // name in the intent's component then picks which activity class to build.
        Intent next = nextStarted(launcher);
        print(launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Returning on a hidden view also skips its whole subtree, and TextViews with empty text
        // print nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
