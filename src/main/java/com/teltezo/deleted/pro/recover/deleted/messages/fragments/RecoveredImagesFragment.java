/*
 * Shows recovered images, merged from two storage directories, in a grid, opening a tapped image
 * in ImageViewerActivity and reloading the grid when the viewer reports back. Every third tap,
 * counted in SharedPreferences so the count outlives this fragment, opens no image at once.
 * Instead the tap is parked in pendingAdImage and pendingPosition, an interstitial is shown to
 * users without a purchase, and the image opens once the ad is closed. A long press starts a
 * multi-select ActionMode whose delete, select-all and share actions work on adapter positions
 * mapped back to the files list. The context field is set in onCreateView before setupView, and
 * the preference helpers depend on it.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.teltezo.deleted.pro.recover.deleted.messages.ImageActivity.ImageViewerActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.LClasses.StoragePaths;
import com.teltezo.deleted.pro.recover.deleted.messages.adapter.FileGridAdapter;
import com.teltezo.deleted.pro.recover.deleted.messages.callbacks.ResultCallback;
import com.teltezo.deleted.pro.recover.deleted.messages.k.AppUtils;
import com.teltezo.deleted.pro.recover.deleted.messages.k.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class RecoveredImagesFragment extends Fragment {

    private ArrayList<File> files;
    private TextView emptyView;
    private FileGridAdapter fileAdapter;
    private ActionMode actionMode;
    private List<Integer> selectedPositions;
    /**
     * Assigned in onCreateView; it is null until then, which setUserVisibleHint checks.
     */
    Context context;
    /**
     * Created only when the stored purchase status is not "Purchased"; showInterstitialAd is
     * reached only under that same condition.
     */
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * True from the third tap until openPendingImage runs, and it tells the ad listener that an
     * image is waiting.
     */
    private boolean pendingAdImage = false;
    private int pendingPosition = -1;

    private void setupView(View view, final Context context) {

        // A missing preference reads as "", which counts as not purchased, so ads are loaded.
        String check_purchase = getPurchaseStatus();
        if (!check_purchase.equals("Purchased")) {

            interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
            interstitialAd.setAdUnitId(getString(R.string.interstial_adds_keys));
            interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());   // Load the Interstitial Ad
            interstitialAd.setAdListener(new AdEventListener());
        }

        // Grid positions index into this list, so it must be replaced together with the adapter
        // data, as reloadFiles does.
        files = FileUtils.getMergedFiles(StoragePaths.imagesDir.getAbsolutePath(),
                StoragePaths.hiddenImagesDir.getAbsolutePath());

        emptyView = view.findViewById(R.id.tv_nofile_details);

        GridView gridView = view.findViewById(R.id.grid_view);

        fileAdapter = new FileGridAdapter(context, files, 0);

        gridView.setAdapter(fileAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                // The counter is incremented before it is read. Taps one and two open the image
                // directly, and on tap three the count equals 3, the image is deferred behind the
                // ad, and the counter returns to 0.
                incrementClickCount();
                if (getClickCount() == 3) {
                    // Store the pending image info so it can be opened later
                    pendingAdImage = true;
                    pendingPosition = position;
                    // Show interstitial ad
                    showAdIfNeeded();
                    // Reset click count
                    resetClickCount();
                } else {
                    // Open the image immediately
                    ImageViewerActivity.launch(context,
                            files, position, new ResultCallback() {
                                @Override
                                public void onResult(boolean success, String message) {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    reloadFiles();
                                }
                            });
                }
            }
        });

        // In modal multi-choice mode, a long press starts the ActionMode and each check change is
        // routed through the adapter's own selection tracking.
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {

                // The adapter returns the full list of selected positions, whose size becomes the
                // title.
                selectedPositions = fileAdapter.toggleSelection(position);
                mode.setTitle(selectedPositions.size() + "");
            }

            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {

                actionMode = mode;
                mode.getMenuInflater().inflate(R.menu.menu_delete_chat, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.delete:
                        confirmDelete(context);
                        break;
                    case R.id.select_all:
                        selectedPositions = fileAdapter.selectAll();
                        mode.setTitle(selectedPositions.size() + "");
                        break;
                    case R.id.share:
                        shareFiles(context);
                        break;
                }
                // Every menu click, including unknown ids, is reported as handled.
                return true;
            }

            // Reloading the files after any end of the mode also refreshes the grid after a delete
            // or share.
            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
                reloadFiles();
            }
        });
    }

    /**
     * On the positive button the selected files are deleted and the grid is reloaded when deletion
     * reports back. The ActionMode is finished whichever button was pressed.
     */
    private void confirmDelete(final Context context) {

        AppUtils.showConfirmDialog(context, "Confirm!",
                "Are you sure to delete selected files?",
                "DELETE", "CANCEL", true, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == DialogInterface.BUTTON_POSITIVE) {

                            AppUtils.deleteFiles(context, getSelectedFiles(), new ResultCallback() {
                                @Override
                                public void onResult(boolean success, String result) {
                                    reloadFiles();
                                }
                            });
                        }
                        finishActionMode();
                    }
                });
    }

    /**
     * Wraps each selected file in a FileProvider content URI and offers them all in one chooser.
     * The authority is the package name plus a fixed suffix and has to match the provider the app
     * declares.
     */
    private void shareFiles(final Context context) {

        ArrayList<Uri> uris = new ArrayList<>();

        for (File file : getSelectedFiles()) {
            final Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".my.package.name.provider", file);
            uris.add(uri);
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareText());
        shareIntent.setType("*/*");
        context.startActivity(Intent.createChooser(shareIntent, "Share files to.."));
        finishActionMode();
    }

    /**
     * The flag is cleared before launching, so a later ad event cannot open the same image twice.
     */
    private void openPendingImage() {
        if (pendingAdImage) {
            pendingAdImage = false;
            ImageViewerActivity.launch(context, files, pendingPosition, new ResultCallback() {
                @Override
                public void onResult(boolean success, String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    reloadFiles();
                }
            });
        }
    }


    /**
     * Drives the deferred-image flow: an ad that finishes loading while an image is pending is
     * shown, and closing it opens that image.
     */
    class AdEventListener extends com.google.android.gms.ads.AdListener {

        @Override
        public void onAdLoaded() {
            // Show the ad again while an image is still pending
            if (pendingAdImage) {
                interstitialAd.show();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Nothing to do when the ad fails to load

        }

        @Override
        public void onAdClosed() {
            // Open the image that waited for the ad
            openPendingImage();
        }
    }

    private void finishActionMode() {

        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Reads the "Value" key of the "check_Purchased" preferences, defaulting to "".
     */
    private String getPurchaseStatus() {

        SharedPreferences preferences = context.getSharedPreferences("check_Purchased", Context.MODE_PRIVATE);
        String purchase_status = preferences.getString("Value", "");

        return purchase_status;
    }

    /**
     * Maps the adapter's selected positions back to files; selectedPositions stays null until a
     * first selection change or select-all.
     */
    private ArrayList<File> getSelectedFiles() {

        ArrayList<File> selectedFiles = new ArrayList<>();

        for (int pos : selectedPositions) {
            selectedFiles.add(files.get(pos));
        }
        return selectedFiles;
    }


    /**
     * Persistent tap counter shared with incrementClickCount and resetClickCount under the same
     * file and key.
     */
    private int getClickCount() {

        SharedPreferences prefs = context.getSharedPreferences(
                "Click_ad", Context.MODE_PRIVATE);
        return prefs.getInt("Value", 0);
    }

    /**
     * Purchased users skip the ad, and the parked image opens at once.
     */
    private void showAdIfNeeded() {

        // Show ad only for free version
        String check_purchase = getPurchaseStatus();
        if (!check_purchase.equals("Purchased")) {
            showInterstitialAd();
        } else {
            openPendingImage();
        }
    }

    private void incrementClickCount() {
        int count = getClickCount();

        SharedPreferences.Editor editor = context.getSharedPreferences(
                "Click_ad", Context.MODE_PRIVATE).edit();

        editor.putInt("Value", count + 1);
        // apply writes to disk in the background but updates the in-memory value immediately, so
        // the getClickCount call that follows sees the new count.
        editor.apply();
    }

    private void resetClickCount() {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "Click_ad", Context.MODE_PRIVATE).edit();

        editor.putInt("Value", 0);
        editor.apply();
    }

    /**
     * If no ad is ready, a new load is started and the image opens without waiting. Since
     * openPendingImage clears the flag, that later load does not pop up an ad by itself.
     */
    private void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            // Otherwise request a new ad and open the image right away
            interstitialAd.loadAd(
                    new com.google.android.gms.ads.AdRequest.Builder().build());

            openPendingImage();
        }
    }


    /**
     * Rescans both directories, pushes the new list into the adapter and shows the empty view
     * according to the adapter's item count.
     */
    private void reloadFiles() {
        //reload files

        files = FileUtils.getMergedFiles(StoragePaths.imagesDir.getAbsolutePath(),
                StoragePaths.hiddenImagesDir.getAbsolutePath());

        fileAdapter.updateFiles(files);
        AppUtils.setViewVisibility(fileAdapter.getCount(), emptyView);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_image, container, false);

        context = getContext();
        setupView(rootView, context);
        return rootView;
    }


    /**
     * Both showing and hiding the page reload the files once a context exists; hiding also ends
     * any open selection.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && context != null) {
            reloadFiles();
        } else {

            if (context != null) {
                //reload files
                reloadFiles();
                finishActionMode();
            }
        }
    }

}
