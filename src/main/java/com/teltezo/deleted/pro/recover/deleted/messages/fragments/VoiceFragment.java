/*
 * Lists voice notes, merged from two storage folders, in a `RecyclerView`. A long press starts a
 * contextual action mode, after which taps toggle rows in or out of the selection. Delete asks for
 * confirmation, removes the files on a background task, and then drops from the shared list only
 * the files that are really gone. `allFiles` and the files handed to the adapter are the same list
 * object, and `refreshAdapter` pushes the current selection list into the adapter's fields.
 * `inSelectionMode` and `actionMode` are set together on entry and cleared together in
 * `onDestroyActionMode`.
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
import android.view.MenuInflater;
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

public class VoiceFragment extends Fragment {

    private ArrayList<File> files;
    private AudioAdapter adapter;
    private RecyclerView recyclerView;

    private TextView emptyView;
    Context context;
    /**
     * Created once per view and reused as the wait dialog for each delete.
     */
    private ProgressDialog progressDialog;

    // For MultiChoice Mode
    private boolean inSelectionMode = false;
    /**
     * After `showFiles` this is the very list the adapter shows, so removing from it changes the
     * adapter's rows.
     */
    private List<File> allFiles = new ArrayList<>();
    /**
     * A new list is created at the start of each selection and when the mode ends; the adapter
     * only sees the new object after `refreshAdapter`.
     */
    private List<File> selectedFiles = new ArrayList<>();

    private ActionMode actionMode;
    private BroadcastReceiver reloadReceiver;

    private void setupViews(final View view, final Context context) {
        files = FileUtils.getMergedFiles(StoragePaths.voiceNotesDir.getAbsolutePath(), StoragePaths.hiddenVoiceNotesDir.getAbsolutePath());
        progressDialog = new ProgressDialog(context);
        emptyView = view.findViewById(R.id.tv_nofile_details);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        if(getActivity()!=null) {
            // The receiver does nothing; onDestroyView unregisters it.
            getActivity().registerReceiver(reloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                }
            }, new IntentFilter("whatsdeleted.pro.recover.view.deleted.messages_reload_data"));
        }

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Outside selection mode a tap does nothing.
                if (inSelectionMode) {
                    toggleSelection(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

                if (adapter != null) {
                    adapter.clearSelection();
                }

                // Only the first long press creates the selection and starts the mode;
                // `toggleSelection` does nothing until `actionMode` is set here.
                if (!inSelectionMode) {
                    selectedFiles = new ArrayList<>();
                    inSelectionMode = true;

                    actionMode = getActivity().startActionMode(actionModeCallback);

                }
                // Inside an existing mode a long press toggles like a tap, so it can also
                // deselect.
                toggleSelection(position);
            }
        }));
        showFiles(files);
    }

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_delete_chat, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Both flags are reset so the next long press starts fresh; with `actionMode` null,
            // the `finishActionMode` call below finishes nothing.
            actionMode = null;
            inSelectionMode = false;

            selectedFiles = new ArrayList<>();
            refreshAdapter();
            finishActionMode();
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            if (item.getItemId() == R.id.delete) {
                AlertDialog.Builder builder = null;
                // API 21 and up use the light Material alert theme; older versions use the default
                // dialog style.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(context);
                }
                builder.setTitle(Html.fromHtml("")).setMessage("Are you sure you to delete these Voice Notes ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @SuppressLint("StaticFieldLeak")
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The disk work runs off the main thread while the wait dialog,
                                // shown in `onPreExecute`, blocks input.
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {

                                        try {
                                            // Only the files on disk are deleted here; the list
                                            // the adapter shares changes in onPostExecute, which
                                            // keeps every file still on disk listed.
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

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        boolean allDeleted = true;
                                        for (File file : selectedFiles) {
                                            // A file is removed from the list only if it no longer
                                            // exists; for example with 3 selected and 1 failing, 2
                                            // rows go and `allDeleted` is false, so the second
                                            // message is shown.
                                            if (file.exists()) allDeleted = false;
                                            else allFiles.remove(file);
                                        }
                                        adapter.notifyDataSetChanged();
                                        AppUtils.setViewVisibility(adapter.getItemCount(), emptyView);
                                        // Ending the mode runs `onDestroyActionMode`, which clears
                                        // the selection and refreshes the adapter.
                                        finishActionMode();


                                        Toast.makeText(context, allDeleted ? "Voice Notes deleted successfully."
                                                : "Some Voice Notes could not be deleted.", Toast.LENGTH_SHORT).show();

                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        progressDialog.setMessage("Please wait...");
                                        progressDialog.show();
                                        // The wait dialog cannot be dismissed by back or by an
                                        // outside touch while files are deleted.
                                        progressDialog.setCancelable(false);
                                        progressDialog.setCanceledOnTouchOutside(false);

                                    }
                                }.execute();
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining ends selection as well.
                        finishActionMode();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Back dismisses the dialog but leaves selection active; outside touches are
                // ignored.
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(false);
                // The buttons exist only after `show()`, so their colours are set after it.
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                return true;

            } else if (item.getItemId() == R.id.select_all) {
                selectAll();
            }
            return false;
        }
    };

    private void setFiles(List<File> files) {
        // Stores the reference, not a copy, which is what lets later removals reach the adapter.
        this.allFiles = files;
    }

    private void showFiles(List<File> files) {
        if (files != null) {
            setFiles(files);

            // A new adapter is built on each call, so reopening the page replaces any earlier one.
            adapter = new AudioAdapter(context, files, allFiles, selectedFiles);
            recyclerView.setAdapter(adapter);
            AppUtils.setViewVisibility(adapter.getItemCount(), emptyView);
        }
    }

    private void toggleSelection(int position) {
        if (actionMode != null) {

            // Membership is by `File` equality, so a second toggle of the same row removes it.
            if (!selectedFiles.contains(allFiles.get(position))) {
                selectedFiles.add(allFiles.get(position));
            } else {
                selectedFiles.remove(allFiles.get(position));
            }

            if (selectedFiles.size() > 0) {
                actionMode.setTitle("" + selectedFiles.size());
            } else {
                actionMode.setTitle("");
            }
            // An empty selection ends the mode; for example tapping the only selected row gives
            // size 0, title "", and `finish()`.
            if (actionMode.getTitle().equals("")) {
                actionMode.finish();
            }
            refreshAdapter();
        }
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private void refreshAdapter() {
        // Hands the adapter the current list objects, since `selectedFiles` may have been replaced
        // by a new list.
        adapter.selectedFiles = selectedFiles;
        adapter.allFiles = allFiles;
        adapter.notifyDataSetChanged();
    }

    private void selectAll() {
        if (actionMode != null) {
            for (int i = 0; i < allFiles.size(); i++) {
                if (!selectedFiles.contains(allFiles.get(i))) {
                    selectedFiles.add(allFiles.get(i));
                }
            }

            if (selectedFiles.size() > 0) {
                // Once every missing file is added the selection matches `allFiles`, so its size
                // is the count.
                actionMode.setTitle("" + allFiles.size());
            } else {
                // With no files, the title is cleared but the mode stays open.
                actionMode.setTitle("");
            }
            refreshAdapter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice, container, false);
        // The field must be set before `setupViews`, because the delete dialog and toasts use it.
        context = getContext();
        setupViews(view, context);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters only when registration happened, which needed a non-null activity.
        if (reloadReceiver != null) getActivity().unregisterReceiver(reloadReceiver);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page ends selection; coming back rereads both folders and builds a new
        // adapter, once the view exists.
        if (!isVisibleToUser) {
            finishActionMode();
            if (adapter != null) {
                adapter.clearSelection();
            }
        } else if (recyclerView != null) {
            files = FileUtils.getMergedFiles(StoragePaths.voiceNotesDir.getAbsolutePath(), StoragePaths.hiddenVoiceNotesDir.getAbsolutePath());
            showFiles(files);
        }
    }
}
