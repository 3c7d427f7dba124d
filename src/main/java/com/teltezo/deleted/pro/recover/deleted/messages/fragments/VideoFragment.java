/*
 * Shows the videos from two storage folders, merged into one list, in a grid. Tapping a cell opens
 * the viewer at that position. Every third tap first goes through an interstitial ad unless the
 * stored purchase value is "Purchased". A long press starts a multi-select action mode for delete,
 * share and select all. The files list, adapter and selected positions are shared by these paths,
 * and `reloadFiles` rereads both folders after anything that can change them.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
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

public class VideoFragment extends Fragment {

    //AdMob
    private InterstitialAd interstitialAd;
    /**
     * Set together on the third tap and consumed by `openPendingImage`, so the tapped position
     * survives while an ad is shown.
     */
    private boolean adPending = false;
    private int pendingPosition = -1;

    /**
     * Assigned in `onCreateView` before `setupViews`, and null until then, which is why
     * `setUserVisibleHint` checks it.
     */
    Context context;
    private ArrayList<File> files;

    private ActionMode actionMode;

    private FileGridAdapter adapter;
    /**
     * Positions into `files` as returned by the adapter's toggle and select-all calls; null until
     * the first selection.
     */
    private List<Integer> selectedPositions;

    TextView emptyView;

    private void setupViews(final View view, final Context context) {
        final int listType = 1;

        // A missing value reads as "", so anyone who never stored "Purchased" gets an ad loaded
        // here; otherwise `interstitialAd` stays null and `maybeShowAd` never reaches
        // `showInterstitial`.
        if (!getPurchaseValue().equals("Purchased")) {
            //AdMob
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(getString(R.string.interstial_adds_keys));
            interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            interstitialAd.setAdListener(new InterstitialListener());
        }

        files = FileUtils.getMergedFiles(StoragePaths.videosDir.getAbsolutePath(), StoragePaths.hiddenVideosDir.getAbsolutePath());

        emptyView = view.findViewById(R.id.tv_nofile_details);

        final GridView gridView = view.findViewById(R.id.grid_view);

        adapter = new FileGridAdapter(context, files, listType);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The count lives in shared preferences and survives the fragment; for example
                // taps move it 0→1 and 1→2 and open the viewer, and the third tap moves it 2→3,
                // takes the ad path and resets it to 0.
                incrementClickCount();

                if (getClickCount() == 3) {

                    //Show ad
                    adPending = true;
                    pendingPosition = position;
                    maybeShowAd();
                    resetClickCount();
                } else {
                    // After the viewer reports back, its message is shown and the grid is reread,
                    // since the viewer may have changed the folders.
                    ImageViewerActivity.launch(context, files, position, new ResultCallback() {
                        @Override
                        public void onResult(boolean isSuccess, String message) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            reloadFiles();
                        }
                    });
                }
            }
        });
        gridView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The adapter returns its full current selection, so the title shows the selected
                // count rather than the last change.
                selectedPositions = adapter.toggleSelection(position);
                mode.setTitle("" + selectedPositions.size());
                Log.e("Position", "" + position);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                actionMode = mode;
                mode.getMenuInflater().inflate(R.menu.menu_delete_chat, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                Log.e("Position", item.getTitle() + "");
                switch (item.getItemId()) {
                    case R.id.delete:
                        confirmDelete(context);
                        break;
                    case R.id.share:
                        shareFiles(context);
                        break;
                    case R.id.select_all:
                        selectedPositions = adapter.selectAll();
                        mode.setTitle("" + selectedPositions.size());
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Leaving selection rereads both folders and refreshes the grid and empty view.
                reloadFiles();
            }
        });
    }

    //AdMob
    class InterstitialListener extends AdListener {
        @Override
        public void onAdClosed() {
            // Closing the ad opens the video whose tap triggered it, so that tap is not lost.
            openPendingImage();
        }

        @Override
        public void onAdFailedToLoad(int i) {
        }

        @Override
        public void onAdLoaded() {
            // A loaded ad is shown here only while a tap is waiting; otherwise it stays loaded for
            // the next third tap.
            if (adPending) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Asks first, and on DELETE removes the selected files through `AppUtils`, then rereads the
     * folders.
     */
    private void confirmDelete(final Context context) {
        AppUtils.showConfirmDialog(context, "Confirm!", "Are you sure to delete selected files?", "DELETE", "CANCEL", true, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    AppUtils.deleteFiles(context, getSelectedFiles(), new ResultCallback() {
                        @Override
                        public void onResult(boolean isSuccess, String message) {
                            reloadFiles();
                        }
                    });
                }
                // Runs for either button, so cancelling also ends selection.
                finishActionMode();
            }
        });
    }

    private void shareFiles(Context context) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : getSelectedFiles()) {
            // The authority is the package name plus a fixed suffix and must match a declared
            // `FileProvider`, or `getUriForFile` throws.
            uris.add(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".my.package.name.provider", file));
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareText());
        // A wildcard type lets one chooser take a mix of files.
        intent.setType("*/*");
        context.startActivity(Intent.createChooser(intent, "Share files to.."));

        finishActionMode();
    }

//AdMob

    private void maybeShowAd() {
        // Purchasers go straight to the viewer with no ad.
        if (!getPurchaseValue().equals("Purchased")) {

            showInterstitial();

        } else {
            openPendingImage();
        }

    }

    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            // When no ad is ready, a new one is requested and the video opens at once instead of
            // waiting.
            interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            openPendingImage();

        }
    }

    private void openPendingImage() {
        // The flag is cleared before launching, so a second call, such as a later `onAdClosed`,
        // opens nothing.
        if (adPending) {
            adPending = false;
            ImageViewerActivity.launch(context, files, pendingPosition, new ResultCallback() {
                @Override
                public void onResult(boolean isSuccess, String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    reloadFiles();
                }
            });
        }
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private String getPurchaseValue() {
        SharedPreferences prefs = context.getSharedPreferences("check_Purchased", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("Value", "");
        return restoredText;
    }

    private ArrayList<File> getSelectedFiles() {
        ArrayList<File> selectedFiles = new ArrayList<>();
        // Positions index the current `files`, so they must come from the same list the adapter
        // was showing.
        for (int position : selectedPositions) {
            selectedFiles.add(files.get(position));
        }
        return selectedFiles;

    }

    private int getClickCount() {

        SharedPreferences prefs = context.getSharedPreferences("Click_ad", Context.MODE_PRIVATE);
        return prefs.getInt("Value", 0);
    }

    private void incrementClickCount() {
        int count = getClickCount();
        SharedPreferences prefs = context.getSharedPreferences("Click_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Value", count + 1);
        editor.apply();
    }

    private void resetClickCount() {

        SharedPreferences prefs = context.getSharedPreferences("Click_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Value", 0);
        editor.apply();
    }

    private void reloadFiles() {
        files = FileUtils.getMergedFiles(StoragePaths.videosDir.getAbsolutePath(), StoragePaths.hiddenVideosDir.getAbsolutePath());
        adapter.updateFiles(files);
        // The empty-state view's visibility follows the adapter's new count.
        AppUtils.setViewVisibility(adapter.getCount(), emptyView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        context = getContext();
        setupViews(view, context);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both branches reread the folders once a context exists; only hiding the page also ends
        // the action mode.
        if (isVisibleToUser && context != null) {
            reloadFiles();
        } else {
            if (context != null) {
                reloadFiles();
                finishActionMode();
            }
        }
    }
}
