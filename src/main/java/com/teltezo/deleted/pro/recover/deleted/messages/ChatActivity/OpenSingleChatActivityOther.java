/*
 * Shows the stored messages of one conversation, picked by the "title" intent extra, in a reversed
 * list and lets the user select and erase them. onCreate calls initViews, which wires views and
 * listeners and starts loadChats; loadChats reads messages off the main thread and builds a new
 * adapter each time it finishes. A long press opens an action mode, after which taps toggle items
 * in selectedChats through toggleSelection and refreshAdapter. Ending the action mode clears the
 * selection and reloads. The delete action removes the selected rows in the background and closes
 * the screen once the conversation has no messages left.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.ChatActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.google.android.gms.ads.MobileAds;
import com.teltezo.deleted.pro.recover.deleted.messages.ads.AdBannerLoader;
import com.teltezo.deleted.pro.recover.deleted.messages.adapter.ReversedChatAdapter;
import com.teltezo.deleted.pro.recover.deleted.messages.database.ChatDatabase;
import com.teltezo.deleted.pro.recover.deleted.messages.database.ChatMessage;
import com.teltezo.deleted.pro.recover.deleted.messages.k.RecyclerItemClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class OpenSingleChatActivityOther extends AppCompatActivity {

    ChatDatabase chatDatabase;
    RecyclerView chatRecyclerView;
    TextView titleView;
    /**
     * Stays empty until initViews reads the "title" extra; loadChats queries the database only
     * when it is non-empty.
     */
    String chatTitle = "";
    RelativeLayout backLayout;
    SwipeRefreshLayout refreshLayout;
    /**
     * Filled by loadChats; prepareDisplayedChats points displayedChats at this same list, not a
     * copy, so after each load both refer to the same messages.
     */
    List<ChatMessage> chatMessages;
    ReversedChatAdapter chatAdapter;
    private AdBannerLoader bannerAd;
    /**
     * Returns the "Value" string from the "check_Purchased" preferences, or an empty string when
     * none is stored; only the exact value "Purchased" turns ads off in initViews.
     */
    private String getPurchaseValue() {
        SharedPreferences shared = getSharedPreferences("check_Purchased", MODE_PRIVATE);
        return (shared.getString("Value", ""));
    }
    private ProgressDialog progressDialog = null;
    ImageView moveTopButton;
    boolean inSelectionMode = false;
    ActionMode actionMode;
    Menu menu;
    List<ChatMessage> displayedChats = new ArrayList<>();
    /**
     * Messages chosen in the action mode; a new list replaces it whenever a selection starts or
     * ends, which is why refreshAdapter hands the current list to the adapter again.
     */
    List<ChatMessage> selectedChats = new ArrayList<>();
    CircleImageView userIcon;

    private void initViews() {

        // Ads are set up and the banner loaded whenever the stored value is not "Purchased",
        // including when nothing is stored.
        if (!getPurchaseValue().equals("Purchased")) {
            MobileAds.initialize(this, getString(R.string.appid));
            bannerAd = new AdBannerLoader(this);
            RelativeLayout bannerLayout = findViewById(R.id.banner);
            bannerAd.loadBanner(bannerLayout);
        }

        chatRecyclerView = findViewById(R.id.rw_Chat_List);
        refreshLayout = findViewById(R.id.swipe_layout);
        backLayout = findViewById(R.id.rl_back);
        RelativeLayout titleLayout = findViewById(R.id.rl_title);
        titleView = findViewById(R.id.tv_title);
        userIcon=findViewById(R.id.iv_Dp);
        progressDialog = new ProgressDialog(this);
        moveTopButton = findViewById(R.id.img_move_top);
        moveTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to adapter position 0, which toggleSelection maps to the last element of
                // displayedChats because the list is shown reversed.
                chatRecyclerView.getLayoutManager().scrollToPosition(0);
            }
        });
        chatDatabase = new ChatDatabase(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The title selects which conversation loadChats queries and is also shown in the
            // header.
            try {
                chatTitle = extras.getString("title");
            } catch (Exception ignored) {
            }
        }
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                onBackPressed();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        loadChats();

        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Pulling to refresh reruns the same load, which rebuilds the adapter from the database.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onRefresh() {
                loadChats();
            }
        });
        chatRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, chatRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Plain taps do nothing until a long press has started selection mode.
                if (inSelectionMode) {
                    toggleSelection(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

                // The first long press starts a fresh selection and the action mode; later long
                // presses only toggle the pressed item, like a tap.
                if (!inSelectionMode) {
                    selectedChats = new ArrayList<>();
                    inSelectionMode = true;
                    actionMode = startActionMode(actionModeCallback);
                }

                toggleSelection(position);
            }
        }));
        titleView.setText("" + chatTitle);
        // Any failure while loading the icon is swallowed, leaving userIcon unchanged.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // The same "user_icon" extra is read both as a string path and as an int resource
                // id; getIntExtra falls back to -1 when no int was passed, and then the string
                // path is loaded instead.
                String path = getIntent().getStringExtra("user_icon");
                int icon = getIntent().getIntExtra("user_icon", -1);
                RequestBuilder<Drawable> request;
                if(icon == -1) {
                    Log.e("ICON_PATH", path);
                    request = Glide.with(this).load(path);
                } else    request = Glide.with(this).load(Integer.valueOf(icon));
                request.into(userIcon);
            }
        }
        catch (Exception ex) {
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadChats() {
        // onPreExecute shows the refresh spinner, doInBackground reads messages for chatTitle and
        // aliases displayedChats to them, and onPostExecute hides the spinner and installs a new
        // adapter and layout manager.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // With an empty title chatMessages keeps its previous value, which is null before
                // the first load.
                if (!chatTitle.equals("")) {
                    chatMessages = chatDatabase.getChatMessages(chatTitle);
                }
                prepareDisplayedChats();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoids) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // Passing selectedChats here means a reload started by onDestroyActionMode, which
                // has just replaced it with an empty list, shows nothing selected.
                chatAdapter = new ReversedChatAdapter(OpenSingleChatActivityOther.this, chatMessages, displayedChats, selectedChats);
                LinearLayoutManager llm = new LinearLayoutManager(OpenSingleChatActivityOther.this);
                chatRecyclerView.setLayoutManager(llm);
                chatRecyclerView.setItemAnimator(new DefaultItemAnimator());
                chatRecyclerView.setAdapter(chatAdapter);
                super.onPostExecute(aVoids);
            }

            @Override
            protected void onPreExecute() {
                if (!refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(true);
                }
                super.onPreExecute();
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint({"StaticFieldLeak", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets AppCompat use vector drawable resources on platforms without native support.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // A failure while styling the status bar is ignored, so the layout is still set and
        // initialised.
        try {
            applyStatusBarStyle();
        } catch (Exception ignored) {
        }
        setContentView(R.layout.activity_open_single_chat_other);
        initViews();
    }
    /**
     * On API 21 and later, leaves fullscreen mode and colours the status bar with
     * color_battery_bar_chat; earlier versions keep the default bar.
     */
    public void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_battery_bar_chat));
        }
    }

    /**
     * Assigns the reference rather than copying, so displayedChats and chatMessages are one list
     * and indexes match in selectAll and toggleSelection.
     */
    public void prepareDisplayedChats() {
        displayedChats = this.chatMessages;
    }
    /**
     * Tells receivers registered for the USER_ACTION_OTHER action that a whole conversation was
     * removed; called only after its last message is deleted.
     */
    private void sendUserActionBroadcast() {
        Log.e("BC_","SENT");
        Intent intent = new Intent("whatsdeleted.pro.recover.view.deleted.messages.USER_ACTION_OTHER");
        sendBroadcast(intent);
    }

    /**
     * Handles the selection toolbar: it inflates the delete menu, runs deletion or select-all, and
     * resets selection state when the mode ends.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_delete_single_activity, menu);
            OpenSingleChatActivityOther.this.menu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.delete) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(OpenSingleChatActivityOther.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else
                    builder = new AlertDialog.Builder(OpenSingleChatActivityOther.this);
                // Confirming starts a background deletion; the negative button does nothing, so
                // the action mode and selection stay open.
                builder.setTitle(Html.fromHtml("")).setMessage("Are you sure you to erase chat ?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @SuppressLint("StaticFieldLeak")
                    public void onClick(DialogInterface dialog, int which) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                // The try surrounds the whole loop, so an exception on one id ends
                                // the loop and the task goes on to onPostExecute.
                                try {
                                    for (int i = 0; i < selectedChats.size(); i++) {
                                        chatDatabase.deleteOtherAppMessage(selectedChats.get(i).getId());
                                    }
                                } catch (Exception ignored) {
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // If no messages remain under chatTitle, the conversation record
                                // itself is deleted, receivers are told by broadcast, and this
                                // screen closes.
                                if (chatDatabase.getOtherAppMessageCount(chatTitle) == 0) {
                                    chatDatabase.deleteOtherAppChat(chatTitle);
                                    sendUserActionBroadcast();
                                    finish();
                                    onBackPressed();
                                }
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // Finishing the action mode runs onDestroyActionMode, which clears
                                // the selection and reloads from the database so erased rows
                                // disappear.
                                if (actionMode != null) {
                                    actionMode.finish();
                                }
                                chatAdapter.notifyDataSetChanged();
                                Toast.makeText(OpenSingleChatActivityOther.this, "Chat Erased", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // The user cannot dismiss this dialog while deletions run;
                                // onPostExecute closes it.
                                progressDialog.setMessage("Please wait...");
                                progressDialog.show();
                                progressDialog.setCancelable(false);
                                progressDialog.setCanceledOnTouchOutside(false);
                            }
                        }.execute();
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // getButton is called after show(), when the dialog's buttons exist, so their
                // colours can be set.
                final AlertDialog dialog = builder.create();
                dialog.show();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton.setTextColor(getResources().getColor(R.color.colorPrimary));
                Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                pbutton.setTextColor(getResources().getColor(R.color.colorPrimary));

                return true;
            } else if (item.getItemId() == R.id.select_all) {
                // Select all still falls through to return false below.
                selectAll();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs whenever the action mode ends: by the back action, by toggleSelection emptying
            // the selection, or after a deletion.
            actionMode = null;
            inSelectionMode = false;
            selectedChats = new ArrayList<ChatMessage>();
            loadChats();
        }
    };
    /**
     * Does nothing outside the action mode; otherwise adds each displayed message not yet
     * selected, so with 10 messages and 3 selected, 7 are added and the title shows 10.
     */
    public void selectAll() {
        if (actionMode != null) {
            for (int i = 0; i < chatMessages.size(); i++) {
                if (!selectedChats.contains(displayedChats.get(i))) {
                    selectedChats.add(displayedChats.get(i));
                }
            }
            actionMode.setTitle(selectedChats.size() > 0? "" + chatMessages.size() :"");
            refreshAdapter();
        }
    }
    /**
     * Positions count from the reversed adapter, so with 10 messages position 0 maps to index 9
     * and position 9 to index 0. Unselecting the last item sets an empty title, which finishes the
     * action mode.
     */
    public void toggleSelection(int idx) {
        if (null != actionMode) {
            // Checking if the item is in checked state or not, if so unselect the item
            // (the list is shown in reverse order, so the position is mirrored)
            if (selectedChats.contains(
                    displayedChats.get(displayedChats.size()-1-idx))) {
                selectedChats.remove(
                        displayedChats.get(displayedChats.size()-1-idx));

            } else {
                selectedChats.add(
                        displayedChats.get(displayedChats.size()-1-idx));
            }

            if (selectedChats.size()>0)
            actionMode.setTitle("" + selectedChats.size());
            else
            actionMode.setTitle("");

            if (actionMode.getTitle().equals("")) {
                actionMode.finish();
            }

            refreshAdapter();
        }
    }
    public void refreshAdapter() {
        // The adapter gets the current lists again because selectedChats may have been replaced
        // since the adapter was built.
        chatAdapter.selectedItems = selectedChats;
        chatAdapter.allItems=displayedChats;
        chatAdapter.notifyDataSetChanged();
    }

}
