/*
 * Shows a startup screen whose next button asks the system to exempt the app from battery
 * optimizations before moving the shared startup pager to page 1. On Android 6.0 (API 23) and
 * later, an app that is not yet exempt gets the system request dialog, and the batteryRequested
 * flag makes onResume run the same check once the user returns. If the app is already exempt, the
 * device is older, or the click handler throws, the pager advances instead. The pager is a static
 * field of StartupScreenActivity, so this fragment only works inside that activity.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.teltezo.deleted.pro.recover.deleted.messages.SplashNStartupActivity.StartupScreenActivity;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class BatteryPermissionFragment extends Fragment {

    private Button nextButton;
    /**
     * Set only after the system dialog is launched, and cleared in onResume after one re-check.
     */
    private boolean batteryRequested = false;

    private void setupView(View rootView) {

        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    // When the system dialog opens, the pager does not move here; onResume
                    // advances it once the exemption shows as granted.
                    requestBatteryExemption();
                } catch (Exception e) {
                    // Any failure, such as a null activity or no activity able to handle the
                    // settings intent, still moves the user on to page 1.
                    StartupScreenActivity.viewPager.setCurrentItem(1);
                    e.printStackTrace();
                }

            }
        });
    }

    @SuppressLint("BatteryLife")
    private void requestBatteryExemption() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = getActivity().getPackageName();
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            // Without a PowerManager the method returns without advancing the pager, so the user
            // stays on this page.
            if (pm == null) return;

            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
                // The flag lets onResume() check the result again once the user comes back from the
                // system dialog.
                batteryRequested = true;
            } else {
                StartupScreenActivity.viewPager.setCurrentItem(1);
            }
        } else {

            StartupScreenActivity.viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Re-running the request advances the pager if the user granted the exemption. If not, it
        // opens the dialog again and sets the flag, but the line below clears it, so that second
        // return is not checked again.
        if (batteryRequested) {
            try {
                requestBatteryExemption();
            } catch (Exception e) {
                e.printStackTrace();
            }
            batteryRequested = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_screen1, container, false);
        setupView(rootView);
        return rootView;
    }
}
