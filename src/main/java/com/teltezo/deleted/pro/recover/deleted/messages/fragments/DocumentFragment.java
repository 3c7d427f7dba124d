/*
 * Shows documents merged from two storage directories in a grid. Tapping an item opens it in
 * another app through a FileProvider content URI, with the MIME type chosen from the file
 * extension. The grid's modal multi-choice mode handles selection. The adapter keeps the checked
 * positions and returns them, and share and delete map them back to files. Ending the action mode
 * and changing tabs after the view exists both re-read the directories, replacing the list the
 * positions refer to.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.teltezo.deleted.pro.recover.deleted.messages.LClasses.StoragePaths;
import com.teltezo.deleted.pro.recover.deleted.messages.adapter.FileGridAdapter;
import com.teltezo.deleted.pro.recover.deleted.messages.callbacks.ResultCallback;
import com.teltezo.deleted.pro.recover.deleted.messages.k.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class DocumentFragment extends Fragment {

    Context context;
    private ArrayList<File> files;
    private FileGridAdapter adapter;
    private TextView noFileText;

    private ActionMode actionMode;
    /**
     * Positions into files as returned by the adapter; it stays null until the first check or
     * select-all.
     */
    private List<Integer> selectedPositions;

    private void setupViews(View rootView, Context context) {
        files = com.teltezo.deleted.pro.recover.deleted.messages.k.FileUtils.getMergedFiles(StoragePaths.documentsDir.getAbsolutePath(), StoragePaths.hiddenDocumentsDir.getAbsolutePath());

        GridView gridview = rootView.findViewById(R.id.grid_view);
        noFileText = rootView.findViewById(R.id.tv_nofile_details);
        // The adapter receives the same list object that item taps read through
        // files.get(position).
        adapter = new FileGridAdapter(context, files, 2);
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent;
                Toast toast;
                File file = files.get(position);
                String fileName = file.getName();
                // Takes the text after the last dot. Example: "report.final.pdf" gives "pdf". With
                // no dot, lastIndexOf returns -1 and the whole name is used.
                String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                // Matching uses contains, not equality, so any extension holding these letters
                // takes the branch. Each branch grants the viewer read access to a content URI
                // whose authority is the package name plus a fixed suffix. It returns after a
                // successful start; if startActivity throws, for example because no app handles
                // the type, it prepares an error toast instead.
                if (extension.contains("pdf")) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".my.package.name.provider",
                            file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/pdf");
                    try {
                        context.startActivity(intent);
                        return;
                    } catch (Exception e) {
                        toast = Toast.makeText(getActivity(),
                                "Something went Wrong..!",
                                Toast.LENGTH_SHORT);
                    }
                } else if (extension.contains("docx")) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".my.package.name.provider",
                            file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");

                    try {
                        context.startActivity(intent);
                        return;
                    } catch (Exception e) {
                        toast = Toast.makeText(getActivity(),
                                "Something went Wrong..!",
                                Toast.LENGTH_SHORT);
                    }
                } else if (extension.contains("rar")) {
                    intent = new Intent(Intent.ACTION_VIEW);

                    Uri uri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".my.package.name.provider",
                            file);

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/x-rar-compressed");

                    try {
                        context.startActivity(intent);
                        return;
                    } catch (Exception e) {
                        toast = Toast.makeText(getActivity(),
                                "Something went Wrong..!",
                                Toast.LENGTH_SHORT);
                    }
                } else if (extension.contains("zip")) {
                    intent = new Intent(Intent.ACTION_VIEW);

                    Uri uri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".my.package.name.provider",
                            file);

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/zip");

                    try {
                        context.startActivity(intent);
                        return;
                    } catch (Exception e) {
                        toast = Toast.makeText(getActivity(),
                                "Something went Wrong..!",
                                Toast.LENGTH_SHORT);
                    }
                } else if (extension.contains("apk")) {
                    intent = new Intent(Intent.ACTION_VIEW);

                    Uri uri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".my.package.name.provider",
                            file);

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");

                    try {
                        context.startActivity(intent);
                        return;
                    } catch (Exception e) {
                        toast = Toast.makeText(getActivity(),
                                "Something went Wrong..!",
                                Toast.LENGTH_SHORT);
                    }
                } else {
                    toast = Toast.makeText(getActivity(),
                            "You cannot open zip file",
                            Toast.LENGTH_SHORT);
                }
                // Reached only when no branch returned, so the toast variable has always been
                // assigned by this point.
                toast.show();
            }
        });


        // With this mode, a long press starts the action mode, and each check or uncheck then
        // calls onItemCheckedStateChanged.
        gridview.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridview.setMultiChoiceModeListener(new GridView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                Log.e("Position", "" + item.getTitle());
                switch (item.getItemId()) {
                    case R.id.share:
                        shareFiles(context);
                        break;
                    case R.id.delete:
                        confirmDelete(context);
                        break;
                    case R.id.select_all:
                        // The adapter marks every item and returns the full position list, so the
                        // title shows the total count.
                        selectedPositions = adapter.selectAll();
                        mode.setTitle("" + selectedPositions.size());
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Re-reads the directories whenever the mode ends, so any deleted files disappear
                // from the grid.
                reloadFiles();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Kept so that finishActionMode can close the mode after share, delete or a tab
                // change.
                actionMode = mode;
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_delete_chat, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The adapter owns the selection, so the returned list replaces the field each
                // time rather than being edited here.
                selectedPositions = adapter.toggleSelection(position);
                mode.setTitle("" + selectedPositions.size());
                Log.e("Position", "" + position);
            }
        });
    }

    private void confirmDelete(final Context context) {
        AppUtils.showConfirmDialog(context, "Confirm!", "Are you sure to delete selected files?",
                "DELETE", "CANCEL", true, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // getSelectedFiles is evaluated as an argument before finishActionMode
                            // runs below. The positions are therefore mapped against the list as
                            // it stood before any reload. The mode closes for either button.
                            AppUtils.deleteFiles(context, getSelectedFiles(), new ResultCallback() {
                                @Override
                                public void onResult(boolean result, String message) {
                                    reloadFiles();
                                }
                            });
                        }
                        finishActionMode();
                    }
                });
    }

    /**
     * Turns each selected file into a content URI and sends all of them in one multi-item share
     * through a chooser, then ends the mode.
     */
    private void shareFiles(Context context) {
        ArrayList<Uri> uriList = new ArrayList<>();
        for (File file : getSelectedFiles()) {
            uriList.add(FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".my.package.name.provider",
                    file));
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareText());
        shareIntent.setType("*/*");
        context.startActivity(Intent.createChooser(shareIntent, "Share files to.."));
        finishActionMode();
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Maps adapter positions to files in the current list. Example: positions [0, 2] over files
     * [a, b, c] give [a, c].
     */
    private ArrayList<File> getSelectedFiles() {
        ArrayList<File> selectedFiles = new ArrayList<>();
        for (int pos : selectedPositions) {
            selectedFiles.add(files.get(pos));
        }
        return selectedFiles;
    }

    /**
     * Both directories are read again and the new list is handed to the adapter. files is replaced
     * too, so later taps and position lookups use the fresh list.
     */
    private void reloadFiles() {
        files = com.teltezo.deleted.pro.recover.deleted.messages.k.FileUtils.getMergedFiles(StoragePaths.documentsDir.getAbsolutePath(),
                StoragePaths.hiddenDocumentsDir.getAbsolutePath());
        adapter.updateFiles(files);
        AppUtils.setViewVisibility(adapter.getCount(), noFileText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_document, container, false);
        context = getContext();
        setupViews(rootView, context);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Once the view has been created, the list is reloaded when the tab is shown and when it
        // is hidden.
        if (isVisibleToUser && context != null) {
            reloadFiles();
        } else {
            // context is set only in onCreateView, so this check skips the work before the view
            // exists.
            if (context != null) {
                reloadFiles();
                finishActionMode();
            }
        }
    }
}
