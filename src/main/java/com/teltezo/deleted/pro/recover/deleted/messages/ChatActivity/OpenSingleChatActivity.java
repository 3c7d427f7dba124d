/*
 * Shows one conversation's stored messages, read from ChatDatabase by the title passed in the
 * launching intent. When NotiService_Sticky.pendingNotifications holds a reply session under that
 * same title, the user can also send a reply. Messages reload on a background AsyncTask after a
 * reply is sent, after selection mode ends, and whenever a USER_ACTION broadcast arrives. A long
 * press starts an ActionMode in which taps toggle selection, and its delete action erases the
 * selected messages and removes the chat itself once none remain. A SharedPreferences counter
 * rises on each back navigation and shows an interstitial ad when it reaches 4, unless the stored
 * purchase flag reads "Purchased".
 */
package com.teltezo.deleted.pro.recover.deleted.messages.ChatActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.teltezo.deleted.pro.recover.deleted.messages.MainActivity.MainWaliActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.NotiService.NotiService_Sticky;
import com.teltezo.deleted.pro.recover.deleted.messages.SplashNStartupActivity.SplashActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.ads.AdBannerLoader;
import com.teltezo.deleted.pro.recover.deleted.messages.adapter.ChatAdapter;
import com.teltezo.deleted.pro.recover.deleted.messages.database.ChatDatabase;
import com.teltezo.deleted.pro.recover.deleted.messages.database.ChatMessage;
import com.teltezo.deleted.pro.recover.deleted.messages.reply.model.ReplySender;
import com.teltezo.deleted.pro.recover.deleted.messages.k.RecyclerItemClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class OpenSingleChatActivity extends AppCompatActivity {
    /**
     * The field is static, so it always holds the date view of the most recently initialised
     * instance.
     */
    public static TextView dateView;
    /**
     * The reply session for chatTitle, refreshed by updateReplyVisibility. A null value means
     * replying is impossible, and the reply bar is hidden.
     */
    ReplySender chatSession;
    /**
     * Filled by loadMessages from the database. It is not queried while chatTitle is empty.
     */
    List<ChatMessage> chatMessages;
    ChatDatabase chatDatabase;
    TextView titleView;
    RecyclerView chatList;
    RelativeLayout backLayout;
    EditText replyEditText;
    RelativeLayout replyLayout;
    CircleImageView profileImage;
    ImageView sendButton;
    /**
     * The key used for the database and for the pending-notification lookup. It is read from the
     * "title" extra.
     */
    String chatTitle = "";
    private ProgressDialog progressDialog = null;
    /**
     * Set from the "Check_Back" extra. When true, back opens SplashActivity instead of returning
     * to the previous screen.
     */
    boolean backFlag = false;
    ChatAdapter chatAdapter;
    /**
     * True from the first long press until the ActionMode is destroyed.
     */
    boolean selectionMode = false;
    /**
     * After copyMessagesToVisible this is the same list object as chatMessages, so one position
     * indexes both.
     */
    List<ChatMessage> visibleMessages = new ArrayList<>();
    Menu actionMenu;
    /**
     * A new list is created when selection starts and again when it ends, so no selection carries
     * over from one session to the next.
     */
    List<ChatMessage> selectedMessages = new ArrayList<>();
    ActionMode actionMode;
    com.google.android.gms.ads.InterstitialAd interstitialAd;
    private AdBannerLoader bannerAdManager;
    /**
     * Registered on the application context in initViews and unregistered in onDestroy.
     */
    BroadcastReceiver refreshReceiver;
    private ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            // Delete asks for confirmation first. Only "Yes" starts the background removal.
            if (menuItem.getItemId() == R.id.delete) {

                AlertDialog.Builder builder = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(OpenSingleChatActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(OpenSingleChatActivity.this);
                }

                builder


                        .setTitle(Html.fromHtml("")).setMessage("Are you sure you to erase chat ?")


                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {


                            @Override

                            @SuppressLint("StaticFieldLeak")
                            public void onClick(DialogInterface dialog, int which) {
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        try {
                                            // Each selected message is deleted by its text. An
                                            // exception ends the loop quietly, and any remaining
                                            // items are skipped.
                                            for (int i = 0; i < selectedMessages.size(); i++) {
                                                chatDatabase.deleteMessage(selectedMessages.get(i).getMessage());
                                            }
                                        } catch (Exception e) {

                                        }

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);

                                        // Once the chat has no messages left, its entry is
                                        // removed, listeners are told to reload, and the screen
                                        // closes.
                                        if (chatDatabase.getMessageCount(chatTitle) == 0) {

                                            chatDatabase.deleteChat(chatTitle);
                                            sendRefreshBroadcast();
                                            finish();
                                            onBackPressed();
                                        }
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // Finishing the action mode runs onDestroyActionMode,
                                        // which clears the selection and reloads the list from the
                                        // database.
                                        if (actionMode != null) {
                                            actionMode.finish();

                                        }
                                        chatAdapter.notifyDataSetChanged();
                                        Toast.makeText(OpenSingleChatActivity.this, "Chat Erased", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        // progressDialog is created in initViews, which runs
                                        // before any action mode can start. The dialog cannot be
                                        // dismissed while the deletion runs.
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


                                // ignore, just dismiss


                            }


                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // getButton returns the dialog buttons only after show() has built the dialog, so
                // the button colours are set after showing.
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(false);
                Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton.setTextColor(getResources().getColor(R.color.colorPrimary));
                Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                pbutton.setTextColor(getResources().getColor(R.color.colorPrimary));
                return true;
            } else if (menuItem.getItemId() == R.id.select_all) {
                selectAll();

            }
            // Only the delete branch reports the click as handled.
            return false;
        }


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete_single_activity, menu);
            actionMenu = menu;
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resets all selection state and reloads, so the rebuilt adapter shows no selection
            // highlight.
            actionMode = null;
            selectionMode = false;
            selectedMessages = new ArrayList<>();
            loadMessages();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    };

    private void openVideosTab() {
        // Switches the static pager of MainWaliActivity. The tab indices used across these helpers
        // are images 0, videos 1, voice notes 4, audio 5 and documents 6.
        MainWaliActivity.viewPager.setCurrentItem(1);
    }

    private void openVoiceNotesTab() {
        MainWaliActivity.viewPager.setCurrentItem(4);

    }

    // Initialize views
    private void initViews() {
        // The ad objects are created only when the purchase flag is not "Purchased". The
        // interstitial is shown only through showInterstitialIfNotPurchased, which checks the same
        // flag.
        if (!getPurchaseState().equals("Purchased")) {
            MobileAds.initialize(this, getString(R.string.appid));
            this.bannerAdManager = new AdBannerLoader(this);
            this.bannerAdManager.loadBanner(findViewById(R.id.banner));
            this.interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            this.interstitialAd.setAdUnitId(getString(R.string.interstial_adds_keys));
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        chatList = findViewById(R.id.rw_Chat_List);
        backLayout = findViewById(R.id.rl_back);
        RelativeLayout titleLayout = findViewById(R.id.rl_title);
        titleView = findViewById(R.id.tv_title);
        profileImage = findViewById(R.id.iv_Dp);
        dateView = findViewById(R.id.tv_date);
        replyEditText = findViewById(R.id.ed_reply);
        sendButton = findViewById(R.id.iv_send);
        replyLayout = findViewById(R.id.rl_edittext);
        progressDialog = new ProgressDialog(this);

        ImageView downicon = findViewById(R.id.img_move_top);
        chatDatabase = new ChatDatabase(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // A failure while reading the extras leaves the defaults: an empty title and a false
            // backFlag.
            try {
                chatTitle = extras.getString("title");
                backFlag = extras.getBoolean("Check_Back", false);

            } catch (Exception e) {

            }
        }
        // Opening the chat sets its stored count to 0. The broadcast that follows lets other
        // screens reload and pick up the new count.
        chatDatabase.updateMessageCount(chatTitle, 0);

        sendRefreshBroadcast();
        // OnClick listener


        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors onBackPressed, except that it also calls finish before going back.
                if (backFlag) {
                    Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                    finish();
                    startActivity(i);

                } else {
                    // Worked trace starting from a counter of 0: four backs raise it to 4, and the
                    // fifth shows the ad, resets to 0, then increments to 1. After that, an ad
                    // appears on every fourth back.
                    if (getAdCounter() == 4) {
                        showInterstitialIfNotPurchased();
                        resetAdCounter();
                    }
                    incrementAdCounter();
                    finish();
                    onBackPressed();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });
        loadMessages();
        titleView.setText("" + chatTitle);

        updateReplyVisibility();
        if (getApplicationContext() != null) {
            // Registered on the application context, and unregistered in onDestroy.
            getApplicationContext().registerReceiver(refreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadMessages();
                }
            }, new IntentFilter("whatsdeleted.pro.recover.view.deleted.messages" + ".USER_ACTION"));
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replying needs a live session and non-empty text. The text goes out through the
                // session and is stored trimmed with the flag "1". The input is then cleared and
                // the list reloaded.
                String msg = replyEditText.getText().toString();
                Toast toast;
                String title = chatTitle;
                try {
                    if (chatSession != null) {
                        if (msg.equals("")) {
                            toast = Toast.makeText(OpenSingleChatActivity.this, "Enter some text first!", Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        }


                        chatSession.sendReply(getApplicationContext(), "" + msg);
                        try {
                            if (title != null)
                                chatDatabase.addWhatsAppMessage(title.trim(), msg.trim(), "1");
                        } catch (Exception e) {

                        }
                        replyEditText.setText("");
                        loadMessages();

                    } else {
                        // With no session the reply bar is hidden, so the user cannot try again
                        // until updateReplyVisibility finds a session.
                        replyLayout.setVisibility(View.GONE);
                        toast = Toast.makeText(OpenSingleChatActivity.this, "Session Expired", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (PendingIntent.CanceledException e) {
                    // Raised by sendReply when the session's pending intent has been cancelled.
                    Toast.makeText(OpenSingleChatActivity.this, "No", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();

                }


            }
        });
        this.chatList.addOnItemTouchListener(new RecyclerItemClickListener(this, this.chatList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // Only the first long press starts the action mode. Every long press, including
                // that first one, toggles the item it hits.
                if (!selectionMode) {
                    selectedMessages = new ArrayList<>();
                    selectionMode = true;
                    actionMode = startActionMode(actionCallback); // Start Action Mode
                }
                toggleSelection(position);
            }

            @Override
            public void onItemClick(View view, int position) {
                if (selectionMode) {
                    toggleSelection(position);
                } else {

                    // Outside selection mode, a tap checks the message text against fixed marker
                    // sequences in order. The first match switches the main pager to the matching
                    // tab, and a message with no marker does nothing.
                    if (chatMessages.get(position).getMessage().contains("\ud83d\udcf7")) {
                        openImagesTab();
                    } else if (chatMessages.get(position).getMessage().contains("\ud83c\udfa5")) {

                        openVideosTab();
                    }


                    else if (chatMessages.get(position).getMessage().contains("\ud83c\udfa4")) {

                        openVoiceNotesTab();
                    }


                    else if (chatMessages.get(position).getMessage().contains("\ud83d\udcc4")) {

                        openDocumentsTab();

                    }
                    else if (chatMessages.get(position).getMessage().contains("\ud83c\udfb5")) {

                        openAudioTab();

                    }





                }
            }
        }));
        chatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int leftWas, int topWas, int rightWas, int bottomWas) {
                // When the list's bottom edge moves up, it scrolls to the last message so the
                // newest entry stays in view.
                if (bottom < bottomWas) {
                    chatList.smoothScrollToPosition(chatMessages.size() - 1);
                }
            }
        });
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String iconPath = intent.getStringExtra("user_icon");
                // The same key is read both as a string and as an int. Bundle returns the -1
                // default when the stored value is not an int, and in that case the string path is
                // loaded instead of a resource id.
                final int iconID = intent.getIntExtra("user_icon", -1);
                RequestBuilder<Drawable> request;
                if (iconID == -1) {
                    Log.e("ICON_PATH", iconPath);
                    request = Glide.with(OpenSingleChatActivity.this).load(iconPath);
                } else request = Glide.with(this).load(Integer.valueOf(iconID));
                request.into(profileImage);
            }
        } catch (Exception e) {

        }

    }

    @SuppressLint("StaticFieldLeak")
    private void loadMessages() {
        // Load messages from database & apply to adapter
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Runs on a background thread. visibleMessages is then aliased to the freshly
                // loaded list.
                if (!chatTitle.equals("")) chatMessages = chatDatabase.getMessages(chatTitle);
                copyMessagesToVisible();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Each load builds a new adapter and layout manager around the current lists, then
                // scrolls to the last message.
                chatAdapter = new ChatAdapter(OpenSingleChatActivity.this, chatMessages, visibleMessages, selectedMessages);
                LinearLayoutManager llm = new LinearLayoutManager(OpenSingleChatActivity.this);
                chatList.setLayoutManager(llm);
                chatList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
                chatList.setAdapter(chatAdapter);
                chatList.scrollToPosition(chatMessages.size() - 1);
                updateReplyVisibility();
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }
        }.execute();

    }

    private void sendRefreshBroadcast() {
        Log.e("BC_", "SENT");
        // The action string matches the filter registered in initViews.
        Intent intent = new Intent("whatsdeleted.pro.recover.view.deleted.messages" + ".USER_ACTION");
        sendBroadcast(intent);
    }

    /**
     * Reads, adds one and writes back. apply updates the in-memory preferences at once, so the
     * next getAdCounter sees the new value.
     */
    private void incrementAdCounter() {
        int counter = getAdCounter();
        SharedPreferences.Editor editor = getSharedPreferences("first_ad", MODE_PRIVATE).edit();
        counter++;
        editor.putInt("Value", counter);
        editor.apply();

    }

    private void resetAdCounter() {
        SharedPreferences.Editor editor = getSharedPreferences("first_ad", MODE_PRIVATE).edit();
        editor.putInt("Value", 0);
        editor.apply();


    }

    private void updateReplyVisibility() {
        // Update reply layout
        chatSession = NotiService_Sticky.pendingNotifications.get(chatTitle);
        if (chatSession != null) replyLayout.setVisibility(View.VISIBLE);
        else replyLayout.setVisibility(View.GONE);
    }


    private String getPurchaseState() {
        // Defaults to an empty string, which counts as not purchased.
        return getSharedPreferences("check_Purchased", 0).getString("Value", "");
    }

    // Get Ad Counter Value
    private int getAdCounter() {
        return getSharedPreferences("first_ad", MODE_PRIVATE).getInt("Value", 0);
    }

    // Show Interstitial
    private void showInterstitialIfNotPurchased() {
        if (!getPurchaseState().equals("Purchased")) {
            showInterstitialAd();
        }

    }

    private void openAudioTab() {

        MainWaliActivity.viewPager.setCurrentItem(5);

    }

    private void openDocumentsTab() {
        MainWaliActivity.viewPager.setCurrentItem(6);

    }

    private void openImagesTab() {
        MainWaliActivity.viewPager.setCurrentItem(0);

    }

    /**
     * Works only while the action mode is active. Membership is decided by List.contains, which
     * compares with equals. For example, selecting two messages and then tapping both again leaves
     * the title empty, which ends the mode and triggers a reload.
     */
    public void toggleSelection(int position) {
        if (actionMode != null) {
            if (selectedMessages.contains(visibleMessages.get(position)))
                selectedMessages.remove(visibleMessages.get(position));
            else selectedMessages.add(visibleMessages.get(position));
            if (selectedMessages.size() > 0)
                actionMode.setTitle("" + selectedMessages.size());
            else actionMode.setTitle("");
            if (actionMode.getTitle().equals(""))
                actionMode.finish();
            refreshAdapter();
        }
    }

    /**
     * Colours the status bar on API 21 and above. onCreate guards the call with a try block.
     */
    public void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_battery_bar_chat));
        }
    }

    @Override
    public void onBackPressed() {
        if (backFlag) {
            Intent i = new Intent(getApplicationContext(), SplashActivity.class);
            finish();
            startActivity(i);

        } else {
            if (getAdCounter() == 4) {
                showInterstitialIfNotPurchased();
                resetAdCounter();

            }
            incrementAdCounter();
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabled before setContentView so that vector drawables in the layout can be inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // set status bar color
        try {
            applyStatusBarColor();
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_open_single_chat); // set content view
        // initViews
        initViews();


    }

    @Override
    protected void onResume() {
        // The reply session may have been added or removed while the screen was in the background.
        updateReplyVisibility();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (refreshReceiver != null) getApplicationContext().unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * This aliases the list rather than copying it, so later changes to one are seen through the
     * other.
     */
    public void copyMessagesToVisible() {
        visibleMessages = chatMessages;
    }

    /**
     * Pushes the current selection and list references into the adapter, then redraws every row.
     */
    public void refreshAdapter() {
        chatAdapter.selectedItems = selectedMessages;
        chatAdapter.allItems = visibleMessages;
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Adds every message not already selected. For example, with 5 messages and 2 already
     * selected, it adds 3 and sets the title to "5".
     */
    public void selectAll() {
        // Select all items to delete
        if (actionMode != null) {
            int n = 0;
            while (n < chatMessages.size()) {
                if (!selectedMessages.contains(visibleMessages.get(n)))
                    selectedMessages.add(visibleMessages.get(n));
                ++n;
            }
            if (selectedMessages.size() > 0)
                actionMode.setTitle("" + chatMessages.size());
            else actionMode.setTitle("");
            refreshAdapter();
        }
    }

    public void showInterstitialAd() {
        // If no ad is ready, a load is started instead. The listener set afterwards shows the ad
        // once that load finishes, and it replaces any listener set earlier.
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        } else this.interstitialAd.loadAd(new AdRequest.Builder().build());
        this.interstitialAd.setAdListener(new InterstitialAdListener());
    }

    /**
     * Only onAdLoaded acts, by showing the loaded ad at once. The failure and close callbacks do
     * nothing.
     */
    class InterstitialAdListener extends com.google.android.gms.ads.AdListener {
        @Override
        public void onAdFailedToLoad(int i) {

        }

        @Override
        public void onAdLoaded() {
            interstitialAd.show();
        }

        @Override
        public void onAdClosed() {

        }


    }
}
