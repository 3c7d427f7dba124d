package com.teltezo.deleted.pro.recover.deleted.messages.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** SKELETON: placeholder so the tree compiles; replaced by the issue that owns it. */
public class FileGridAdapter extends BaseAdapter {
    public FileGridAdapter(Context context, List<File> files, int type) { }
    public List<Integer> toggleSelection(int position) { return new ArrayList<>(); }
    public List<Integer> selectAll() { return new ArrayList<>(); }
    public void updateFiles(List<File> files) { }
    @Override public int getCount() { return 0; }
    @Override public Object getItem(int position) { return null; }
    @Override public long getItemId(int position) { return position; }
    @Override public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
