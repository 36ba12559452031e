/*
 * Runs a five-page image tutorial in a `ViewPager`, then hands off to `TutorialActivity2`. Each
 * `TutorialFragment` reports through `onFragmentInteraction` with a `Uri` whose text is an
 * integer. Values below 5 move the pager, and 5 or more start `TutorialActivity2` for a result.
 * Only an OK result from that step finishes this activity with `RESULT_OK`. The back key is
 * ignored, so the user can leave only through this flow.
 */
package com.app.batterymon.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.batterymon.R;
import com.app.batterymon.fragment.TutorialFragment;

import java.util.ArrayList;

public class TutorialActivity extends AppCompatActivity implements TutorialFragment.OnFragmentInteractionListener{

    private static final String TAG_LOG = "TutorialActivity";


    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turorial);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        mViewPager = (ViewPager) findViewById(R.id.viewpager_tutorial);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        // The adapter is attached while still empty; the pages are added afterwards and announced
        // by `notifyDataSetChanged` below.
        mViewPager.setAdapter(adapter);

        // Pages sit at indexes 0 to 4 while their numbers run from 1 to 5, so a reported key k
        // shows the page numbered k+1; for example, key 2 moves to the third page.
        adapter.addItem(TutorialFragment.newInstance(R.drawable.tuorial1, 1));
        adapter.addItem(TutorialFragment.newInstance(R.drawable.tutorial_new2, 2));
        adapter.addItem(TutorialFragment.newInstance(R.drawable.tutorial2, 3));
        adapter.addItem(TutorialFragment.newInstance(R.drawable.tutorial3, 4));
        adapter.addItem(TutorialFragment.newInstance(R.drawable.tutorial4, 5));

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFragmentInteraction(Uri uri)
    {
        Log.d(TAG_LOG, "uri : " + uri.toString());

        // The `Uri` text must be a plain integer; anything else makes `parseInt` throw
        // `NumberFormatException`. Keys 0 to 4 are page indexes, and a negative key also takes the
        // first branch.
        int key = Integer.parseInt(uri.toString());
        if(key < 5)
            mViewPager.setCurrentItem(key);
        else
            startActivityForResult(new Intent(this, TutorialActivity2.class), LauncherActivity.REQUEST_TUTORIAL2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or other result leaves this activity open on its current page.
        if(requestCode == LauncherActivity.REQUEST_TUTORIAL2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * The empty body swallows the back key, so the tutorial cannot be dismissed with it.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Keeps pages in the order they were added, so a page's position equals its insertion index.
     */
    class FragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        FragmentAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addItem(Fragment fragment) {
            fragments.add(fragment);
        }
    }
}
