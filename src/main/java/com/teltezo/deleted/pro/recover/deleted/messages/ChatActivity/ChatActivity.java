/*
 * Shows a two-page tabbed screen in which a ViewPager, fed by the inner ChatPagerAdapter, is
 * linked to a TabLayout so that tapping a tab and swiping a page stay in step. Pressing back on
 * the second page returns to the first page, and only on the first page does it leave the
 * activity. The options menu opens settings, or finishes this screen and reopens the startup
 * screen with an extra attached.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.ChatActivity;

import android.content.Intent;
import android.os.Build;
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
import com.teltezo.deleted.pro.recover.deleted.messages.fragments.ChatListFragment;
import com.teltezo.deleted.pro.recover.deleted.messages.fragments.WhatsAppFragment;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class ChatActivity extends AppCompatActivity {
    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    public void onBackPressed() {
        // Back from any page other than index 0 moves to page 0 instead of closing, so with two
        // pages, back from the second tab lands on the first tab.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);

        } else super.onBackPressed();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setupTabs();

    }

    private void setupTabs() {
        // The support action bar is used directly, so this depends on the activity theme providing
        // one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.svg_back_icon);
        getSupportActionBar().setElevation(0.0f);


        viewPager = findViewById(R.id.vp_pages);
        tabLayout = findViewById(R.id.tbl_pages);


        ChatPagerAdapter chatPagerAdapter = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            chatPagerAdapter = new ChatPagerAdapter(getSupportFragmentManager());
        }

        // Set up the ViewPager with the sections adapter.
        viewPager.setOffscreenPageLimit(1);

        viewPager.setAdapter(chatPagerAdapter);
        // setupWithViewPager builds one tab per adapter position and takes each tab label from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Each override calls the ViewPagerOnTabSelectedListener super method, and that super
        // method is what moves the pager when a tab is tapped.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {


            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menuforactivity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        Intent intent = null;
        // Only the settings and configure items set an intent. The home item calls onBackPressed
        // and then falls through to the superclass with the intent still null.
        int id = item.getItemId();

        if (id == R.id.action_setting) {
            intent = new Intent(this, SettingActivity.class);


        } else if (id == R.id.action_configure) {
            intent = new Intent(this, StartupScreenActivity.class);
            // The startup screen receives the integer 1000 under this key. Calling finish removes
            // this activity before the new one starts.
            intent.putExtra("From_Main_Activity", 1000);
            finish();
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        if (intent != null) {
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Serves the two pages. getCount limits positions to 0 and 1. FragmentPagerAdapter calls
     * getItem only when a fragment for a position does not already exist, so each call builds a
     * new instance.
     */
    class ChatPagerAdapter extends FragmentPagerAdapter {
        ChatPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment frag = null;
            switch (i) {
                case 0:
                    frag = new WhatsAppFragment();
                    break;
                case 1:
                    frag = new ChatListFragment();
                    break;
            }

            return frag;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // Supplies the tab labels. Any position other than 0 or 1 gives a null title.
            String title = null;
            switch (i) {
                case 0:
                    title = "WhatsApp";
                    break;
                case 1:
                    title = "Others";

                    break;


            }
            return title;
        }


    }


}
