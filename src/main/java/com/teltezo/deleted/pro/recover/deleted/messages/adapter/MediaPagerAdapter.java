/*
 * Supplies ViewPager pages for a list of files, each showing its file through Glide. A file whose
 * name ends in "mp4" also gets a play button that opens VideoPlayerActivity with the whole list
 * and that page's position. A touch listener on each image detects a tap and toggles the static
 * ImageViewerActivity.hideLayout between visible and invisible. The tap tracking fields and
 * controlsHidden belong to the adapter, not to a page, so all pages share them.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.teltezo.deleted.pro.recover.deleted.messages.AppActivities.VideoPlayerActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.ImageActivity.ImageViewerActivity;

import java.io.File;
import java.util.List;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class MediaPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<File> files;
    /**
     * Set on DOWN and cleared when the finger leaves the 10 px window; checked on UP.
     */
    private boolean tapPending = false;
    /**
     * A single flag for every page, so a tap on any page flips the state that another page set.
     */
    private boolean controlsHidden=false;
    private float downX, downY;
    private File currentFile;
    public MediaPagerAdapter(Context context, List<File> mediaList) {
        this.context = context;
        this.files = mediaList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.rowforpageradapter, container, false);
        ImageView imageView = itemView.findViewById(R.id.imageView);
        ImageView imageButton=itemView.findViewById(R.id.btn_play);

        // Overwritten by every instantiateItem call; the play listener uses files and position
        // rather than this field.
        currentFile=files.get(position);
        // The match is case-sensitive and needs no dot, so "clip.MP4" gets no button while
        // "video_mp4" gets one.
        if (currentFile.getName().endsWith("mp4")) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        VideoPlayerActivity.start(context,files,position);
                    } catch (Exception e) {
                    }

                }

            });

        }

        // Video files take the same load call as images.
        Glide.with(context).load(currentFile)
                .into(imageView);
        try {
            imageView.setOnTouchListener(new c.d.a.b_2(context) {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Example: DOWN at (100,200), then MOVE to (105,209), keeps the tap; a MOVE to
                    // (111,200) clears it, so the UP that follows changes nothing.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            downY = event.getY();
                            tapPending = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Movement of less than 10 px on both X and Y keeps the tap alive.
                            if (((event.getX() < downX + 10) && event.getX() > downX - 10) &&
                                    ((event.getY() < downY + 10) && event.getY() > downY - 10)) {

                            } else {
                                tapPending = false;
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            // Only a DOWN followed by UP without leaving the 10 px window counts as
                            // a tap.
                            if (tapPending) {

                              if (!controlsHidden){
                                  ImageViewerActivity.hideLayout.setVisibility(View.INVISIBLE);
                                  controlsHidden=true;
                              }
                              else {
                                  ImageViewerActivity.hideLayout.setVisibility(View.VISIBLE);
                                  controlsHidden=false;
                              }
                            }
                            break;
                    }
                    // Every event is passed to the superclass onTouch, and its result is returned.
                    return super.onTouch(v, event);
                }
            });
        }catch (Exception e){}





        // The inflated view is both added to the container and returned as the page key, which
        // isViewFromObject compares by identity.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page's root view; the cast expects the row layout's root to be a
        // RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
