/*
 * Lists audio files merged from two storage directories in a RecyclerView and lets the user select
 * rows and delete those files. A long press opens a contextual action mode; after that, taps add
 * or remove rows, and the title shows how many are selected. The fields allFiles and selectedFiles
 * hold the selection state. allFiles is the same list object the adapter displays, and
 * refreshAdapter pushes both references into the adapter after every change. onCreateView must run
 * setupViews before anything else, because setupViews creates the list view, the progress dialog
 * and the adapter that the other methods use.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltezo.deleted.pro.recover.deleted.messages.LClasses.StoragePaths;
import com.teltezo.deleted.pro.recover.deleted.messages.adapter.AudioAdapter;
import com.teltezo.deleted.pro.recover.deleted.messages.k.AppUtils;
import com.teltezo.deleted.pro.recover.deleted.messages.k.FileUtils;
import com.teltezo.deleted.pro.recover.deleted.messages.k.RecyclerItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class AudioFragment extends Fragment {

    /**
     * Holds the merged contents of the two audio directories, read once in setupViews;
     * setupAdapter makes allFiles refer to this same list.
     */
    private ArrayList<File> audioFiles;
    private ProgressDialog progressDialog = null;
    private RecyclerView recyclerView;

    private ActionMode actionMode;
    /**
     * This is true while the action mode is open, and item taps change the selection only while it
     * is set; onDestroyActionMode clears it.
     */
    private boolean selectionMode = false;
    /**
     * Row positions index into this list. After setupAdapter it is the object the adapter also
     * holds, so removing a file here removes its row once the adapter is notified.
     */
    private List<File> allFiles = new ArrayList<>();
    /**
     * Holds the files chosen in the current action mode. It is replaced by a new empty list when a
     * mode starts or ends, so the adapter only sees the new list after refreshAdapter.
     */
    private List<File> selectedFiles = new ArrayList<>();
    private AudioAdapter adapter;
    private TextView noFileText;
    /**
     * Set in onCreateView before setupViews runs; the adapter, dialogs and toasts use it.
     */
    Context context;
    private BroadcastReceiver reloadReceiver;

    private void setupViews(View rootView, final Context context) {
        // If this returns null, setupAdapter builds no adapter and the list view stays without
        // one.
        audioFiles = FileUtils.getMergedFiles(StoragePaths.audioDir.getAbsolutePath(), StoragePaths.hiddenAudioDir.getAbsolutePath());

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        progressDialog = new ProgressDialog(context);
        noFileText = rootView.findViewById(R.id.tv_nofile_details);
        if (getActivity() != null) {
            // The reload broadcast is received but not acted on here; onDestroyView unregisters it
            getActivity().registerReceiver(reloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            }, new IntentFilter("whatsdeleted.pro.recover.view.deleted.messages_reload_data"));
        }

        // A tap acts only inside selection mode, while a long press opens the mode if needed and
        // then toggles the pressed row.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (selectionMode) {
                    toggleSelection(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (adapter != null) {
                    adapter.clearSelection();
                }
                // actionMode must be set before toggleSelection, which returns early while it is
                // null. actionModeCallback is a field set at construction, so it already exists
                // when this runs.
                if (!selectionMode) {
                    selectedFiles = new ArrayList<>();
                    selectionMode = true;
                    actionMode = getActivity().startActionMode(actionModeCallback);
                }
                toggleSelection(position);
            }
        }));

        setupAdapter(audioFiles);
    }

    private void setAllFiles(List<File> files) {
        allFiles = files;
    }

    /**
     * After setAllFiles, the adapter's files and allFiles arguments are the same list. The item
     * count then decides whether the empty-state text is shown.
     */
    private void setupAdapter(List<File> files) {
        if (files != null) {
            setAllFiles(files);
            adapter = new AudioAdapter(context, files, allFiles, selectedFiles);
            recyclerView.setAdapter(adapter);
            AppUtils.setViewVisibility(adapter.getItemCount(), noFileText);
        }
    }

    /**
     * Adds or removes the file at this position in allFiles, then shows the selected count as the
     * title. Example: with one file selected, tapping it again empties the list. The title becomes
     * "" and the mode is finished, which runs onDestroyActionMode before the refresh below.
     */
    private void toggleSelection(int position) {
        if (actionMode == null) {
            return;
        }

        if (selectedFiles.contains(allFiles.get(position))) {
            selectedFiles.remove(allFiles.get(position));
        } else {
            selectedFiles.add(allFiles.get(position));
        }

        if (selectedFiles.size() > 0) {
            actionMode.setTitle("" + selectedFiles.size());
        } else {
            actionMode.setTitle("");
        }
        if (actionMode.getTitle().equals("")) {
            actionMode.finish();
        }

        refreshAdapter();
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * The adapter's fields are overwritten before notifying because selectedFiles is swapped for
     * new list objects when modes start and end.
     */
    private void refreshAdapter() {
        adapter.selectedFiles = selectedFiles;
        adapter.allFiles = allFiles;
        adapter.notifyDataSetChanged();
    }

    /**
     * Only files not already selected are added, so the list never holds duplicates. Example: with
     * 5 rows and 2 selected, 3 are added and the title becomes "5".
     */
    private void selectAll() {
        if (actionMode == null) {
            return;
        }

        for (int i = 0; i < allFiles.size(); i++) {
            if (!selectedFiles.contains(allFiles.get(i))) {
                selectedFiles.add(allFiles.get(i));
            }
        }

        if (selectedFiles.size() > 0) {
            actionMode.setTitle("" + allFiles.size());
        } else {
            actionMode.setTitle("");
        }
        refreshAdapter();
    }

    /**
     * Builds the delete and select-all menu and handles its actions. Every way of ending the mode
     * leads to onDestroyActionMode: an empty title, a finished delete, the No button or the tab
     * being hidden.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete_chat, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu inflated in onCreateActionMode is left unchanged.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {


            if (item.getItemId() == R.id.delete) {
                AlertDialog.Builder builder;
                // On Lollipop and later the dialog uses the platform's Material light alert theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(context);
                }
                builder.setTitle(Html.fromHtml(""))
                        .setMessage("Are you sure you to delete these Audio Files ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @SuppressLint("StaticFieldLeak")
                            public void onClick(DialogInterface dialog, int which) {

                                // onPreExecute shows a progress dialog that cannot be cancelled.
                                // doInBackground deletes on a worker thread, and onPostExecute
                                // updates the list back on the main thread. This path does not
                                // finish the action mode until onPostExecute, so selectedFiles
                                // still holds the chosen files while they are deleted.
                                new AsyncTask<Void, Void, Void>() {

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        try {
                                            // Only the files on disk are deleted here; the list
                                            // the adapter reads changes in onPostExecute.
                                            for (int i = 0; i < selectedFiles.size(); i++) {
                                                File file = selectedFiles.get(i);
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                        return null;
                                    }

                                    protected void onPostExecute(Void result) {
                                        super.onPostExecute(result);
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // Files still on disk stay listed. The adapter shares the
                                        // allFiles list, so notifying is enough to drop the
                                        // deleted rows without building a new adapter.
                                        boolean allDeleted = true;
                                        // Example: of 3 selected files, one still exists after
                                        // deletion. The other 2 are removed from allFiles,
                                        // allDeleted stays false, and the toast reports a partial
                                        // failure.
                                        for (File file : selectedFiles) {
                                            if (file.exists()) allDeleted = false;
                                            else allFiles.remove(file);
                                        }
                                        adapter.notifyDataSetChanged();
                                        AppUtils.setViewVisibility(adapter.getItemCount(), noFileText);

                                        // Finishing the mode runs onDestroyActionMode, which
                                        // empties the selection and redraws the list.
                                        finishActionMode();
                                        Toast.makeText(context, allDeleted ? "Audio Files deleted successfully."
                                                : "Some Audio Files could not be deleted.", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        progressDialog.setMessage("Please wait...");
                                        progressDialog.show();
                                        progressDialog.setCancelable(false);
                                        progressDialog.setCanceledOnTouchOutside(false);
                                    }
                                }.execute();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            // Cancelling closes the mode, which clears the selection without
                            // touching any file.
                            public void onClick(DialogInterface dialog, int which) {
                                if (actionMode != null) {
                                    actionMode.finish();
                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                alert.setCancelable(true);
                alert.setCanceledOnTouchOutside(false);
                // The dialog buttons can be looked up only after show(), so their colours are set
                // here rather than on the builder.
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

                return true;
            } else if (item.getItemId() == R.id.select_all) {
                selectAll();
            }
            // Select-all falls through to false, while delete returns true at the end of its
            // branch.
            return false;
        }

        // Resets the mode reference, the flag and the selection, then redraws so no row stays
        // marked as selected.
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            selectionMode = false;
            selectedFiles = new ArrayList<>();
            refreshAdapter();
            finishActionMode();
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_audio, container, false);
        // Stored before setupViews because the adapter and the dialogs built there read this
        // field.
        context = getContext();
        setupViews(rootView, context);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The receiver is registered only when an activity was present in setupViews, so the null
        // check pairs this call with that registration.
        if (reloadReceiver != null) getActivity().unregisterReceiver(reloadReceiver);
        super.onDestroyView();
    }

    /**
     * The pager calls this when the tab changes. When the tab is hidden, the action mode ends and
     * the adapter's own selection is cleared too.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            finishActionMode();
            if (adapter != null) {
                adapter.clearSelection();
            }
        }
    }
}
