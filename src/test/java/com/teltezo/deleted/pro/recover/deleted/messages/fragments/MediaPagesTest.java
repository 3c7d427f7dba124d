/*
 * Tests each media page by writing real files into the StoragePaths folders, hosting the page
 * alone in a bare activity, and driving its grid or list the way a user would: opening items,
 * starting a selection through the action mode, and confirming deletes in the dialog. setUp points
 * external storage at the folders StoragePaths already holds and empties them, so each test sees
 * only the files it writes. Helpers must run in order: host() first, then a selection that sets
 * Host.mode, and only then delete(); waitUntilGone() bridges the background delete and its
 * main-thread ending. ImageViewerActivity's static currentPosition and imageFiles carry state
 * between the grid and the viewer, and the tests read and set them directly.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.fragments;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.teltezo.deleted.pro.recover.deleted.messages.ImageActivity.ImageViewerActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.LClasses.StoragePaths;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import whatsdeleted.pro.recover.view.deleted.messages.R;

@RunWith(RobolectricTestRunner.class)
public class MediaPagesTest {

    /** Hosts one page and keeps the action mode the framework starts for it. */
    public static class Host extends FragmentActivity {
        /**
         * Null until a selection starts; delete() and selectFirst() dereference it, so calling
         * either before a selection throws. A later mode replaces the earlier one.
         */
        ActionMode mode;

        @Override
        public void onActionModeStarted(ActionMode mode) {
            super.onActionModeStarted(mode);
            this.mode = mode;
        }
    }

    @Before
    public void setUp() throws IOException {
        // StoragePaths kept the folders of the first test that loaded it; external storage follows.
        ShadowEnvironment.setExternalStorageDirectory(StoragePaths.storageRoot.getParentFile().toPath());
        // Clears files left by earlier tests, so counts such as grid.getCount() see only this
        // test's files.
        FileUtils.deleteDirectory(StoragePaths.storageRoot);
    }

    /**
     * The file holds its own name; the asserted modification time matters because the pages list
     * newest first, and a failed setLastModified would otherwise show up later as a wrong order.
     */
    private static File write(File dir, String name, long modified) throws IOException {
        File file = new File(dir, name);
        FileUtils.writeStringToFile(file, name, UTF_8);
        assertTrue(file.setLastModified(modified));
        return file;
    }

    private static void idle() {
        // Runs only main-looper tasks due now; work on other threads is not awaited here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Host host(Fragment page) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow attaches the page synchronously after setup() has resumed the activity; the
        // idle then runs whatever the page posted to the main looper while starting.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();
        return host;
    }

    /** Clicks the menu item of the open action mode, then the dialog's positive button. */
    private static void delete(Host host) {
        // Needs a started action mode, since host.mode is read here.
        host.mode.getMenu().performIdentifierAction(R.id.delete, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A long press on the list's first row starts the selection with that row. */
    private static void selectFirst(Host host, RecyclerView list) {
        View row = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // Only a down event is sent, never an up; advancing the paused main looper's clock by one
        // second, past the default long-press timeout, lets the pending long press fire on this
        // row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A title of "1" means exactly one row is selected.
        assertEquals("1", host.mode.getTitle().toString());
    }

    /** Deletion runs in an AsyncTask; waits for it and its main-thread ending. */
    private static void waitUntilGone(File file) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, and stops once the file is gone; the
        // extra 50 ms and idle then let the task's main-thread ending, posted after the file
        // vanished, run.
        for (int i = 0; i < 500 && file.exists(); i++) {
            Thread.sleep(10);
            idle();
        }
        Thread.sleep(50);
        idle();
    }

    @Test
    public void imagesGridOpensWithAdEveryThirdAndDeletesAll() throws Exception {
        // Files from two folders, both expected in one grid; the later time puts new.jpg at
        // position 0.
        File older = write(StoragePaths.imagesDir, "old.jpg", 1_000_000L);
        File newer = write(StoragePaths.hiddenImagesDir, "new.jpg", 2_000_000L);
        RecoveredImagesFragment page = new RecoveredImagesFragment();
        Host host = host(page);
        GridView grid = host.findViewById(R.id.grid_view);
        assertEquals(newer, grid.getItemAtPosition(0));
        assertEquals(older, grid.getItemAtPosition(1));

        // The ad is read from the private field, as the page gives no other way to reach it.
        Field adField = RecoveredImagesFragment.class.getDeclaredField("interstitialAd");
        adField.setAccessible(true);
        InterstitialAd ad = (InterstitialAd) adField.get(page);
        for (int open = 1; open <= 3; open++) {
            // Each pass opens position 1, which holds old.jpg.
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            idle();
            Intent viewer = shadowOf(host).getNextStartedActivity();
            assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
            // show() uses up the loaded ad, so only the third open has shown it.
            assertEquals(open < 3, ad.isLoaded());
        }
        // The viewer's static position follows the last clicked cell.
        assertEquals(1, ImageViewerActivity.currentPosition);

        // Checking one cell starts the action mode, so Host.mode is set before select_all extends
        // the selection to both files.
        grid.setItemChecked(0, true);
        host.mode.getMenu().performIdentifierAction(R.id.select_all, 0);
        delete(host);
        // Only older is awaited; the next line still checks that both files are gone.
        waitUntilGone(older);
        assertFalse(older.exists() || newer.exists());
        assertEquals(0, grid.getCount());
    }

    @Test
    public void deletingInTheViewerReloadsTheGridWhenItCloses() throws Exception {
        // Times of 1, 2 and 3 million put 3.jpg first, so position 1 opens 2.jpg.
        for (int i = 1; i <= 3; i++) write(StoragePaths.imagesDir, i + ".jpg", i * 1_000_000L);
        Host host = host(new RecoveredImagesFragment());
        GridView grid = host.findViewById(R.id.grid_view);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idle();
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        viewer.findViewById(R.id.img_back).performClick();
        assertEquals(0, ShadowToast.shownToastCount());

        // Built with no intent, this viewer works only because the first open left
        // ImageViewerActivity's static list in place; with that list null the viewer finishes, as
        // the last test shows.
        viewer = Robolectric.buildActivity(ImageViewerActivity.class).setup().get();
        viewer.findViewById(R.id.img_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        viewer.findViewById(R.id.img_back).performClick();
        assertEquals("File Deleted Successfully!", ShadowToast.getTextOfLatestToast());
        // The grid, still attached to its host, drops from three cells to two once the viewer
        // closes after the delete.
        assertEquals(2, grid.getCount());
    }

    @Test
    public void documentCellShowsNameAndPdfOpensInViewer() throws Exception {
        write(StoragePaths.documentsDir, "report.pdf", 1_000_000L);
        Host host = host(new DocumentFragment());
        GridView grid = host.findViewById(R.id.grid_view);
        View cell = grid.getChildAt(0);
        assertEquals("report.pdf", ((TextView) cell.findViewById(R.id.tv_file_name)).getText().toString());

        grid.performItemClick(cell, 0, 0);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void voiceListPlaysAndDeletesTheSelectedNote() throws Exception {
        // The later time makes PTT-2.opus the first row, so selectFirst picks chosen and kept must
        // survive.
        File kept = write(StoragePaths.voiceNotesDir, "PTT-1.opus", 1_000_000L);
        File chosen = write(StoragePaths.voiceNotesDir, "PTT-2.opus", 2_000_000L);
        Host host = host(new VoiceFragment());
        RecyclerView list = host.findViewById(R.id.recycler_view);
        View row = list.getChildAt(0);
        assertEquals("PTT-2.opus", ((TextView) row.findViewById(R.id.tv_audio_name)).getText().toString());
        row.findViewById(R.id.btn_play_audio).performClick();
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The note is handed to the player as a content URI, not a file path.
        assertEquals("content", play.getData().getScheme());

        selectFirst(host, list);
        delete(host);
        waitUntilGone(chosen);
        assertFalse(chosen.exists());
        assertTrue(kept.exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void anAudioFileThatCannotBeDeletedStaysListed() throws Exception {
        File song = write(StoragePaths.audioDir, "song.mp3", 2_000_000L);
        // A folder that still holds a file cannot be deleted.
        write(new File(StoragePaths.audioDir, "album"), "track.mp3", 1_000_000L);
        Host host = host(new AudioFragment());
        RecyclerView list = host.findViewById(R.id.recycler_view);
        selectFirst(host, list);
        // select_all covers both rows, whichever is first, so the delete tries the song and the
        // non-empty album folder.
        host.mode.getMenu().performIdentifierAction(R.id.select_all, 0);
        delete(host);
        waitUntilGone(song);
        // Only the album folder, whose delete fails, stays listed.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Some Audio Files could not be deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesShownBeforeTheirViewIsMadeOpenWithTheirFiles() throws Exception {
        write(StoragePaths.imagesDir, "a.jpg", 1_000_000L);
        Fragment[] pages = {new RecoveredImagesFragment(), new VideoFragment(), new StatusFragment(),
                new VoiceFragment(), new DocumentFragment()};
        for (Fragment page : pages) {
            // A pager marks the page it opens on as visible before the page makes its view.
            page.setUserVisibleHint(true);
            // Each page gets its own new activity; only the images page's count is checked, while
            // the others must simply load without failing.
            host(page);
        }
        assertEquals(1, ((GridView) pages[0].getView().findViewById(R.id.grid_view)).getCount());
    }

    @Test
    public void theViewerClosesWhenItsListIsGoneAfterARestart() {
        // A null list, as after a process restart clears statics, must make the viewer finish
        // instead of showing anything.
        ImageViewerActivity.imageFiles = null;
        assertTrue(Robolectric.buildActivity(ImageViewerActivity.class).setup().get().isFinishing());
    }
}
