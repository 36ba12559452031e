/*
 * Robolectric tests check the language chooser: it lists four languages, ticks the saved one, and
 * saving restarts the main screen in the picked language. The choose helper opens the chooser from
 * a main screen, lays out its list, asserts which single row is ticked, picks a row, saves, and
 * launches the main screen the chooser starts. The test walks the choices 0, 1, 2 and back to 0,
 * so each step checks that the previous pick was stored and ticked, and that labels follow it.
 */
package com.app.batterymon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.batterymon.activity.ChooseLanguageActivity;
import com.app.batterymon.activity.MainActivity;
import com.app.batterymon.util.LanguageConfig;

import org.junit.Test;

/** J29: the language list, the saved choice ticked, and the main screen restarted in that language. */
public class LanguageTest extends AppTestBase {

    private static String text(android.app.Activity screen, int id) {
        // The view is assumed to be a TextView; any other type throws ClassCastException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the list from the main screen, checks the ticked row, picks a row and saves: the new main screen. */
    private static MainActivity choose(MainActivity main, int ticked, int pick) {
        main.findViewById(R.id.btnLanguage).performClick();
        ChooseLanguageActivity choose = launch(ChooseLanguageActivity.class, nextStarted(main));
        RecyclerView list = choose.findViewById(R.id.recyclerView);
        // The list must be measured and laid out before its rows have view holders to inspect.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(4, list.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Only the ticked row shows its selected image; each other row hides it with GONE.
            assertEquals(i == ticked ? View.VISIBLE : View.GONE, row.findViewById(R.id.selectedImage).getVisibility());
        }
        list.findViewHolderForAdapterPosition(pick).itemView.performClick();
        // The save button lives in the action bar's custom view, not in the content layout.
        choose.getSupportActionBar().getCustomView().findViewById(R.id.btnSave).performClick();
        // Saving finishes both the old main screen and the chooser, so the old screen cannot be
        // reused.
        assertTrue(main.isFinishing() && choose.isFinishing());
        return launch(MainActivity.class, nextStarted(choose));
    }

    @Test
    public void savedLanguageIsTickedAndTheMainScreenRestartsInIt() {
        MainActivity main = launch(MainActivity.class, null);
        assertEquals("Shops", text(main, R.id.list));

        // Row 1 stores ko and the next main screen shows Korean labels.
        main = choose(main, 0, 1);
        assertEquals("ko", LanguageConfig.getUserLanguage(main));
        assertEquals("매장 목록", text(main, R.id.list));
        assertEquals("스캔하여 대여", text(main, R.id.sacn_code));

        main = choose(main, 1, 2);
        assertEquals("zh", LanguageConfig.getUserLanguage(main));
        assertEquals("门店列表", text(main, R.id.list));

        main = choose(main, 2, 0);
        // Row 0 stores the empty string, and the labels fall back to English.
        assertEquals("", LanguageConfig.getUserLanguage(main));
        assertEquals("Shops", text(main, R.id.list));
    }
}
