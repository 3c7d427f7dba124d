/*
 * Splash screen that picks the next screen and, for users who have not purchased, tries to show an
 * interstitial ad first. onCreate checks storage permission and notification-listener access: with
 * both granted it goes to MainWaliActivity, otherwise to StartupScreenActivity. loadAdAndNavigate
 * starts the ad and a 5-second timeout. The ad listener's close, failure and load callbacks and
 * the timeout all lead to navigateAfterDelay, whose navigated flag lets only the first of them
 * start a screen. The pause flag keeps ads from showing while the screen is hidden.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.SplashNStartupActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.teltezo.deleted.pro.recover.deleted.messages.LClasses.StoragePaths;
import com.teltezo.deleted.pro.recover.deleted.messages.MainActivity.MainWaliActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.fragments.StoragePermissionFragment;
import com.teltezo.deleted.pro.recover.deleted.messages.fragments.NotificationPermissionFragment;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class SplashActivity extends Activity {

    InterstitialAd interstitialAd;
    boolean adLoaded = false;
    boolean openMainActivity;
    NotificationPermissionFragment permissionHelper;
    StoragePermissionFragment appChecker;
    boolean activityPaused = false;
    private boolean navigated = false;

    /**
     * Creates each visible and hidden folder under StoragePaths that is missing, ignoring the
     * result of mkdirs. In this class it runs just before MainWaliActivity is opened.
     */
    public static void createAppDirectories() {
        // Create app directories if they don't exist
        if (!StoragePaths.storageRoot.exists()) StoragePaths.storageRoot.mkdirs();
        if (!StoragePaths.imagesDir.exists()) StoragePaths.imagesDir.mkdirs();
        if (!StoragePaths.videosDir.exists()) StoragePaths.videosDir.mkdirs();
        if (!StoragePaths.documentsDir.exists()) StoragePaths.documentsDir.mkdirs();
        if (!StoragePaths.audioDir.exists()) StoragePaths.audioDir.mkdirs();
        if (!StoragePaths.voiceNotesDir.exists()) StoragePaths.voiceNotesDir.mkdirs();
        if (!StoragePaths.statusDir.exists()) StoragePaths.statusDir.mkdirs();
        if (!StoragePaths.cacheDir.exists()) StoragePaths.cacheDir.mkdirs();

        if (!StoragePaths.hiddenImagesDir.exists()) StoragePaths.hiddenImagesDir.mkdirs();
        if (!StoragePaths.hiddenVideosDir.exists()) StoragePaths.hiddenVideosDir.mkdirs();
        if (!StoragePaths.hiddenDocumentsDir.exists()) StoragePaths.hiddenDocumentsDir.mkdirs();
        if (!StoragePaths.hiddenAudioDir.exists()) StoragePaths.hiddenAudioDir.mkdirs();
        if (!StoragePaths.hiddenVoiceNotesDir.exists()) StoragePaths.hiddenVoiceNotesDir.mkdirs();
        if (!StoragePaths.hiddenStatusDir.exists()) StoragePaths.hiddenStatusDir.mkdirs();
    }

    /**
     * Returns an empty string when nothing was saved, which counts as not purchased.
     */
    private String getPurchaseStatus() {
        SharedPreferences preferences = getSharedPreferences("check_Purchased", MODE_PRIVATE);
        return preferences.getString("Value", "");
    }

    /**
     * Loads an ad only for users who have not purchased, when a network is available and the
     * screen is visible. After 5 seconds it navigates on its own, unless an ad has been loaded and
     * shown by then.
     */
    private void loadAdAndNavigate(final boolean openMainActivity) {
        boolean isPurchased = getPurchaseStatus().equals("Purchased");
        boolean isNetworkAvailable = isNetworkAvailable(this);
        if (!isPurchased && isNetworkAvailable && !activityPaused) {
            loadInterstitial(openMainActivity);
        }
        // The timeout fires whether or not an ad was requested, so purchased or offline users
        // still move on after 5 seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!adLoaded) navigateAfterDelay(openMainActivity);
            }
        }, 5000);
    }

    /**
     * Starts the next screen after a short delay. Called from the ad listener
     * and from the timeout; the navigated flag makes sure it happens only once.
     */
    private void navigateAfterDelay(final boolean openMainActivity) {
        // Waits 100 ms, then opens the chosen screen and finishes the splash so Back does not
        // return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!navigated) {
                    navigated = true;
                    if (openMainActivity) {
                        createAppDirectories();
                        startActivity(new Intent(getApplicationContext(), MainWaliActivity.class));
                    } else {
                        startActivity(new Intent(getApplicationContext(), StartupScreenActivity.class));
                    }
                    finish();
                }
            }
        }, 100);
    }

    /**
     * Needs the InterstitialAd that onCreate builds only for users who have not purchased;
     * loadAdAndNavigate checks the same condition before calling here. An ad already loaded by
     * onCreate's request is shown at once; otherwise a new request is made. The listener is set
     * after either branch, so a later load, failure or close leads on to navigation.
     */
    public void loadInterstitial(final boolean openMainActivity) {
        if (interstitialAd.isLoaded() && !activityPaused) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        interstitialAd.setAdListener(new InterstitialAdListener(openMainActivity));
    }

    /**
     * Returns true only when the active network is connected or connecting and either Wi-Fi or
     * mobile is. Any other network type gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()) || (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting());
        }
        return false;
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Both fragments are created only to call their permission checks; neither is attached to
        // the screen.
        permissionHelper = new NotificationPermissionFragment();
        appChecker = new StoragePermissionFragment();

        boolean isPurchased = getPurchaseStatus().equals("Purchased");
        if (!isPurchased) {
            MobileAds.initialize(this, getString(R.string.appid));
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstial_adds_keys));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        boolean isStorageAllowed = appChecker.hasStoragePermission(this);
        // The main screen is chosen only when storage permission and notification-listener access
        // are both granted; otherwise onboarding opens.
        boolean openMainActivity = isStorageAllowed && permissionHelper.isNotificationListenerEnabled(this);
        loadAdAndNavigate(openMainActivity);
    }

    @Override
    protected void onPause() {
        // While paused, ads are neither shown on load nor requested by loadAdAndNavigate.
        activityPaused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        activityPaused = false;
        super.onResume();
    }

    /**
     * The constructor writes the outer openMainActivity field, so every callback navigates with
     * the value passed to loadInterstitial.
     */
    class InterstitialAdListener extends AdListener {

        InterstitialAdListener(boolean isPermissionAllowed) {
            openMainActivity = isPermissionAllowed;
        }

        @Override
        public void onAdClosed() {
            // Closing the ad and failing to load it both go on to navigation.
            navigateAfterDelay(openMainActivity);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            navigateAfterDelay(openMainActivity);
        }

        @Override
        public void onAdLoaded() {
            // Setting adLoaded stops the 5-second timeout from navigating while the ad is being
            // shown. An ad that loads while the screen is paused is not shown, so the timeout
            // still navigates.
            if (!activityPaused) {
                adLoaded = true;
                interstitialAd.show();
            }
        }
    }

}
