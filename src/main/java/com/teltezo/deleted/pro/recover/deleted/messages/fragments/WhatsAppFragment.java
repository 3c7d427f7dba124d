/*
 * Shows the chats stored in a local ChatDatabase as a RecyclerView list sorted newest first, and
 * reloads it on pull-to-refresh and on a broadcast. A tap opens the chat in
 * OpenSingleChatActivity. A long press starts a contextual action mode in which rows are toggled,
 * and confirmed deletions run on a background task that ends with a reload. Reloading (loadChats)
 * and selection (toggleSelection, selectAll) share the lists chatItems, displayItems and
 * selectedItems. The adapter is handed these same list objects rather than copies. Reloads
 * triggered by refresh or the broadcast are skipped while the static actionMode is set. An
 * interstitial ad is loaded at setup and shown after a deletion whenever the stored purchase flag
 * is not "Purchased".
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
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltezo.deleted.pro.recover.deleted.messages.ChatActivity.OpenSingleChatActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.LClasses.StoragePaths;
import com.teltezo.deleted.pro.recover.deleted.messages.adapter.ChatListAdapter;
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

public class WhatsAppFragment extends Fragment {
    /**
     * Replaced by a freshly read and sorted list on every loadChats, so references taken earlier
     * keep pointing at the old list.
     */
    private List<ChatItem> chatItems;
    private ChatListAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout hideLayout;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Static, so it is shared by every instance of this fragment. Non-null means a selection is in
     * progress. onDestroyActionMode sets it back to null.
     */
    public static ActionMode actionMode;
    /**
     * Absolute paths of the files in the cache directory. loadFiles rebuilds it before each reload
     * and it is passed to the adapter.
     */
    private ArrayList<String> paths = new ArrayList<>();
    private File[] files;
    private ChatDatabase database;
    private boolean selectionMode = false;
    /**
     * After resetDisplayItems this is the very same list object as chatItems, so one position
     * indexes both.
     */
    private List<ChatItem> displayItems = new ArrayList<>();
    /**
     * Replaced by a new empty list when a selection starts and when the action mode ends. The
     * adapter receives a reference to it, not a copy.
     */
    private List<ChatItem> selectedItems = new ArrayList<>();
    Context context;
    private ProgressDialog progressDialog = null;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private boolean showAd = false;
    /**
     * Scratch fields written by the sort comparator during loadChats.
     */
    private Date date1, date2;
    /**
     * Kept so onDestroyView can unregister exactly the receiver registered here.
     */
    private BroadcastReceiver refreshReceiver;

    /**
     * Order matters. context must be set before getPurchaseStatus reads preferences. database must
     * exist before loadChats, and swipeLayout must be bound first because loadChats runs
     * onPreExecute on this thread inside execute(). progressDialog must exist before any deletion
     * uses it.
     */
    private void initViews(View view) {
        context = getContext();

        // A missing preference yields "", so the ad is loaded unless the stored value is exactly
        // "Purchased".
        if (!getPurchaseStatus().equals("Purchased")) {
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
            interstitialAd.setAdUnitId(getString(R.string.interstial_adds_keys));
            interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdStateListener());
        }

        database = new ChatDatabase(context);
        loadFiles();
        recyclerView = view.findViewById(R.id.rw_chat_titles);
        hideLayout = view.findViewById(R.id.hide_layout);
        swipeLayout = view.findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeResources(R.color.colorPrimary);
        progressDialog = new ProgressDialog(context);
        loadChats();
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onRefresh() {
                // While chats are selected the list is not reloaded, so selected positions keep
                // matching the rows on screen. Only the spinner is stopped.
                if (actionMode == null) {
                    loadChats();
                } else {
                    if (swipeLayout.isRefreshing()) swipeLayout.setRefreshing(false);
                }
            }
        });
        // Click opens the chat, long click starts selection.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new
                RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {

                        if (selectionMode) {
                            toggleSelection(position);
                        } else {
                            Intent intent = new Intent(context, OpenSingleChatActivity.class);
                            // The adapter's chat key for the row is both the title extra and the
                            // key used to look up the icon.
                            intent.putExtra("title", adapter.getChatKey(position));
                            Object image = adapter.findImagePath(adapter.getChatKey(position));
                            // The icon is either a file path or a resource id
                            if (image instanceof String) {
                                intent.putExtra("user_icon", (String) image);
                            } else {
                                // Any non-String result is cast to Integer and unboxed, so a null
                                // here would throw.
                                intent.putExtra("user_icon", (int) image);
                            }
                            // Any exception from starting the activity is ignored and the list
                            // stays as it is.
                            try {
                                startActivity(intent);
                            } catch (Exception ignored) {
                            }


                        }

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                        // Only the first long press creates a fresh selection and starts the
                        // action mode. Later long presses just toggle that row.
                        if (!selectionMode) {
                            selectedItems = new ArrayList<>();
                            selectionMode = true;
                            actionMode = getActivity().startActionMode(actionModeCallback);
                        }

                        toggleSelection(position);
                    }
                }));
        // Reload chats when a user action is broadcast
        if (context != null) {
            // The receiver is registered on every initViews call and unregistered in
            // onDestroyView.
            context.registerReceiver(refreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (actionMode == null) {
                        loadChats();
                    }
                }
            }, new IntentFilter("whatsdeleted.pro.recover.view.deleted.messages.USER_ACTION"));

        }
    }

    // Toggles selection of the chat at the given position
    private void toggleSelection(int position) {
        // Without an active action mode a click changes nothing. Example: select two rows and the
        // title reads "2". Deselect both and the title becomes "", so the mode is finished and
        // onDestroyActionMode clears the selection.
        if (actionMode != null) {
            // Membership relies on ChatItem's equals, so an equal item at another position also
            // counts as selected.
            if (selectedItems.contains(displayItems.get(position))) {
                selectedItems.remove(displayItems.get(position));

            } else {
                selectedItems.add(displayItems.get(position));
            }
            if (selectedItems.size() > 0) {
                actionMode.setTitle("" + selectedItems.size());
            } else {
                actionMode.setTitle("");
            }
            if (actionMode.getTitle().equals("")) {
                actionMode.finish();
            }
            updateAdapterSelection(position);
        }
    }

    // Passes the selection to the adapter and refreshes one row
    private void updateAdapterSelection(int position) {
        // Assigns the current list objects, so later changes to them are seen by the adapter on
        // its next redraw.
        adapter.selectedChats = selectedItems;
        adapter.chatObjects = displayItems;
        adapter.notifyItemChanged(position);
    }

    //Update views if we have no chat
    private void updateEmptyState() {
        // adapter stays null until the first loadChats has finished, and in that case the empty
        // view is left untouched.
        if (adapter != null) {
            if (adapter.getItemCount() == 0) {
                hideLayout.setVisibility(View.VISIBLE);

            } else {
                hideLayout.setVisibility(View.GONE);
            }
        }

        // Because every completed reload calls this, a reload always ends any selection in
        // progress.
        if (actionMode != null) {
            actionMode.finish();
        }

    }



    // Action mode for deleting selected chats
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_delete_chat, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            if (item.getItemId() == R.id.delete) {
                AlertDialog.Builder builder;
                // From Lollipop on, the dialog uses the framework's Material light alert theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(context);
                }
                builder.setTitle(Html.fromHtml("")).setMessage("Are you sure you to erase chat ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @SuppressLint("StaticFieldLeak")
                            public void onClick(DialogInterface dialog, int which) {

                                // onPreExecute shows a non-cancellable progress dialog on the UI
                                // thread. doInBackground then deletes, and onPostExecute dismisses
                                // the dialog and reloads.
                                new AsyncTask<Void, Void, Void>() {

                                    @Override
                                    protected Void doInBackground(Void... params) {

                                        try {
                                            // For each selected chat, its messages, its chat entry
                                            // and its files are removed by name. An exception
                                            // stops the loop for the remaining chats and is
                                            // ignored.
                                            for (int i = 0; i < selectedItems.size(); i++) {

                                                database.deleteMessages(selectedItems.get(i).getName());
                                                database.deleteChat(selectedItems.get(i).getName());
                                                database.deleteChatFiles(selectedItems.get(i).getName());

                                            }
                                        } catch (Exception ignored) {
                                        }

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // The reload's onPostExecute calls updateEmptyState, which
                                        // finishes the action mode and so clears the selection.
                                        loadChats();
                                        showAdIfNotPurchased();
                                        Toast.makeText(context, "Chat Erased", Toast.LENGTH_SHORT).show();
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
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                // The dialog can be closed with Back but not by touching outside it.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);


                // Button colours are set after show(), because the dialog's buttons are only
                // available once it has been shown.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                return true;
            } else if (item.getItemId() == R.id.select_all) {

                // Select-all falls through to return false.
                selectAll();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Restores the non-selection state for taps, refreshes and broadcasts, then redraws
            // every row without highlights.
            actionMode = null;
            selectionMode = false;
            selectedItems = new ArrayList<>();
            refreshAdapter();
        }
    };

    // Shows all loaded chats
    private void resetDisplayItems() {
        // Aliases the two lists rather than copying.
        displayItems = chatItems;
    }

    /**
     * Refreshes paths from the cache directory. If that is not a directory or cannot be listed,
     * paths stays empty.
     */
    private void loadFiles() {
        paths = new ArrayList<>();

        File dir = new File(StoragePaths.cacheDir.getPath());
        if (dir.isDirectory()) {
            files = dir.listFiles();
            if (files != null) for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Returns "" when no value has been stored under the key.
     */
    private String getPurchaseStatus() {
        SharedPreferences preferences = context.getSharedPreferences("check_Purchased", Context.MODE_PRIVATE);
        return preferences.getString("Value", "");

    }

    private void showAdIfNotPurchased() {
        if (!getPurchaseStatus().equals("Purchased")) {
            showAd = true;
            showInterstitial();
        }
    }

    // Loads all chats from the database, newest first
    @SuppressLint("StaticFieldLeak")
    private void loadChats() {
        // Each run builds a new adapter and layout manager from the freshly loaded lists. This
        // also discards any selection state the old adapter had.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                chatItems = database.getAllChats();
                // Sorts newest first by returning date2.compareTo(date1). Example: A at 10:00 and
                // B at 11:00 on the same day gives compare(A, B) > 0, so B comes first. If either
                // date is null, the pair compares as equal.
                Collections.sort(chatItems, new Comparator<ChatItem>() {
                    @Override
                    public int compare(ChatItem chatItem, ChatItem t1) {
                        // Dates must match the pattern with milliseconds. A ParseException is
                        // printed, and the field then keeps its previous value.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        if (chatItem.getDate() != null && t1.getDate() != null) {
                            try {
                                date1 = simpleDateFormat.parse(chatItem.getDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            try {
                                date2 = simpleDateFormat.parse(t1.getDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return date2.compareTo(date1);
                        } else {
                            return 0;
                        }


                    }
                });


                // Runs on the background thread after sorting, so both lists hold the sorted order
                // before onPostExecute reads them.
                resetDisplayItems();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (swipeLayout.isRefreshing()) swipeLayout.setRefreshing(false);
                try {

                    // Any exception while building or attaching the adapter is ignored, and the
                    // previous adapter remains.
                    adapter = new ChatListAdapter(context, chatItems, paths, displayItems,
                            selectedItems);

                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);
                } catch (Exception ignored) {
                }
                updateEmptyState();
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onPreExecute() {
                // Shows the spinner even when the reload came from a broadcast or a deletion.
                // paths is rebuilt before the background query starts.
                if (!swipeLayout.isRefreshing()) swipeLayout.setRefreshing(true);
                loadFiles();
                super.onPreExecute();
            }
        }.execute();

    }

    // Passes the selection to the adapter and refreshes all rows
    private void refreshAdapter() {
        // Unlike updateAdapterSelection, this redraws every row, as needed after select-all or
        // clearing the selection.
        adapter.selectedChats = selectedItems;
        adapter.chatObjects = displayItems;
        adapter.notifyDataSetChanged();
    }

    //Select all chats
    private void selectAll() {
        // Loops up to chatItems.size() but reads displayItems, which relies on the two lists being
        // the same object after a reload.
        if (actionMode != null) {

            for (int i = 0; i < chatItems.size(); i++) {
                if (!selectedItems.contains(displayItems.get(i))) {
                    selectedItems.add(displayItems.get(i));
                }
            }

            if (selectedItems.size() > 0) {
                // The title shows the total number of chats.
                actionMode.setTitle("" + chatItems.size());
            } else {
                actionMode.setTitle("");
            }
            refreshAdapter();
        }
    }

    /**
     * Called only for non-purchasers, for whom interstitialAd was created in initViews. If no ad
     * is ready yet, a new load is requested and onAdLoaded shows it because showAd is true.
     */
    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }
    }

    class AdStateListener extends com.google.android.gms.ads.AdListener {
        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {

        }

        @Override
        public void onAdLoaded() {
            // An ad that finishes loading at setup is not shown. It is shown only once a deletion
            // has set showAd.
            if (showAd) {
                interstitialAd.show();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whats_app, container, false);

        // Enables vector drawables loaded from resources through AppCompat before the views are
        // set up.
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters on the same context used for registration, balancing the registration made
        // in initViews for this view.
        if (refreshReceiver != null) context.unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible the empty state is refreshed, which also ends any
        // selection. When it is hidden, an active selection is finished.
        if (isVisibleToUser) {
            updateEmptyState();
        } else {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }
}
