/*
 * Onboarding screen that pages through three permission fragments in order: battery, storage and
 * notification access. The splash opens it when a permission is missing. A non-zero
 * From_Main_Activity extra makes Back reopen MainWaliActivity with a fade instead of closing
 * normally.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.SplashNStartupActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.teltezo.deleted.pro.recover.deleted.messages.MainActivity.MainWaliActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.fragments.StoragePermissionFragment;
import com.teltezo.deleted.pro.recover.deleted.messages.fragments.BatteryPermissionFragment;
import com.teltezo.deleted.pro.recover.deleted.messages.fragments.NotificationPermissionFragment;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class StartupScreenActivity extends AppCompatActivity {

    /**
     * Stays 0 unless the launching intent carries a From_Main_Activity value.
     */
    int fromMainActivity = 0;
    @SuppressLint("StaticFieldLeak")
    public static ViewPager viewPager;

    /**
     * From Lollipop on, leaves fullscreen mode and paints the status bar with colorPrimary; older
     * versions are left unchanged.
     */
    public void applyTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public void onBackPressed() {
        if (fromMainActivity != 0) {
            final Intent intent = new Intent(StartupScreenActivity.this, MainWaliActivity.class);
            // Finishing first takes this screen off the stack, so Back from MainWaliActivity does
            // not return here.
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        try {
            applyTransparentStatusBar();
        } catch (Exception ignored) {
        }

        setContentView(R.layout.activity_startup_screen);
        Bundle data = getIntent().getExtras();


        if (data != null) {
            // getInt gives 0 when the key is absent, which keeps the default Back behaviour.
            fromMainActivity = data.getInt("From_Main_Activity");
        }

        SharedPreferences startupPrefs = getSharedPreferences("Check_Info_Startup", Context.MODE_PRIVATE);
        try {
            int count = startupPrefs.getInt("Count", 0);
        } catch (Exception ignored) {
        }

        StartupScreenActivity.OnboardingPagerAdapter mOnboardingAdapter;

        viewPager = findViewById(R.id.vp_pages);

        // Below KitKat the adapter is null, so the pager shows no pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mOnboardingAdapter = new StartupScreenActivity.OnboardingPagerAdapter(getSupportFragmentManager());
        } else {
            mOnboardingAdapter = null;
        }
        viewPager.setAdapter(mOnboardingAdapter);
        // A limit of 2 keeps all three pages alive from any position, so each fragment keeps its
        // state while swiping.
        viewPager.setOffscreenPageLimit(2);

        viewPager.clearOnPageChangeListeners();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Supplies the three onboarding fragments; none of the pages has a title.
     */
    class OnboardingPagerAdapter extends FragmentPagerAdapter {


        OnboardingPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Fragment getItem(int position) {

            // The page order is fixed. Positions outside 0 to 2 would return null, but with a
            // count of 3 the pager only asks for 0, 1 and 2.
            switch (position) {
                case 0:
                    return new BatteryPermissionFragment();
                case 1:
                    return new StoragePermissionFragment();

                case 2:
                    return new NotificationPermissionFragment();

            }
            return null;

        }

    }

}
