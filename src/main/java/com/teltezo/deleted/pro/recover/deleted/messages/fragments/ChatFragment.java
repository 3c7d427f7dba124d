/*
 * Hosts a two-page swipe view with a fixed tab strip above it, built by setupView when
 * onCreateView inflates the layout. A nested adapter creates a new child fragment for each page
 * position and supplies the tab titles. setupWithViewPager and the tab selection listener keep
 * tabs and pages in step in both directions. The pager is kept in a static field.
 * setUserVisibleHint uses it to return to the first page when the fragment is shown, and when it
 * is hidden it ends whichever of the two child fragments' static action modes is open.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.fragments;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class ChatFragment extends Fragment {

    /**
     * Static, so every instance shares it and each call to setupView replaces it with the pager of
     * the newest view.
     */
    public static ViewPager viewPager;
    private TabLayout tabLayout;

    private void setupView(View view){
        viewPager = view.findViewById(R.id.vp_pages);
        tabLayout = view.findViewById(R.id.tbl_pages);
        PagesAdapter pagesAdapter = null;
        // Below KitKat the adapter stays null, so the pager is given no pages and the tab strip
        // gets no tabs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            pagesAdapter = new PagesAdapter(getChildFragmentManager());
        }
        // With only two pages, a limit of one keeps the neighbouring page attached, so switching
        // tabs does not tear down the other child's view.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagesAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Builds one tab per adapter page and takes each tab's text from getPageTitle, so the
        // titles must match the page order in getItem.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        LinearLayout linearLayout;
        // The first child of a TabLayout is its internal strip of tab views, and the cast relies
        // on it being a LinearLayout. The dividers set on it draw a 3 by 1 white line between
        // neighbouring tabs, with 10 px of padding at each end.
        linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setSize(3, 1);
        linearLayout.setDividerPadding(10);
        linearLayout.setDividerDrawable(drawable);
        // Each override calls super, so tapping a tab still moves the pager to that page through
        // the base listener.
        tabLayout.addOnTabSelectedListener((new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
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
        }));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_text, container, false);
        setupView(view);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // The check skips the reset until the view exists, because the static pager is only
            // assigned in setupView.
            if (getView() != null) {
                viewPager.setCurrentItem(0);
            }
        }else {
            // fragment no longer visible

            ActionMode actionMode = null;
            // At most one mode is finished: the first page's mode has priority, and the second
            // page's mode is checked only when the first is null.
            if (WhatsAppFragment.actionMode != null) {
                actionMode = WhatsAppFragment.actionMode;
            } else if (ChatListFragment.actionMode != null) {
                actionMode = ChatListFragment.actionMode;
            } else {
                actionMode = null;
            }

            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    class PagesAdapter extends FragmentPagerAdapter {

        PagesAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Each call returns a new instance. Positions other than 0 and 1 return null, but
            // getCount of 2 keeps the pager from asking for them.
            switch (position){
                case 0:
                    fragment = new WhatsAppFragment();
                    break;
                case 1:
                    fragment = new ChatListFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages: WhatsApp chats and the other apps' chats.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The positions match getItem: 0 is the first-page fragment and 1 is the list
            // fragment. Any other position gives no title.
            switch (position){
                case 0:
                    return "WhatsApp";
                case 1:
                    return "Others";
            }
            return null;

        }
    }

}
