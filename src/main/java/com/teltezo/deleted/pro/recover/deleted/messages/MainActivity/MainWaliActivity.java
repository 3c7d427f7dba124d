/*
 * Hosts a seven-page ViewPager with a TabLayout, opening on the chats page, and offers a menu for
 * settings and for returning to the startup screen. The pager is kept in a static field,
 * reassigned on every creation, so other screens can change its page. The adapter fixes which
 * fragment sits at which index. An update check runs on every creation.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.MainActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.teltezo.deleted.pro.recover.deleted.messages.SettingActivity.SettingActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.SplashNStartupActivity.StartupScreenActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.fragments.AudioFragment;
import com.teltezo.deleted.pro.recover.deleted.messages.fragments.ChatFragment;
import com.teltezo.deleted.pro.recover.deleted.messages.fragments.DocumentFragment;
import com.teltezo.deleted.pro.recover.deleted.messages.fragments.RecoveredImagesFragment;
import com.teltezo.deleted.pro.recover.deleted.messages.fragments.StatusFragment;
import com.teltezo.deleted.pro.recover.deleted.messages.fragments.VideoFragment;
import com.teltezo.deleted.pro.recover.deleted.messages.fragments.VoiceFragment;
import com.teltezo.deleted.pro.recover.deleted.messages.j.UpdateChecker;

import whatsdeleted.pro.recover.view.deleted.messages.R;

/**
 * Main screen: tabs over the recovered media and the chats. The pager is static so the chat screen
 * can switch its page.
 */
public class MainWaliActivity extends AppCompatActivity {

    /**
     * A static View keeps its activity reachable, and the lint warning for that is silenced here.
     * The field always points at the most recently created instance's pager.
     */
    @SuppressLint("StaticFieldLeak")
    public static ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_wali);

        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // The media pages reload their lists when shown, which needs their views: all pages are
        // created together, and the screen opens on the chats page, which waits for its view.
        viewPager.setOffscreenPageLimit(6);
        // Index 2 is ChatFragment in MainPagerAdapter.getItem.
        viewPager.setCurrentItem(2);
        TabLayout tabLayout = findViewById(R.id.tbl_pages);
        // setupWithViewPager takes each tab's text from getPageTitle, so the tabs follow the
        // titles array.
        tabLayout.setupWithViewPager(viewPager);

        // Runs on every onCreate, including recreation after a rotation.
        new UpdateChecker(this).checkForUpdate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated menu be shown.
        getMenuInflater().inflate(R.menu.menuforactivity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_setting) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        } else if (id == R.id.action_configure) {
            Intent intent = new Intent(this, StartupScreenActivity.class);
            intent.putExtra("From_Main_Activity", 1000);
            // The activity finishes before the startup screen opens, so that screen takes this
            // one's place and Back from it does not land here.
            finish();
            startActivity(intent);
            return true;
        }
        // Any other item, such as the home button, gets the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The page order is the one the chat screen's media taps rely on.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * getCount reads this array's length, so the titles and getItem's cases must stay in step.
         * A title added without a matching case would show a DocumentFragment through the default
         * branch.
         */
        private final String[] titles = {"Images", "Videos", "Chats", "Status", "Voice Notes", "Audio", "Documents"};

        MainPagerAdapter(FragmentManager fragmentManager) {
            // The one-argument FragmentPagerAdapter constructor keeps the older behaviour, in
            // which off-screen fragments are resumed and visibility is signalled through
            // setUserVisibleHint.
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 6, and any position above it, falls to the default branch.
            switch (position) {
                case 0:
                    return new RecoveredImagesFragment();
                case 1:
                    return new VideoFragment();
                case 2:
                    return new ChatFragment();
                case 3:
                    return new StatusFragment();
                case 4:
                    return new VoiceFragment();
                case 5:
                    return new AudioFragment();
                default:
                    return new DocumentFragment();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager only asks for positions 0 to 6, the range set by getCount, so the array
            // index stays in bounds.
            return titles[position];
        }
    }
}
