/*
 * Binds each File in allFiles to a row showing its name, with a background that shows whether the
 * file is in selectedFiles. The play button sends an ACTION_VIEW intent carrying a content uri
 * from the app's FileProvider, so another app can read the file.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import whatsdeleted.pro.recover.view.deleted.messages.R;

/**
 * Rows of audio files with a play button that opens the file in the device's player. Rows follow
 * allFiles and are marked when in selectedFiles; the owner replaces both lists and notifies.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {

    private Context context;
    /**
     * Public so the owner can swap in new lists. The adapter reads them on every bind, so a change
     * only shows after a notify call.
     */
    public List<File> allFiles;
    public List<File> selectedFiles;

    /**
     * files is the list the rows start from; the callers pass the same list as allFiles.
     */
    public AudioAdapter(Context context, List<File> files, List<File> allFiles, List<File> selectedFiles) {
        // The files argument is not stored; only allFiles drives the rows.
        this.context = context;
        this.allFiles = allFiles;
        this.selectedFiles = selectedFiles;
    }

    @Override
    public int getItemCount() {
        return allFiles.size();
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rowforaudiolist, parent, false));
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        final File file = allFiles.get(position);
        holder.tvName.setText(file.getName());
        // contains relies on File.equals, which compares paths, so a different File object for the
        // same path still counts as selected.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, selectedFiles.contains(file)
                ? R.color.list_item_selected_state : R.color.list_item_normal_state));
        holder.btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The read grant lets the receiving player open the content uri without its own
                // storage permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(context,
                        context.getPackageName() + ".my.package.name.provider", file), "audio/*");
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, "Something went Wrong..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Drops the marks without touching the owner's selection list.
     */
    public void clearSelection() {
        // After this, selectedFiles no longer refers to the owner's list. Later changes to that
        // list do not show until the owner assigns it again.
        selectedFiles = new ArrayList<>();
        notifyDataSetChanged();
    }

    class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        Button btnPlay;

        AudioViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_audio_name);
            btnPlay = itemView.findViewById(R.id.btn_play_audio);
        }
    }
}
