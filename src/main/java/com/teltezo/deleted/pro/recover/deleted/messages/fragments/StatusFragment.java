/*
 * Shows status files saved in a visible folder and a hidden folder, merged into one grid. A tap
 * opens the file in the image viewer, and a long press starts a multi-select mode with delete,
 * share and select-all actions. Taps are counted in shared preferences across sessions. Every
 * third tap is deferred: the position is remembered and an interstitial ad is shown, provided the
 * stored purchase value is not "Purchased". The image then opens when the ad closes, or at once if
 * no ad is loaded. After viewing, deleting or leaving the selection mode, reloadFiles reads both
 * folders again and refreshes the adapter and the empty-state text.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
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

public class StatusFragment extends Fragment {

    /**
     * Grid positions, selection positions and pendingPosition all index into this list.
     * reloadFiles replaces it together with the adapter's data so the indexes stay aligned.
     */
    private ArrayList<File> fileList;
    private FileGridAdapter fileAdapter;
    private ActionMode actionMode;
    TextView emptyTextView;
    /**
     * Assigned from the adapter on every check change and on select-all. The action mode only
     * opens on a first check, so this list is set before delete or share reads it.
     */
    private List<Integer> selectedPositions;
    private InterstitialAd interstitialAd;
    /**
     * These two fields hold a deferred tap. The flag marks an open that waits for the ad, and the
     * position is the grid index to open once the ad ends.
     */
    private boolean pendingImageOpen = false;
    private int pendingPosition = -1;
    /**
     * Set in onCreateView before setupView runs, and every preference helper reads it. It is null
     * before the view is built, and setUserVisibleHint uses that to skip reloading.
     */
    Context context;

    private void setupView(View view, Context context){

        // The ad object is created only when the stored status is not "Purchased".
        // showInterstitial is reached only through maybeShowAd, which applies the same test.
        if(!getPurchaseStatus().equals("Purchased")){
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(getString(R.string.interstial_adds_keys));
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new InterstitialAdListener());
        }

        fileList = FileUtils.getMergedFiles(StoragePaths.statusDir.getAbsolutePath(),
                StoragePaths.hiddenStatusDir.getAbsolutePath());

        emptyTextView = view.findViewById(R.id.tv_nofile_details);
        GridView gridView = view.findViewById(R.id.grid_view);
        fileAdapter = new FileGridAdapter(context, fileList, 3);
        gridView.setAdapter(fileAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The count is read back straight after the increment. apply updates the in-memory
                // preferences at once, so a stored 2 becomes 3, takes the deferred branch and is
                // reset to 0.
                incrementClickCount();
                if(getClickCount() == 3) {
                    pendingImageOpen = true;
                    pendingPosition = position;
                    maybeShowAd();
                    resetClickCount();
                } else {
                    // The callback shows the viewer's message and reloads, so the grid matches the
                    // folders after whatever the viewer did.
                    ImageViewerActivity.launch(context, fileList, position, new ResultCallback() {
                        @Override
                        public void onResult(boolean success, String message) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            reloadFiles();
                        }
                    });
                }
            }
        });

        // In modal multiple-choice mode a long press starts the action mode, and later taps toggle
        // checks instead of opening files.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);

        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                Log.e("Position", item.getTitle() + "");
                switch (item.getItemId()) {
                    case R.id.delete:
                        deleteSelected(context);
                        break;
                    case R.id.share:
                        shareSelected(context);
                        break;
                    case R.id.select_all:
                        // Replaces the selection with the adapter's full list and shows its size
                        // as the title. This case falls into default, which only breaks.
                        selectedPositions = fileAdapter.selectAll();
                        mode.setTitle(selectedPositions.size() + "");
                    default:
                        break;
                }
                // Returning true marks every menu item as handled, unknown ids included.
                return true;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Kept so that clearSelection can end this mode after a delete, a share or when
                // the page is hidden.
                actionMode = mode;
                MenuInflater menuInflater = mode.getMenuInflater();
                menuInflater.inflate(R.menu.menu_delete_chat, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Every way of ending the mode reloads the grid from both folders.
                reloadFiles();
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The adapter keeps the selection and returns the updated list, and its size
                // becomes the title. For example, checking two files sets the title to "2".
                selectedPositions = fileAdapter.toggleSelection(position);
                mode.setTitle(selectedPositions.size() + "");
                Log.e("Position", position + "");
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false leaves the menu built in onCreateActionMode as it is.
                return false;
            }
        });



    }

    private void deleteSelected(Context context) {
        // The files are deleted only when the positive button is pressed, and the grid reloads in
        // the delete callback. The selection is cleared whichever button ends the dialog.
        AppUtils.showConfirmDialog(context, "Confirm!", "Are you sure to delete selected files?", "DELETE", "CANCEL", true, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    AppUtils.deleteFiles(context, getSelectedFiles(), new ResultCallback() {
                        @Override
                        public void onResult(boolean success, String message) {
                            reloadFiles();
                        }
                    });
                }
                clearSelection();
            }
        });
    }

    private void shareSelected(Context context) {
        ArrayList<Uri> fileUris = new ArrayList<>();
        for (File file : getSelectedFiles()) {
            // The authority is the package name plus a fixed suffix. getUriForFile throws
            // IllegalArgumentException unless it matches a FileProvider declared with that
            // authority that covers the file's folder.
            Uri fileUri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".my.package.name.provider",
                    file);
            fileUris.add(fileUri);
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareText());
        // The wildcard type lets one share carry a mix of images and videos.
        shareIntent.setType("*/*");
        context.startActivity(Intent.createChooser(shareIntent, "Share files to.."));
        clearSelection();
    }

    class InterstitialAdListener extends AdListener {

        @Override
        public void onAdClosed() {
            // Opens the deferred image once the ad is dismissed. It does nothing if no open is
            // waiting.
            openPendingImage();
        }


        @Override
        public void onAdFailedToLoad(int i) {}

        @Override
        public void onAdLoaded() {
            // A load that finishes while an open is waiting shows the ad. Once the image has
            // opened or no tap was deferred, a finished load only keeps the ad ready.
            if (pendingImageOpen) {
                interstitialAd.show();
            }
        }

    }

    private void openPendingImage() {
        if (pendingImageOpen) {
            // The flag is cleared before launching, so a second trigger from the ad close path
            // cannot open the same image twice.
            pendingImageOpen = false;

            ImageViewerActivity.launch(context, fileList, pendingPosition, new ResultCallback() {
                @Override
                public void onResult(boolean success, String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    reloadFiles();
                }
            });
        }
    }

    private void clearSelection() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private String getPurchaseStatus(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("check_Purchased", Context.MODE_PRIVATE);
        // The default is an empty string when nothing is stored, so a fresh install counts as not
        // purchased.
        return sharedPreferences.getString("Value", "");
    }

    private ArrayList<File> getSelectedFiles() {
        ArrayList<File> chosenFiles = new ArrayList<>();
        // Each stored position is mapped to the current file list, so the selection must come from
        // the same list the grid shows.
        for (int i: selectedPositions) {
            chosenFiles.add(fileList.get(i));
        }
        return chosenFiles;
    }

    private int getClickCount() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Click_ad", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("Value", 0);
    }

    private void maybeShowAd() {
        if (!getPurchaseStatus().equals("Purchased")) {
            showInterstitial();
        }
    }

    private void incrementClickCount() {
        int clicks = getClickCount();
        SharedPreferences sharedPreferences = context.getSharedPreferences("Click_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Value", clicks+1);
        editor.apply();
    }

    private void resetClickCount() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Click_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Value", 0);
        editor.apply();
    }

    private void showInterstitial() {
        // If an ad is ready, it is shown and the image waits for onAdClosed. Otherwise a new load
        // starts and the image opens right away so the tap is not lost.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }  else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
            openPendingImage();
        }
    }

    private void reloadFiles() {
        fileList = FileUtils.getMergedFiles(StoragePaths.statusDir.getAbsolutePath(),
                StoragePaths.hiddenStatusDir.getAbsolutePath());
        fileAdapter.updateFiles(fileList);
        // The empty-state text's visibility is decided from the adapter's item count after the
        // refresh.
        AppUtils.setViewVisibility(fileAdapter.getCount(), emptyTextView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_status, container, false);
        context = getContext();
        setupView(view, context);

        return view;
    }

    /**
     * Reloads on both show and hide. The null context check avoids running before the view
     * exists, and on hide any open selection mode is ended.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && context != null){
            reloadFiles();
        }else {
            // fragment no longer visible
            if (context != null) {
                reloadFiles();
                clearSelection();
            }
        }
    }
}
