/*
 * Runs a settings screen in which each of eight switches is mirrored to one boolean stored in its
 * own SharedPreferences file, and an icon and a label next to it are tinted to show the state.
 * onCreate inflates the layout and then calls setupViews. setupViews looks up the views, shows a
 * banner ad unless the purchase flag reads "Purchased", and reads every stored flag to set the
 * switches and colours. Only after that does it attach the listeners that write changes back. The
 * duplication and hidden-data switches store true only after a confirmation dialog, and a
 * clear-all button empties the ChatDatabase tables after its own confirmation.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.SettingActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.teltezo.deleted.pro.recover.deleted.messages.ads.AdBannerLoader;
import com.teltezo.deleted.pro.recover.deleted.messages.database.ChatDatabase;

/**
 * Screen state lives in the view fields and in eight preference files. Each file is paired with
 * one key, from "btnimage"/"checked1" through "btnhidedata"/"checked8", and both the initial read
 * and the listeners use the same pairs.
 */
public class SettingActivity extends AppCompatActivity {
    /**
     * Public switch references are assigned in setupViews and are null until it runs.
     */
    public Switch statusSwitch;
    public Switch duplicateSwitch;

    public Switch hiddenDataSwitch;
     /**
      * Each preference field is first assigned in setupViews and reassigned by its switch's
      * listener. The lookup by name gives the same stored data each time, so the reassignment does
      * not change what is read or written.
      */
     SharedPreferences imagePrefs;
     SharedPreferences videoPrefs;
     SharedPreferences audioPrefs;
     SharedPreferences documentPrefs;

     SharedPreferences voicePrefs;
     SharedPreferences statusPrefs;
     SharedPreferences duplicatePrefs;
     SharedPreferences hiddenDataPrefs;
    /**
     * The banner loader is created only for users whose purchase flag is not "Purchased".
     * Otherwise it stays null.
     */
    private AdBannerLoader bannerAdLoader;
    /**
     * Each label and icon pair is recoloured together whenever its switch changes. The
     * selected-state colour is color_se_setting and the off colour is color_unsetting.
     */
    TextView dupLabel;
     TextView imageLabel;
     TextView videoLabel;
     TextView voiceLabel;
     TextView statusLabel;
     TextView audioLabel;
     TextView documentLabel;
     TextView hiddenDupLabel;
     ImageView dupIcon;
     ImageView imageIcon;
     ImageView videoIcon;
     ImageView voiceIcon;
     ImageView statusIcon;
     ImageView audioIcon;
     ImageView documentIcon;
     ImageView hiddenDupIcon;
      /**
       * The clear-all button opens a confirmation before any table is emptied.
       */
      Button clearAllButton;
       /**
        * The chat store is built in setupViews with this activity as its context, and it is used
        * only by the clear-all dialog.
        */
       ChatDatabase chatHistoryStore;
    public Switch imageSwitch;
    public Switch videoSwitch;
    public Switch audioSwitch;
    public Switch documentSwitch;
    public Switch voiceSwitch;

    /**
     * Reads "Value" from the private "check_Purchased" file, with an empty default. A user with no
     * stored value therefore fails the "Purchased" comparison in setupViews and gets the banner.
     */
    private String getPurchaseValue() {
        return getSharedPreferences("check_Purchased", 0).getString("Value", "");
    }

    /**
     * Sends an implicit broadcast with a fixed action string, so any receiver registered for that
     * action hears that the chat history was wiped. The log line only marks that it was sent.
     */
    private void sendUserActionBroadcast() {
        Log.e("BC_", "SENT");
        sendBroadcast(new Intent("whatsdeleted.pro.recover.view.deleted.messages.USER_ACTION"));
    }

    /**
     * Must run after setContentView, because every findViewById here needs the inflated
     * activity_setting layout. Views are found first, then stored flags are applied, and listeners
     * are attached last.
     */
    public void setupViews() {
        // The toolbar Up arrow, drawn with the custom back icon, is handled in
        // onOptionsItemSelected through android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(whatsdeleted.pro.recover.view.deleted.messages.R.drawable.svg_back_icon);
        // Opens the chat store with this activity as context, ready for the clear-all action.
        this.chatHistoryStore = new ChatDatabase(this);
        this.clearAllButton = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.clear_all_messages);
        this.imageSwitch = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.btnimage);
        this.videoSwitch = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.btnvideo);
        this.audioSwitch = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.btnaudio);
        this.documentSwitch = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.btndocument);
        this.voiceSwitch = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.btnvoice);
        this.statusSwitch = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.btnstatus);
        hiddenDataSwitch = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.toggle_hidden_data);
        this.duplicateSwitch = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.toggle_duplication);
        this.dupLabel = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.tv_dup);
        this.imageLabel = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.tv_img);
        this.videoLabel = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.tv_vid);
        this.voiceLabel = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.tv_vn);
        this.statusLabel = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.tv_status);
        this.audioLabel = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.tv_aud);
        this.documentLabel = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.tv_doc);
        this.hiddenDupLabel = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.tv_dup_hidden);
        this.dupIcon = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.img_dup);
        this.documentIcon = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.img_doc);
        this.imageIcon = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.img_imgs);
        this.videoIcon = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.img_vid);
        this.voiceIcon = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.img_mic);
        this.statusIcon = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.img_status);
        this.audioIcon = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.img_aud);
        this.documentIcon = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.img_doc);
        hiddenDupIcon = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.img_dup_hidden);
        // The comparison is exact and case-sensitive. Any stored value other than "Purchased",
        // including the empty default, loads the banner into the layout's banner container.
        if (!getPurchaseValue().equals("Purchased")) {
            this.bannerAdLoader = new AdBannerLoader(this);
            RelativeLayout adBanner = findViewById(whatsdeleted.pro.recover.view.deleted.messages.R.id.banner);
            this.bannerAdLoader.loadBanner(adBanner);
        }
        // Clear-all flow: a confirmation dialog opens, and only "Yes" runs the five clears, the
        // broadcast and the toast.
        this.clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog;
                // On API 21 and above the dialog uses the platform's Material light alert theme.
                // Older versions fall back to the default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialog = new AlertDialog.Builder(SettingActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    alertDialog = new AlertDialog.Builder(SettingActivity.this);
                }
                // The title is built from empty HTML, so the dialog shows only the message and the
                // Yes and No buttons.
                alertDialog.setTitle(Html.fromHtml("")).setMessage("Are you sure you to erase all chat history?").setPositiveButton(
                                "Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    @SuppressLint("StaticFieldLeak")
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Wipe every stored chat table, then notify the rest of the app
                                        try {
                                            // The tables are cleared one after another. If any
                                            // clear throws, the later ones, the broadcast and the
                                            // toast are skipped, because the catch sits outside
                                            // all of them.
                                            SettingActivity.this.chatHistoryStore.clearMessages();
                                            SettingActivity.this.chatHistoryStore.clearChatList();
                                            SettingActivity.this.chatHistoryStore.clearContacts();
                                            SettingActivity.this.chatHistoryStore.clearNotifications();
                                            SettingActivity.this.chatHistoryStore.clearDeletedMessages();
                                            SettingActivity.this.sendUserActionBroadcast();
                                            Toast.makeText(SettingActivity.this, "All Chat Cleared", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                        }
                                    }
                                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                // The dialog must be shown before the buttons are recoloured, because getButton
                // returns the dialog's buttons only once show() has built its layout.
                AlertDialog alert = alertDialog.create();
                alert.show();
                // With cancel and outside-touch dismissal turned off, the user has to answer Yes
                // or No.
                alert.setCancelable(false);
                alert.setCanceledOnTouchOutside(false);
                // Both buttons are tinted with the app's primary colour after the dialog is on
                // screen.
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(SettingActivity.this.getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.colorPrimary));
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(SettingActivity.this.getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.colorPrimary));
            }
        });
        // The six media-type settings default to true, so a fresh install starts with every type
        // switched on.
        this.imagePrefs = getSharedPreferences("btnimage", MODE_PRIVATE);
        // When checked1 reads true, or is missing, the switch is turned on and the icon and label
        // get the selected colour. Otherwise they get the off colour. SRC_ATOP keeps the icon's
        // own shape and replaces only its colour.
        if (this.imagePrefs.getBoolean("checked1", true)) {
            this.imageSwitch.setChecked(true);
            this.imageIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP));
            imageLabel.setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting));
        } else {
            this.imageSwitch.setChecked(false);
            this.imageIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP));
            imageLabel.setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting));
        }
        // Same pattern for video, stored as "checked2" in "btnvideo".
        this.videoPrefs = getSharedPreferences("btnvideo", MODE_PRIVATE);
        if (this.videoPrefs.getBoolean("checked2", true)) {
            this.videoSwitch.setChecked(true);
            this.videoIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP));
            videoLabel.setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting));
        } else {
            this.videoSwitch.setChecked(false);
            this.videoIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP));
            videoLabel.setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting));
        }
        // Same pattern for audio, stored as "checked3" in "btnaudio".
        this.audioPrefs = getSharedPreferences("btnaudio", MODE_PRIVATE);
        if (this.audioPrefs.getBoolean("checked3", true)) {
            this.audioSwitch.setChecked(true);
            this.audioIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP));
            audioLabel.setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting));
        } else {
            this.audioSwitch.setChecked(false);
            this.audioIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP));
            audioLabel.setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting));
        }
        // Same pattern for documents, stored as "checked4" in "btndocument".
        this.documentPrefs = getSharedPreferences("btndocument", MODE_PRIVATE);
        if (this.documentPrefs.getBoolean("checked4", true)) {
            this.documentSwitch.setChecked(true);
            this.documentIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP));
            documentLabel.setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting));
        } else {
            this.documentSwitch.setChecked(false);
            this.documentIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP));
            documentLabel.setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting));
        }
        // Same pattern for voice, stored as "checked5" in "btnvoice".
        this.voicePrefs = getSharedPreferences("btnvoice", MODE_PRIVATE);
        if (this.voicePrefs.getBoolean("checked5", true)) {
            this.voiceSwitch.setChecked(true);
            this.voiceIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP));
            voiceLabel.setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting));
        } else {
            this.voiceSwitch.setChecked(false);
            this.voiceIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP));
            voiceLabel.setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting));
        }
        // Same pattern for status, stored as "checked6" in "btnstatus".
        this.statusPrefs = getSharedPreferences("btnstatus", MODE_PRIVATE);
        if (this.statusPrefs.getBoolean("checked6", true)) {
            this.statusSwitch.setChecked(true);
            this.statusIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP));
            statusLabel.setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting));
        } else {
            this.statusSwitch.setChecked(false);
            this.statusIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP));
            statusLabel.setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting));
        }
        // Unlike the six media switches, duplication defaults to false, so a fresh install shows
        // it off and greyed. Its flag is "checked7" in "btncheckbox".
        this.duplicatePrefs = getSharedPreferences("btncheckbox", MODE_PRIVATE);
        if (this.duplicatePrefs.getBoolean("checked7", false)) {
            this.duplicateSwitch.setChecked(true);
            this.dupIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP));
            dupLabel.setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting));
        } else {
            this.duplicateSwitch.setChecked(false);
            this.dupIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP));
            dupLabel.setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting));
        }
        // Hidden data also defaults to false, read from "checked8" in "btnhidedata".
        this.hiddenDataPrefs = getSharedPreferences("btnhidedata", MODE_PRIVATE);
        if (this.hiddenDataPrefs.getBoolean("checked8", false)) {
            hiddenDataSwitch.setChecked(true);
            hiddenDupIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting),PorterDuff.Mode.SRC_ATOP));
            hiddenDupLabel.setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting));
        } else {
            hiddenDataSwitch.setChecked(false);
            hiddenDupIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP));
            hiddenDupLabel.setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting));
        }
        // Listeners are attached only after every switch has been set from storage. Had they been
        // attached earlier, the setChecked calls above would rewrite each flag, and a stored true
        // for duplication or hidden data would pop its confirmation dialog on every launch.
        this.imageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int i;
                PorterDuffColorFilter porterDuffColorFilter;
                // Reads the switch itself, which matches the isChecked argument when the switch
                // changes. Either way the stored flag and the colours follow the new state.
                if (SettingActivity.this.imageSwitch.isChecked()) {
                    SettingActivity.this.imagePrefs = getSharedPreferences("btnimage", MODE_PRIVATE);
                    SharedPreferences.Editor Prefseditor = SettingActivity.this.imagePrefs.edit();
                    Prefseditor.putBoolean("checked1", true);
                    // apply() updates the in-memory value at once and writes to disk in the
                    // background, so the UI thread is not blocked.
                    Prefseditor.apply();
                    porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                    // Only the colour resource id is kept here. It is resolved to an actual colour
                    // when the label is recoloured below, while the icon filter already holds the
                    // resolved colour.
                    i = whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting;
                } else {
                    SettingActivity.this.imagePrefs = getSharedPreferences("btnimage", MODE_PRIVATE);
                    SharedPreferences.Editor Prefseditor2 = SettingActivity.this.imagePrefs.edit();
                    Prefseditor2.putBoolean("checked1", false);
                    Prefseditor2.apply();
                    porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                    i = whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting;
                }
                SettingActivity.this.imageIcon.setColorFilter(porterDuffColorFilter);
                SettingActivity.this.imageLabel.setTextColor(getResources().getColor(i));
            }
        });
        // Video toggle: writes "checked2" and recolours the video icon and label in the same way
        // as the image toggle.
        this.videoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int i;
                PorterDuffColorFilter porterDuffColorFilter;
                if (SettingActivity.this.videoSwitch.isChecked()) {
                    SettingActivity.this.videoPrefs = getSharedPreferences("btnvideo", MODE_PRIVATE);
                    SharedPreferences.Editor Prefseditor = SettingActivity.this.videoPrefs.edit();
                    Prefseditor.putBoolean("checked2", true);
                    Prefseditor.apply();
                    porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                    i = whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting;
                } else {
                    SettingActivity.this.videoPrefs = getSharedPreferences("btnvideo", MODE_PRIVATE);
                    SharedPreferences.Editor Prefseditor2 = SettingActivity.this.videoPrefs.edit();
                    Prefseditor2.putBoolean("checked2", false);
                    Prefseditor2.apply();
                    porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                    i = whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting;
                }
                SettingActivity.this.videoIcon.setColorFilter(porterDuffColorFilter);
                SettingActivity.this.videoLabel.setTextColor(getResources().getColor(i));
            }
        });
        // Audio toggle: writes "checked3" and recolours the audio icon and label.
        this.audioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int i;
                PorterDuffColorFilter porterDuffColorFilter;
                if (SettingActivity.this.audioSwitch.isChecked()) {
                    SettingActivity.this.audioPrefs = getSharedPreferences("btnaudio", MODE_PRIVATE);
                    SharedPreferences.Editor Prefseditor = SettingActivity.this.audioPrefs.edit();
                    Prefseditor.putBoolean("checked3", true);
                    Prefseditor.apply();
                    porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                    i = whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting;
                } else {
                    SettingActivity.this.audioPrefs = getSharedPreferences("btnaudio", MODE_PRIVATE);
                    SharedPreferences.Editor Prefseditor2 = SettingActivity.this.audioPrefs.edit();
                    Prefseditor2.putBoolean("checked3", false);
                    Prefseditor2.apply();
                    porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                    i = whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting;
                }
                SettingActivity.this.audioIcon.setColorFilter(porterDuffColorFilter);
                SettingActivity.this.audioLabel.setTextColor(getResources().getColor(i));
            }
        });
        // Document toggle: writes "checked4" and recolours documentIcon and documentLabel.
        this.documentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int i;
                PorterDuffColorFilter porterDuffColorFilter;
                if (SettingActivity.this.documentSwitch.isChecked()) {
                    SettingActivity.this.documentPrefs = getSharedPreferences("btndocument", MODE_PRIVATE);
                    SharedPreferences.Editor Prefseditor = SettingActivity.this.documentPrefs.edit();
                    Prefseditor.putBoolean("checked4", true);
                    Prefseditor.apply();
                    porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                    i = whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting;
                } else {
                    SettingActivity.this.documentPrefs = getSharedPreferences("btndocument", MODE_PRIVATE);
                    SharedPreferences.Editor Prefseditor2 = SettingActivity.this.documentPrefs.edit();
                    Prefseditor2.putBoolean("checked4", false);
                    Prefseditor2.apply();
                    porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                    i = whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting;
                }
                SettingActivity.this.documentIcon.setColorFilter(porterDuffColorFilter);
                SettingActivity.this.documentLabel.setTextColor(getResources().getColor(i));
            }
        });
        // Voice toggle: writes "checked5" and recolours the voice icon and label.
        this.voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int i;
                PorterDuffColorFilter porterDuffColorFilter;
                if (SettingActivity.this.voiceSwitch.isChecked()) {
                    SettingActivity.this.voicePrefs = getSharedPreferences("btnvoice", MODE_PRIVATE);
                    SharedPreferences.Editor Prefseditor = SettingActivity.this.voicePrefs.edit();
                    Prefseditor.putBoolean("checked5", true);
                    Prefseditor.apply();
                    porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                    i = whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting;
                } else {
                    SettingActivity.this.voicePrefs = getSharedPreferences("btnvoice", MODE_PRIVATE);
                    SharedPreferences.Editor Prefseditor2 = SettingActivity.this.voicePrefs.edit();
                    Prefseditor2.putBoolean("checked5", false);
                    Prefseditor2.apply();
                    porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                    i = whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting;
                }
                SettingActivity.this.voiceIcon.setColorFilter(porterDuffColorFilter);
                SettingActivity.this.voiceLabel.setTextColor(getResources().getColor(i));
            }
        });
        // Status toggle: writes "checked6" and recolours the status icon and label.
        this.statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int i;
                PorterDuffColorFilter porterDuffColorFilter;
                if (SettingActivity.this.statusSwitch.isChecked()) {
                    SettingActivity.this.statusPrefs = getSharedPreferences("btnstatus", MODE_PRIVATE);
                    SharedPreferences.Editor Prefseditor = SettingActivity.this.statusPrefs.edit();
                    Prefseditor.putBoolean("checked6", true);
                    Prefseditor.apply();
                    porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                    i = whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting;
                } else {
                    SettingActivity.this.statusPrefs = getSharedPreferences("btnstatus", MODE_PRIVATE);
                    SharedPreferences.Editor Prefseditor2 = SettingActivity.this.statusPrefs.edit();
                    Prefseditor2.putBoolean("checked6", false);
                    Prefseditor2.apply();
                    porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                    i = whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting;
                }
                SettingActivity.this.statusIcon.setColorFilter(porterDuffColorFilter);
                SettingActivity.this.statusLabel.setTextColor(getResources().getColor(i));
            }
        });
        // Turning duplication on does not store anything yet. The switch already shows on while a
        // dialog asks for confirmation, and the stored flag and colours change only on Ok. Turning
        // it off skips the dialog and stores false right away.
        this.duplicateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlertDialog.Builder alertDialog;
                if (SettingActivity.this.duplicateSwitch.isChecked()) {
                    // Uses the same theme choice by API level as the clear-all dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        alertDialog = new AlertDialog.Builder(SettingActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        alertDialog = new AlertDialog.Builder(SettingActivity.this);
                    }
                    // The title is rendered from an HTML font tag to colour it, with a message
                    // describing the feature and Ok and No buttons.
                    alertDialog.setTitle(Html.fromHtml("<font color='#332348'>Turn ON Gallery Duplication</font>")).setMessage("Turning ON Gallery duplication avoids you from storage wastage and save your downloaded media files in just 'WhatsDeleted' App.").setPositiveButton(
                                    "Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Ok is the only place true is written for "checked7".
                                            // Until the user presses it, the stored flag keeps its
                                            // old value.
                                            SettingActivity.this.duplicatePrefs = getSharedPreferences("btncheckbox", MODE_PRIVATE);
                                            SharedPreferences.Editor Prefseditor = SettingActivity.this.duplicatePrefs.edit();
                                            Prefseditor.putBoolean("checked7", true);
                                            Prefseditor.apply();
                                            // The switch is already on, so this setChecked does
                                            // not change its state and does not call this listener
                                            // again.
                                            SettingActivity.this.duplicateSwitch.setChecked(true);
                                            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                                            SettingActivity.this.dupIcon.setColorFilter(porterDuffColorFilter);
                                            int i = whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting;
                                            SettingActivity.this.dupLabel.setTextColor(SettingActivity.this.getResources().getColor(i));

                                        }
                                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Unchecking here fires this listener again with the switch
                                    // off. That pass takes the path below, which stores false and
                                    // greys the icon and label, so the stored flag ends up false.
                                    SettingActivity.this.duplicateSwitch.setChecked(false);
                                }
                            });
                    // The dialog is shown before its buttons are styled, because getButton needs
                    // the shown dialog.
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                    // Blocking Back and outside taps means the switch cannot be left showing on
                    // while "checked7" was never written. The only ways out are Ok or No.
                    alert.setCancelable(false);
                    alert.setCanceledOnTouchOutside(false);
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(SettingActivity.this.getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.colorPrimary));
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(SettingActivity.this.getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.colorPrimary));
                    // The return keeps the on path from falling into the off handling below.
                    return;
                }
                // Off path: stores false without asking and applies the off colour to the
                // duplication icon and label.
                SettingActivity.this.duplicatePrefs = getSharedPreferences("btncheckbox", MODE_PRIVATE);
                SharedPreferences.Editor Prefseditor2 = SettingActivity.this.duplicatePrefs.edit();
                Prefseditor2.putBoolean("checked7", false);
                Prefseditor2.apply();
                SettingActivity.this.dupIcon.setColorFilter(new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP));
                int i = whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting;
                SettingActivity.this.dupLabel.setTextColor(SettingActivity.this.getResources().getColor(i));
            }
        });
        hiddenDataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AlertDialog.Builder alertDialog;
                // This follows the same confirm-then-store flow as the duplication switch, with
                // "checked8" in "btnhidedata".
                if (hiddenDataSwitch.isChecked()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        alertDialog = new AlertDialog.Builder(SettingActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        alertDialog = new AlertDialog.Builder(SettingActivity.this);
                    }
                    // The title again uses an HTML font tag for colour. Ok and No lead to the same
                    // outcomes as in the duplication dialog.
                    alertDialog.setTitle(Html.fromHtml("<font color='#332348'>Hide WhatsDeleted Data From Gallery</font>")).setMessage("Turning on this feature will be hide all upcoming WhatsDeleted data from Gallery.").setPositiveButton(
                                    "Ok", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only Ok writes true for "checked8". Dismissing
                                            // through No instead goes through the uncheck path
                                            // further down.
                                            hiddenDataPrefs = getSharedPreferences("btnhidedata", MODE_PRIVATE);
                                            SharedPreferences.Editor Prefseditor = hiddenDataPrefs.edit();
                                            Prefseditor.putBoolean("checked8", true);
                                            Prefseditor.apply();
                                            // This is a no-op for the listener because the switch
                                            // is already on. It only keeps the visible state
                                            // certain.
                                            hiddenDataSwitch.setChecked(true);
                                            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                                            hiddenDupIcon.setColorFilter(porterDuffColorFilter);
                                            hiddenDupLabel.setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_se_setting));

                                        }
                                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Unchecking re-enters this listener in the off branch, which
                                    // writes false to "checked8" and greys the icon and label.
                                    hiddenDataSwitch.setChecked(false);
                                }
                            });
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                    // As with duplication, the dialog can only close through Ok or No, which keeps
                    // the switch and the stored flag in step.
                    alert.setCancelable(false);
                    alert.setCanceledOnTouchOutside(false);
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.colorPrimary));
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.colorPrimary));
                    return;
                }
                // Off path: stores false for "checked8" immediately, without a dialog, and applies
                // the off colour.
                hiddenDataPrefs =  getSharedPreferences("btnhidedata", MODE_PRIVATE);
                SharedPreferences.Editor Prefseditor2 = hiddenDataPrefs.edit();
                Prefseditor2.putBoolean("checked8", false);
                Prefseditor2.apply();
                hiddenDupIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP));
                hiddenDupLabel.setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.color_unsetting));

            }
        });
    }

    /**
     * Only delegates to the default Back handling, which finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The layout has to be set before setupViews, since all the view lookups and the banner
     * container come from activity_setting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(whatsdeleted.pro.recover.view.deleted.messages.R.layout.activity_setting);
        setupViews();
    }

    /**
     * Inflates the settings menu. Returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(whatsdeleted.pro.recover.view.deleted.messages.R.menu.menuforsetting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the toolbar Up button. It falls through to super after
        // onBackPressed.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == whatsdeleted.pro.recover.view.deleted.messages.R.id.action_setting) {
            // The info item opens the "How it Works?" dialog, and returning true marks the
            // selection as handled.
            showHowItWorksDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds an informational dialog from a custom layout with a single Close button. Unlike the
     * confirmation dialogs, it stays cancelable by Back and by touching outside.
     */
    @SuppressLint({"SetTextI18n"})
    public void showHowItWorksDialog() {
        AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialog = new AlertDialog.Builder(this);
        }
        // Builder.setOnDismissListener exists only from API 17. The listener attached here has an
        // empty body, so dismissing has no side effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
        // The layout is inflated with no parent, so layout parameters on its root view are not
        // applied. The dialog places the view itself.
        alertDialog.setView(getLayoutInflater().inflate(whatsdeleted.pro.recover.view.deleted.messages.R.layout.layoutforalertdialoginfo, null));
        alertDialog.setTitle(Html.fromHtml("<font color='#332348'>How it Works?</font>"));
        // Close has an empty handler. The dialog dismisses on its own when the button is pressed.
        alertDialog.setPositiveButton(
                        "Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
        // As in the other dialogs, the buttons are recoloured only after show(), because getButton
        // needs the shown dialog.
        AlertDialog alert = alertDialog.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.colorPrimary));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(whatsdeleted.pro.recover.view.deleted.messages.R.color.colorPrimary));
    }
}
