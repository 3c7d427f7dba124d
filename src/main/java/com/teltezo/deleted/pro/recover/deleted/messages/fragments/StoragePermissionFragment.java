/*
 * Onboarding step that asks for external storage read and write permission before moving on. The
 * Next button checks only the write permission. If it is granted, the button creates the storage
 * folders and moves the startup screen's static pager to index 2. Otherwise it requests both
 * permissions under request code 0. The result handler moves on when the first result is a grant,
 * asks again after a plain denial, and shows a toast pointing to Settings when the system will not
 * show the prompt again.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.teltezo.deleted.pro.recover.deleted.messages.LClasses.StoragePaths;
import com.teltezo.deleted.pro.recover.deleted.messages.SplashNStartupActivity.StartupScreenActivity;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class StoragePermissionFragment extends Fragment {

    private Button btnNext;

    private void requestStoragePermission(Context context) {

        // Only the write permission is checked, but both read and write are requested, so read is
        // never checked on its own here.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The request goes through the fragment, so its result comes back to this fragment's
            // onRequestPermissionsResult and not only to the activity.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0); //your request code
        }

    }

    private void setupView(View view) {
        btnNext = view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasStoragePermission(getContext())) {
                    goToNextScreen();
                } else {
                    // The inner test repeats the outer one, so the request is made whenever the
                    // write permission is missing.
                    if (!hasStoragePermission(getContext())) {
                        requestStoragePermission(getContext());
                    }
                }
            }
        });

    }

    /**
     * Creates each StoragePaths folder that does not exist yet, together with any missing parents.
     * The mkdirs results are not checked.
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

    private void goToNextScreen() {
        createStorageDirs();
        // Index 2 is the third page of the startup pager. This relies on the activity's static
        // pager having been assigned before the button is pressed.
        StartupScreenActivity.viewPager.setCurrentItem(2);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_screen2, container, false);
        setupView(view);

        return view;
    }

    /**
     * Only request code 0 is handled. Results for any other code, and an interrupted request,
     * which delivers no results, are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0 && grantResults.length > 0) {
            // Only the first result is read, and that is read storage because of the order of the
            // request array. So a read grant moves on even if write was denied.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goToNextScreen();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !shouldShowRequestPermissionRationale(permissions[0])) {
                    Toast.makeText(getContext(), "Go to Settings and Grant the permission to use" +
                                    " this feature.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    requestStoragePermission(getContext());
                }
            }
        }
    }

    public boolean hasStoragePermission(Context context) {
        // A null context, as when the fragment is detached, counts as not granted.
        if (context != null) {
            return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED);
        }
        return false;
    }
}
