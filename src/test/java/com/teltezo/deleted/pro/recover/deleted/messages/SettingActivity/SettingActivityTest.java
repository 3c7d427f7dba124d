/*
 * Robolectric tests of the settings screen. They cover the default switch states and the banner
 * ad, which is left out when the "check_Purchased" preference holds "Purchased". They also cover
 * the dialogs that guard the gallery-duplication and hide-from-gallery switches, the menu's
 * how-it-works dialog, and clear-all emptying both chat tables. Dialogs are answered by clicking
 * buttons of the latest one; the main looper is then idled so posted work runs before the checks.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.SettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.teltezo.deleted.pro.recover.deleted.messages.database.ChatDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import whatsdeleted.pro.recover.view.deleted.messages.R;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private AlertDialog latestDialog() {
        // The last dialog shown; the cast expects a platform AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsTheSwitchesAtTheirDefaultsAndABannerAd() {
        SettingActivity activity = open();
        // The six media switches that start checked; the two gallery switches below start
        // unchecked.
        int[] onByDefault = {R.id.btnimage, R.id.btnvideo, R.id.btnaudio, R.id.btndocument, R.id.btnvoice, R.id.btnstatus};
        for (int id : onByDefault) {
            assertTrue(((Switch) activity.findViewById(id)).isChecked());
        }
        assertFalse(((Switch) activity.findViewById(R.id.toggle_duplication)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.toggle_hidden_data)).isChecked());

        RelativeLayout banner = activity.findViewById(R.id.banner);
        // Without a purchase, the banner's first child is a text view reading "Ad".
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    @Test
    public void purchasedUsersGetNoBanner() {
        // Written before the screen opens, so its create step already sees the purchase.
        RuntimeEnvironment.getApplication().getSharedPreferences("check_Purchased", 0).edit()
                .putString("Value", "Purchased").commit();
        SettingActivity activity = open();
        assertEquals(0, ((RelativeLayout) activity.findViewById(R.id.banner)).getChildCount());
    }

    @Test
    public void galleryDuplicationRefusedStaysOff() {
        SettingActivity activity = open();
        Switch duplication = activity.findViewById(R.id.toggle_duplication);
        duplication.performClick();
        // Refusing reverts the click, so the switch ends unchecked and "checked7" stays false.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(duplication.isChecked());
        assertFalse(activity.getSharedPreferences("btncheckbox", 0).getBoolean("checked7", false));
    }

    @Test
    public void hideFromGalleryMustBeAnsweredBeforeItTakesEffect() {
        SettingActivity activity = open();
        Switch hide = activity.findViewById(R.id.toggle_hidden_data);
        hide.performClick();
        AlertDialog dialog = latestDialog();
        // Back does not close this dialog, so the switch takes no effect until a button is
        // pressed.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hide.isChecked());
        // Accepting checks the switch and stores "checked8" in "btnhidedata".
        assertTrue(activity.getSharedPreferences("btnhidedata", 0).getBoolean("checked8", false));
    }

    @Test
    public void menuShowsHowItWorks() {
        SettingActivity activity = open();
        // The menu is built by hand so clickMenuItem finds the item; here action_setting opens a
        // dialog.
        activity.onCreateOptionsMenu(new RoboMenu(activity));
        shadowOf(activity).clickMenuItem(R.id.action_setting);
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void clearAllEmptiesEveryChatTable() {
        ChatDatabase database = new ChatDatabase(RuntimeEnvironment.getApplication());
        // Seeds one chat with a message and an unread count, and one other-apps chat with a
        // message, so every table has a row to clear.
        database.addWhatsAppChat("Alice", "2026-12-12 10:00:00.000");
        database.addWhatsAppMessage("Alice", "Hi", "0");
        database.addMessageCount("Alice", 1);
        database.addOtherAppChat("Bob", "2026-12-12 10:00:00.000");
        database.addOtherAppMessage("Bob", "Hello");

        SettingActivity activity = open();
        activity.findViewById(R.id.clear_all_messages).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(database.getAllChats().isEmpty());
        assertEquals(0, database.getMessageCount("Alice"));
        // Clear-all removes the count row itself, not just its value.
        assertFalse(database.hasMessageCount("Alice"));
        assertTrue(database.getAllOtherAppChats().isEmpty());
        assertEquals(0, database.getOtherAppMessageCount("Bob"));
    }
}
