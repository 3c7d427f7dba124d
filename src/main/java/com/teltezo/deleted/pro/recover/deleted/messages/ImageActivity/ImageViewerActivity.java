/*
 * Shows a list of image files in a swipeable full-screen pager, starting at a chosen index, with
 * buttons to delete or share the current image. A caller passes the list, the start index and a
 * result callback through launch, which stores them in static fields before starting the activity;
 * onCreate then reads those statics, so launch must run first. The pager's page listener keeps
 * currentPosition in step with the visible page, and the delete and share handlers act on the file
 * at that index. Deleting removes the file from disk and from the shared list, and leaving after a
 * confirmed delete reports back through the callback.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.ImageActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.teltezo.deleted.pro.recover.deleted.messages.ads.AdBannerLoader;
import com.teltezo.deleted.pro.recover.deleted.messages.adapter.MediaPagerAdapter;
import com.teltezo.deleted.pro.recover.deleted.messages.callbacks.ResultCallback;

import java.io.File;
import java.util.List;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class ImageViewerActivity extends AppCompatActivity {

    /**
     * Shared with the caller by reference; it stays null until launch runs, and onCreate finishes
     * at once if it is still null.
     */
    public static List<File> imageFiles = null;
    public static RelativeLayout backButton;
    public static RelativeLayout deleteButton;
    public static RelativeLayout forwardButton;
    public static RelativeLayout textLayout;
    public static RelativeLayout hideLayout;
    /**
     * Index of the page on screen: launch sets it, every page change updates it, and delete and
     * share read it.
     */
    public static int currentPosition = 0;
    public static ResultCallback resultCallback;
    TextView positionText;
    MediaPagerAdapter imageAdapter;
    private ViewPager viewPager;
    private AdBannerLoader bannerAd;
    /**
     * Becomes 1 once the user confirms a delete and is never reset, so any later back press
     * reports through resultCallback.
     */
    int deleteFlag;
    InterstitialAd interstitialAd;

    /**
     * The callback is called when the viewer closes after a delete. The list is stored by
     * reference, so deletions made here also change the caller's list.
     */
    public static void launch(Context context, List<File> imageList, int pos, ResultCallback callback) {
        ImageViewerActivity.imageFiles = imageList;
        ImageViewerActivity.currentPosition = pos;
        ImageViewerActivity.resultCallback = callback;
        // With a null context the statics are still replaced but no screen opens, and a failure to
        // start the activity is swallowed, so callers get no signal either way.
        if (context != null) {
            try {
                Intent intent = new Intent(context, ImageViewerActivity.class);
                context.startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    private String getPurchaseValue() {
        // Mode 0 is private to this app; any stored value other than exactly "Purchased",
        // including the empty default when the key is absent, means ads are shown.
        SharedPreferences sharedPreferences = getSharedPreferences("check_Purchased", 0);
        return sharedPreferences.getString("Value", "");
    }

    public void setupStatusBar() {
        // Colouring the status bar needs API 21, so older devices keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_black));
        }
    }

    @Override
    public void onBackPressed() {
        // The back button, hardware back and the auto-close after deleting the last image all pass
        // through here, so each of those exits fires the callback once a delete was confirmed.
        if (deleteFlag == 1) {
            resultCallback.onResult(true, "File Deleted Successfully!");
        }
        super.onBackPressed();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.activity_image_viewer);

        // The banner and the interstitial are set up only for unpurchased installs; after a
        // purchase, bannerAd and interstitialAd stay null.
        if (!getPurchaseValue().equals("Purchased")) {
            MobileAds.initialize(this, getString(R.string.appid));
            bannerAd = new AdBannerLoader(this);
            bannerAd.loadBanner(findViewById(R.id.banner));

            interstitialAd = new InterstitialAd(this);

            interstitialAd.setAdUnitId(getString(R.string.interstial_adds_keys));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        viewPager = findViewById(R.id.pager);
        positionText = findViewById(R.id.textviewposition);
        deleteButton = findViewById(R.id.img_delete);
        forwardButton = findViewById(R.id.img_farword);
        backButton = findViewById(R.id.img_back);
        hideLayout = findViewById(R.id.hidethis);
        textLayout = findViewById(R.id.text_layout);

        // Hide the overlay shortly after the viewer opens
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLayout.setVisibility(View.INVISIBLE);
            }
        }, 1500);

        // Even an empty listener makes the view clickable, so taps on the text bar are consumed
        // here instead of reaching the views below it.
        textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Goes through onBackPressed rather than finish so that a pending delete result still
        // reaches the callback.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The static list is gone when the process was recreated, so there is nothing to show.
        if (imageFiles == null) {
            finish();
            return;
        }
        // Shows a one-based position; for example, index 0 of 5 files reads "1/5".
        positionText.setText((currentPosition + 1) + "/" + imageFiles.size());
        if (imageFiles != null) {
            imageAdapter = new MediaPagerAdapter(this, imageFiles);
            viewPager.setAdapter(imageAdapter);
        }
        // Set only after the adapter is attached, because the pager has no pages to move to before
        // then.
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    positionText.setText((position + 1) + "/" + imageFiles.size());
                } catch (Exception ignored) {
                }
                try {
                    // Delete and share read this index, so it must follow the visible page.
                    currentPosition = position;
                } catch (Exception ignored) {

                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(ImageViewerActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(ImageViewerActivity.this);
                }
                builder.setMessage("Delete?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Raised as soon as Yes is tapped, before the delete is tried.
                                    deleteFlag = 1;
                                } catch (Exception ignored) {
                                }
                                // Saved because removing the entry shifts every later file down
                                // one index.
                                int oldPos = currentPosition;
                                File fileToDelete = imageFiles.get(currentPosition);
                                // When the file is already gone or cannot be deleted, neither the
                                // list nor the pager changes.
                                if (fileToDelete.exists() && fileToDelete.delete()) {
                                    // The list is shared by reference, so this removal also drops
                                    // the file from the caller's list.
                                    imageFiles.remove(currentPosition);
                                    // Let the media scanner drop the deleted file
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        File f = new File(String.valueOf(fileToDelete));
                                        Uri contentUri = Uri.fromFile(f);
                                        mediaScanIntent.setData(contentUri);
                                        ImageViewerActivity.this.sendBroadcast(mediaScanIntent);
                                    } else {
                                        ImageViewerActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                                Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                                    }
                                    // This file scan request goes out on every version, after the
                                    // version-specific broadcast above.
                                    ImageViewerActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(String.valueOf(fileToDelete)))));
                                    // After the removal, oldPos equal to the new size means the
                                    // deleted file was the last one: with 3 files, deleting index
                                    // 2 leaves size 2 and the viewer closes, and deleting the only
                                    // file gives 0 == 0, which also closes it.
                                    if (oldPos == imageFiles.size()) {
                                        onBackPressed();
                                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    } else {
                                        // Otherwise a fresh adapter is attached and the pager
                                        // stays at oldPos, which now holds the next file; with 3
                                        // files, deleting index 0 shows the former second file as
                                        // "1/2".
                                        imageAdapter = new MediaPagerAdapter(ImageViewerActivity.this, imageFiles);
                                        viewPager.setAdapter(imageAdapter);
                                        viewPager.setCurrentItem(oldPos);
                                        positionText.setText((oldPos + 1) + "/" + imageFiles.size());
                                    }
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .show();
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View view) {

                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Reads currentPosition when the task runs, so it shares whichever page is
                        // showing at that moment.
                        File file = imageFiles.get(currentPosition);
                        // The authority is the package name plus a fixed suffix; getUriForFile
                        // throws IllegalArgumentException when no provider with that authority
                        // covers the file's path.
                        Uri uri = FileProvider.getUriForFile(ImageViewerActivity.this, getApplicationContext().getPackageName() + ".my.package.name.provider", file);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Lets the app chosen in the chooser read the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(Intent.createChooser(intent, "Share File"));
                        } catch (Exception ignored) {
                        }
                        return null;
                    }
                }.execute();
            }
        });

    }


}
