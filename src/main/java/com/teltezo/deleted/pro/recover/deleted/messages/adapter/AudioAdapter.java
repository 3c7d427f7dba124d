package com.teltezo.deleted.pro.recover.deleted.messages.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

/** SKELETON: placeholder so the tree compiles; replaced by the issue that owns it. */
public class AudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<File> allFiles;
    public List<File> selectedFiles;
    public AudioAdapter(Context context, List<File> files, List<File> allFiles, List<File> selectedFiles) { }
    public void clearSelection() { }
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return new RecyclerView.ViewHolder(new View(parent.getContext())) { }; }
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
    @Override public int getItemCount() { return 0; }
}
