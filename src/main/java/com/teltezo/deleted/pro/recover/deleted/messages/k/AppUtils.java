/*
 * Static helpers for screens that work with files: bitmap conversion, share text, an empty-list
 * label, confirm dialogs and background deletion. deleteFiles runs an AsyncTask that shows a
 * progress dialog on the main thread, then deletes each existing file on a worker thread and asks
 * the media scanner to rescan its path. It reports progress after every file, and at the end it
 * dismisses the dialog and calls the callback on the main thread.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.k;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.teltezo.deleted.pro.recover.deleted.messages.callbacks.ResultCallback;

import java.io.File;
import java.util.ArrayList;

public class AppUtils {
    /**
     * Reuses a BitmapDrawable's own bitmap when it has one; otherwise it draws the drawable onto a
     * new ARGB_8888 bitmap of its intrinsic size. Drawables without an intrinsic size, such as
     * color drawables that report -1, get a 1x1 bitmap, because createBitmap rejects zero or
     * negative sizes.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints into whatever bounds it had
        // before, possibly empty ones.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static String getShareText() {
        StringBuilder toTextWhatsApp = new StringBuilder();
        toTextWhatsApp.append("WhatsDeleted Pro: Recover Deleted Messages of WhatsApp");
        toTextWhatsApp.append("\nhttps://play.google.com/store/apps/details?id=whatsdeleted.pro.recover.view.deleted.messages");
        return toTextWhatsApp.toString();
    }

    public static void setViewVisibility(int listSize, TextView view) {
        // Shows the text view only when listSize is 0: 0 gives VISIBLE and 3 gives GONE, which
        // also frees its layout space.
        int visibility = listSize == 0 ? View.VISIBLE : View.GONE;
        view.setVisibility(visibility);
    }

    /**
     * The same listener serves both buttons, so it has to tell them apart by its which argument,
     * BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static void showConfirmDialog(Context context, String title, String message, String positiveText, String negativeText, boolean showNegative, boolean cancelable, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message).setPositiveButton(positiveText, listener);
        if (showNegative) {
            builder.setNegativeButton(negativeText, listener);
        }
        // The cancelable flag only controls whether back or an outside touch can dismiss the
        // dialog.
        builder.setCancelable(cancelable);
        builder.show();
    }

    /**
     * The callback always reports success, whatever each delete returned, and it runs only after
     * every file has been visited. Like any AsyncTask, this one must be started from the main
     * thread.
     */
    public static void deleteFiles(final Context context, final ArrayList<File> files, final ResultCallback callback) {
        new AsyncTask<Void, Integer, Void>() {
            // The size is taken when the task is created, so the list must not shrink while the
            // task runs, or files.get fails.
            int fileCount = files.size();
            ProgressDialog progressDialog;
            String prefix = "Deleted ";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("Deleting..");
                // The bar starts indeterminate until the first progress update turns it into a 0
                // to 100 bar.
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                for (int i = 0; i < fileCount; i++) {
                    File file = files.get(i);
                    // Files that are already missing are skipped but still counted in the
                    // progress.
                    if (file.exists()) {
                        file.delete();
                        // The rescan comes after the delete so that the media store drops its
                        // entry for the path.
                        scanMediaFile(context, file);
                    }
                    // The count of files handled so far, so the last update shows n/n.
                    publishProgress(i + 1);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressDialog.dismiss();
                callback.onResult(true, "Files Deleted Successfully!");
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // Percentage of the files handled, e.g. 3 of 8 gives round(37.5) = 38.
                // fileCount cannot be zero here, since an empty list publishes no progress.
                int percentage = (int) Math.round(values[0] / (double) fileCount * 100.0d);
                // The message counts files, for example "Deleted 3/8", while the bar shows the
                // percentage.
                progressDialog.setMessage(prefix + values[0] + "/" + fileCount);
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgress(percentage);
            }
        }.execute();
    }

    // Lets the media store notice the removed file
    private static void scanMediaFile(Context context, File file) {
        // A null MIME type array lets the scanner infer the type from the file extension. The
        // completion listener does nothing, so nothing waits for the scan to finish.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }
}
