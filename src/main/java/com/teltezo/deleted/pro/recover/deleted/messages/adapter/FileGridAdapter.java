/*
 * Backs a grid view with a list of files and a list of selected positions. The owner calls
 * toggleSelection and selectAll and gets back the adapter's live selection list. updateFiles swaps
 * in new data and drops the selection, since old positions would point at different files.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import whatsdeleted.pro.recover.view.deleted.messages.R;

/**
 * Grid cells for the media pages. Type 0 images, 1 videos and 3 status show a thumbnail; type 2
 * documents show the file's name under a plain document shape. Selected cells are marked.
 */
public class FileGridAdapter extends BaseAdapter {

    private Context context;
    private List<File> files;
    private int type;
    /**
     * Holds positions rather than files, so it is only valid for the current files list.
     */
    private List<Integer> selectedPositions = new ArrayList<>();

    public FileGridAdapter(Context context, List<File> files, int type) {
        this.context = context;
        this.files = files;
        this.type = type;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells keep their old content, so each branch below sets both the image and the
        // name's visibility to undo what the previous file left.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rowforfilegrid, parent, false);
        }
        ImageView thumbnail = convertView.findViewById(R.id.iv_thumbnail);
        TextView name = convertView.findViewById(R.id.tv_file_name);
        File file = files.get(position);
        if (type == 2) {
            // Documents get the fixed shape instead of a thumbnail load.
            thumbnail.setImageResource(R.drawable.shape_document);
            name.setText(file.getName());
            name.setVisibility(View.VISIBLE);
        } else {
            // Glide decodes and caches the thumbnail off the main thread; for a video file it
            // shows a frame taken from the video.
            Glide.with(context).load(file).into(thumbnail);
            name.setVisibility(View.GONE);
        }
        convertView.setBackgroundColor(ContextCompat.getColor(context, selectedPositions.contains(position)
                ? R.color.list_item_selected_state : R.color.list_item_normal_state));
        return convertView;
    }

    /**
     * Selects the position, or unselects it when selected, and returns the selected positions.
     */
    public List<Integer> toggleSelection(int position) {
        // Integer.valueOf makes this remove(Object) instead of remove(int index). With [3, 5]
        // selected, toggling 5 removes the value 5, not whatever sits at index 5. When the value
        // was absent, remove returns false and the position is added.
        if (!selectedPositions.remove(Integer.valueOf(position))) {
            selectedPositions.add(position);
        }
        notifyDataSetChanged();
        // Returns the adapter's own list, whose size is the selection count; it changes on the
        // next toggle.
        return selectedPositions;
    }

    public List<Integer> selectAll() {
        for (int i = 0; i < files.size(); i++) {
            // Positions already selected are skipped, so no position appears twice.
            if (!selectedPositions.contains(i)) {
                selectedPositions.add(i);
            }
        }
        notifyDataSetChanged();
        return selectedPositions;
    }

    /**
     * Shows the new list with nothing selected.
     */
    public void updateFiles(List<File> files) {
        this.files = files;
        // A new list is created, so a list returned earlier by toggleSelection or selectAll no
        // longer follows the adapter.
        selectedPositions = new ArrayList<>();
        notifyDataSetChanged();
    }
}
