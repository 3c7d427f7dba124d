/*
 * Onboarding step that requires notification listener access before the app list screen opens. The
 * Next button reads the secure setting. If access is on, it creates the storage folders, finishes
 * the host activity and starts the list. Otherwise it shows a dialog that cannot be cancelled,
 * whose only button opens the system listener settings. Opening the settings sets a flag. From
 * then on, onResume checks access again each time the user returns, and either moves on or shows
 * the dialog again.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.teltezo.deleted.pro.recover.deleted.messages.AppActivities.AppListActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.LClasses.StoragePaths;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class NotificationPermissionFragment extends Fragment {

    private Button btnNext;

    /**
     * The setting holds all enabled listener components as one string, and the test is a substring
     * match on the package name. A null value, meaning nothing is stored, counts as not enabled.
     */
    public boolean isNotificationListenerEnabled(Context context) {
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        return flat != null && flat.contains(pkgName);
    }

    /**
     * Creates each StoragePaths folder that does not exist yet, together with any missing parents.
     * The mkdirs results are not checked, so a folder that fails to be created is simply left
     * absent.
     */
    public static void createStorageDirs() {
        if (!StoragePaths.storageRoot.exists()) {
            StoragePaths.storageRoot.mkdirs();
        }
        if (!StoragePaths.imagesDir.exists()) {
            StoragePaths.imagesDir.mkdirs();
        }
        if (!StoragePaths.videosDir.exists()) {
            StoragePaths.videosDir.mkdirs();
        }
        if (!StoragePaths.documentsDir.exists()) {
            StoragePaths.documentsDir.mkdirs();
        }
        if (!StoragePaths.audioDir.exists()) {
            StoragePaths.audioDir.mkdirs();
        }
        if (!StoragePaths.voiceNotesDir.exists()) {
            StoragePaths.voiceNotesDir.mkdirs();
        }
        if (!StoragePaths.statusDir.exists()) {
            StoragePaths.statusDir.mkdirs();
        }
        if (!StoragePaths.cacheDir.exists()) {
            StoragePaths.cacheDir.mkdirs();
        }
        if (!StoragePaths.hiddenImagesDir.exists()) {
            StoragePaths.hiddenImagesDir.mkdirs();
        }
        if (!StoragePaths.hiddenVideosDir.exists()) {
            StoragePaths.hiddenVideosDir.mkdirs();
        }
        if (!StoragePaths.hiddenDocumentsDir.exists()) {
            StoragePaths.hiddenDocumentsDir.mkdirs();
        }
        if (!StoragePaths.hiddenAudioDir.exists()) {
            StoragePaths.hiddenAudioDir.mkdirs();
        }
        if (!StoragePaths.hiddenVoiceNotesDir.exists()) {
            StoragePaths.hiddenVoiceNotesDir.mkdirs();
        }
        if (!StoragePaths.hiddenStatusDir.exists()) {
            StoragePaths.hiddenStatusDir.mkdirs();
        }
    }

    /**
     * Set when the settings screen is opened and not cleared anywhere here, so every later resume
     * repeats the access check.
     */
    private boolean awaitingSettings = false;

    private void showNotificationDialog(Context context) {

        AlertDialog.Builder builder;
        // From Lollipop on the dialog uses the Material light alert theme, and older versions use
        // the default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context,
                    android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        AlertDialog notificationDialog = builder.setTitle(Html.fromHtml("<font color='#075E54'>Notification Listener Service</font>"))
                .setMessage("WhatsDeleted Pro need Notification Service access for recover your deleted Text Messages. Enable it now?")
                .setPositiveButton("Goto Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openNotificationSettings(context);
                    }
                })
                .create();
        // show() is called before the buttons are looked up, because getButton only returns them
        // after the dialog is created. No negative button is set, so the BUTTON_NEGATIVE lookup
        // below relies on getButton returning a button for it.
        notificationDialog.show();
        // Back presses and outside touches are both blocked, so the settings button is the only
        // way to close the dialog.
        notificationDialog.setCancelable(false);
        notificationDialog.setCanceledOnTouchOutside(false);
        Button negative = notificationDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        Button positive = notificationDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setTextColor(context.getResources().getColor(R.color.colorPrimary));

    }

    private void openNotificationSettings(Context context) {
        // navigate to notification settings
        awaitingSettings = true;
        // The settings screen opens only while access is still missing, but the flag above is set
        // in both cases.
        String notiSettings = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (notiSettings == null || !notiSettings.contains(context.getPackageName())) {
            try {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                context.startActivity(intent);
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openAppList() {
        createStorageDirs();
        // The storage folders are created first so the list screen finds them. The extra tells the
        // list screen it was opened from this flow.
        Intent intent = new Intent(getContext(), AppListActivity.class);
        intent.putExtra("From_Main_Activity", 1000);
        // Finishing the host before starting the list means pressing back from the list does not
        // return to this onboarding step.
        getActivity().finish();
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume and on any resume before the settings screen was opened, so
        // a plain open of the fragment shows no dialog.
        if (awaitingSettings) {
            if (isNotificationListenerEnabled(getContext())) {
                openAppList();
            } else {
                showNotificationDialog(getContext());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_screen3, container, false);
        setupView(view);

        return view;
    }

    private void setupView(View view) {
        btnNext = view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inner test repeats the outer one, so the dialog appears whenever access is
                // missing.
                if (isNotificationListenerEnabled(getContext())) {
                    openAppList();
                } else {
                    if (!isNotificationListenerEnabled(getContext())) {
                        showNotificationDialog(getActivity());
                    }
                }
            }
        });
    }
}
