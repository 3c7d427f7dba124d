/*
 * Lists chats captured from other apps, read from ChatDatabase and sorted newest first, in a
 * RecyclerView with swipe-to-refresh. loadChats reads and sorts on a background thread, then
 * builds a fresh OtherChatAdapter on the main thread. A swipe, a broadcast with the registered
 * action, or a finished delete all call loadChats, but only while no selection is active. A tap
 * opens the chat, and a long press starts an ActionMode for multi-select with delete and
 * select-all. The static actionMode, the selectionMode flag and the chatItems, visibleItems and
 * selectedItems lists are shared by reference with the adapter. The adapter therefore has to be
 * handed the current list objects whenever one of them is replaced.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltezo.deleted.pro.recover.deleted.messages.ChatActivity.OpenSingleChatActivityOther;
import com.teltezo.deleted.pro.recover.deleted.messages.LClasses.StoragePaths;
import com.teltezo.deleted.pro.recover.deleted.messages.adapter.OtherChatAdapter;
import com.teltezo.deleted.pro.recover.deleted.messages.database.ChatDatabase;
import com.teltezo.deleted.pro.recover.deleted.messages.database.ChatItem;
import com.teltezo.deleted.pro.recover.deleted.messages.k.RecyclerItemClickListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class ChatListFragment extends Fragment {


    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private OtherChatAdapter chatAdapter;
    private ChatDatabase chatDatabase;
    /**
     * Raw listing of the cache directory; only the absolute paths in filePaths are passed on to
     * the adapter.
     */
    private File[] chatDirFiles;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Scratch fields written by the sort comparator in loadChats on the background thread.
     */
    private Date startDate, endDate;
    private List<ChatItem> chatItems;
    private ArrayList<String> filePaths = new ArrayList<>();
    /**
     * Static, so it is shared by every instance; null means no selection is in progress, and the
     * refresh listener, the receiver and updateEmptyState all check it.
     */
    public static ActionMode actionMode;
    private boolean selectionMode = false;
    /**
     * After syncVisibleItems this is the same list object as chatItems, so adapter positions index
     * both lists.
     */
    private List<ChatItem> visibleItems = new ArrayList<>();
    /**
     * Replaced with a new list when a selection starts or ends, so any holder of the old reference
     * stops seeing changes.
     */
    private List<ChatItem> selectedItems = new ArrayList<>();
    private ProgressDialog progressDialog = null;
    private BroadcastReceiver refreshReceiver;

    private void setupView(View view) {

        // The database must exist before loadChats, whose background step reads from it.
        chatDatabase = new ChatDatabase(getContext());
        loadFilePaths();


        recyclerView = view.findViewById(R.id.rw_chat_titles);
        emptyLayout = view.findViewById(R.id.hide_layout);
        swipeRefresh = view.findViewById(R.id.swipe_layout);

        //Setting refresh layout color
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        progressDialog = new ProgressDialog(getContext());

        // The adapter is only created in loadChats' onPostExecute, so until then chatAdapter is
        // null and updateEmptyState below skips the empty-view check.
        loadChats();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onRefresh() {
                // During a selection a swipe must not rebuild the adapter, so the spinner is just
                // stopped.
                if (actionMode == null) {
                    loadChats();
                } else {
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            }
        });

        //Setting recyclerView onClick listener
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (selectionMode) {
                            toggleSelection(position);
                        } else {
                            Intent openChat = new Intent(getActivity(), OpenSingleChatActivityOther.class);

                            // The chat key at this position becomes the "title" extra, which
                            // identifies the chat in the opened activity.
                            openChat.putExtra("title", chatAdapter.getChatKey(position));

                            // findImagePath yields either a String path or a boxed int resource
                            // id, and the matching putExtra overload is chosen by type.
                            Object image = chatAdapter.findImagePath(chatAdapter.getChatKey(position));

                            if (image instanceof String) {
                                openChat.putExtra("user_icon", (String) image);
                            } else {
                                openChat.putExtra("user_icon", (int) image);
                            }
                            // Failures to start the chat screen are ignored, so a tap that cannot
                            // open anything does nothing.
                            try {
                                startActivity(openChat);
                            } catch (Exception e) {

                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        // The first long press starts a fresh selection list and the ActionMode,
                        // and the pressed item is then toggled like a normal tap in selection
                        // mode.
                        if (!selectionMode) {
                            selectedItems = new ArrayList<>();
                            selectionMode = true;
                            actionMode = getActivity().startActionMode(actionCallback);
                        }
                        toggleSelection(position);
                    }
                }));

        //Register a broadcast receiver for chat updates; onDestroyView unregisters it
        if (getContext() != null)
            getContext().registerReceiver(refreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    //reload chats on every broadcast unless selecting
                    if (actionMode == null)
                        loadChats();
                }
            }, new IntentFilter("whatsdeleted.pro.recover.view.deleted.messages.USER_ACTION_OTHER"));

        updateEmptyState();
    }

    /**
     * Adds or removes the item at this position, using ChatItem equality, and shows the selected
     * count as the action-mode title. For example, with two items selected the title is "2".
     * Deselecting both leaves an empty title, which finishes the mode and so resets the selection
     * in onDestroyActionMode.
     */
    private void toggleSelection(int position) {
        if (actionMode != null) {
            if (selectedItems.contains(visibleItems.get(position))) {
                selectedItems.remove(visibleItems.get(position));
            } else {
                selectedItems.add(visibleItems.get(position));
            }

            if (selectedItems.size() > 0) {
                actionMode.setTitle("" + selectedItems.size());// Show number of selected items
            } else {
                actionMode.setTitle(""); // Clear title if no items selected
            }

            if (actionMode.getTitle().equals(""))
                actionMode.finish();

            updateAdapterAt(position); // Update only the changed position
        }
    }

    /**
     * Hands the adapter the current list references before redrawing the one row.
     */
    private void updateAdapterAt(int position) {
        chatAdapter.selectedChats = selectedItems;
        chatAdapter.chatObjects = visibleItems;
        chatAdapter.notifyItemChanged(position); // Update specific item
    }

    private ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            mode.getMenuInflater().inflate(R.menu.menu_delete_chat, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu never changes after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Delete reports the click as handled, while select-all breaks out of the switch and
            // returns false.
            switch (item.getItemId()) {
                case R.id.delete:
                    deleteSelectedItems();
                    return true;
                case R.id.select_all:
                    selectAll();
                    break;
            }
            return false;
        }

        // Runs however the mode ends (back press, empty selection or updateEmptyState), clearing
        // all selection state and redrawing every row without highlights.
        @Override
        public void onDestroyActionMode(ActionMode mode) {

            actionMode = null;
            selectionMode = false;
            selectedItems = new ArrayList<>();
            refreshAdapter(); // Refresh UI to remove selection
        }
    };

    /**
     * Asks for confirmation. On "Yes" it shows a non-cancelable progress dialog, deletes both the
     * messages and the chat entry for each selected chat name in the background, and then reloads.
     * The reload reaches updateEmptyState, which finishes the ActionMode.
     */
    private void deleteSelectedItems() {

        AlertDialog.Builder dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialog = new AlertDialog.Builder(getContext());
        }

        dialog.setTitle(Html.fromHtml(""))
                .setMessage("Are you sure you to erase chat ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @SuppressLint("StaticFieldLeak")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {

                                try {
                                    int i = 0;
                                    // An exception stops the loop, so later chats stay in the
                                    // database, and it is swallowed, so the "Chat Erased" toast
                                    // still appears.
                                    while (i < selectedItems.size()) {
                                        chatDatabase.deleteChatMessages(selectedItems.get(i).getName());
                                        chatDatabase.deleteOtherAppChat(selectedItems.get(i).getName());
                                        i++;
                                    }
                                } catch (Exception e) {

                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);

                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();

                                loadChats();
                                Toast.makeText(getContext(), "Chat Erased", Toast.LENGTH_SHORT).show();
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
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });


        // The dialog is shown before its buttons are looked up, because getButton only returns the
        // buttons once the dialog has been created.
        AlertDialog alert1 = dialog.create();
        alert1.show();
        alert1.setCancelable(true);
        alert1.setCanceledOnTouchOutside(false);

        Button nbutton = alert1.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(getResources().getColor(R.color.colorPrimary));
        Button pbutton = alert1.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Shows the empty layout when the adapter has zero rows. It also ends any selection, so every
     * finished loadChats leaves selection mode.
     */
    private void updateEmptyState() {
        if (chatAdapter != null) {
            int visibility = chatAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE;
            emptyLayout.setVisibility(visibility);
        }

        // Finish any active action mode
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Aliases rather than copies, so visibleItems and chatItems stay the same list.
     */
    private void syncVisibleItems() {
        visibleItems = chatItems;
    }

    private void refreshAdapter() {
        chatAdapter.selectedChats = selectedItems;
        chatAdapter.chatObjects = visibleItems;
        chatAdapter.notifyDataSetChanged(); // Full refresh
    }

    /**
     * Adds each item not yet selected; the title is the total number of chats.
     */
    private void selectAll() {
        if (actionMode != null) {
            for (int i = 0; i < chatItems.size(); i++) {
                if (!selectedItems.contains(visibleItems.get(i))) {
                    selectedItems.add(visibleItems.get(i));
                }
            }
            if (selectedItems.size() > 0) {
                actionMode.setTitle("" + chatItems.size());
            } else {
                actionMode.setTitle("");
            }
            refreshAdapter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_other_noti, container, false);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setupView(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver registered in setupView, before the view goes away.
        if (refreshReceiver != null) getContext().unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    /**
     * Called by the pager when this page is shown or hidden. Becoming visible re-runs
     * updateEmptyState, which also ends a selection; becoming hidden ends any selection directly.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            updateEmptyState();
        } else {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }


    /**
     * Rebuilds filePaths from scratch. If the cache directory is missing or unreadable, the list
     * stays empty.
     */
    public void loadFilePaths() {

        filePaths = new ArrayList<>();

        final File imgDir = new File(StoragePaths.cacheDir.getPath());

        if (imgDir.isDirectory()) {

            // listFiles returns null when the folder can't be read, which then lists no files.
            chatDirFiles = imgDir.listFiles();
            if (chatDirFiles != null) for (File file : chatDirFiles) {

                filePaths.add(file.getAbsolutePath());
            }
        }
    }


    /**
     * onPreExecute runs on the main thread, turning on the spinner and refreshing file paths.
     * doInBackground assigns chatItems and visibleItems off the main thread. onPostExecute
     * replaces the adapter and layout manager, stops the spinner and calls updateEmptyState.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadChats() {

        // Loading chat items in async tasks..
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                chatItems = chatDatabase.getAllOtherAppChats();

                // Sorts newest first by parsing both dates with the pattern below and comparing
                // the second to the first. If m1 is later than m2, the result is negative and m1
                // comes first. A null date on either side compares as equal.
                Collections.sort(chatItems, new Comparator<ChatItem>() {
                    public int compare(ChatItem m1, ChatItem m2) {

                        String pattern = "yyyy-MM-dd HH:mm:ss.SSS";
                        SimpleDateFormat format = new SimpleDateFormat(pattern);

                        if (m1.getDate() != null && m2.getDate() != null) {

                            try {
                                startDate = format.parse(m1.getDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            try {
                                endDate = format.parse(m2.getDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            return endDate.compareTo(startDate);
                        } else {
                            return 0;
                        }
                    }
                });
                syncVisibleItems();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // Checking for swipe refresh status and set refreshing to false if required
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }

                // Creating a new adapter with the loaded data
                try {

                    // Any exception while building the adapter is swallowed, so the previous
                    // adapter, if any, stays in place.
                    chatAdapter = new OtherChatAdapter(getActivity(), chatItems, filePaths, visibleItems, selectedItems);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(chatAdapter);

                } catch (Exception e) {

                }
                updateEmptyState();
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onPreExecute() {

                // Checking for swipe refresh status and set refreshing to true if necessary
                if (!swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(true);
                }
                // Loading filepaths again..
                loadFilePaths();
                super.onPreExecute();
            }
        }.execute();
    }


}
