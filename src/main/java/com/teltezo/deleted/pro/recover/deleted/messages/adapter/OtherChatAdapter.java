/*
 * Shows one RecyclerView row per ChatItem with only the chat name and a profile image, using the
 * same name-to-path matching as ChatListAdapter but no database lookups. Row highlighting reads
 * chatObjects at the row's position and checks it against selectedChats, so both lists are
 * expected to line up with items by index. getChatKey exposes the name shown in a row as its key.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.teltezo.deleted.pro.recover.deleted.messages.database.ChatItem;

import java.util.ArrayList;
import java.util.List;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class OtherChatAdapter extends RecyclerView.Adapter<OtherChatAdapter.OtherChatViewHolder> {

    Context context;
    private ArrayList<String> paths;
    private List<ChatItem> items;
    public List<ChatItem> chatObjects;
    public List<ChatItem> selectedChats;
    // Provide a constructor for the adapter.
    public OtherChatAdapter(Context c, List<ChatItem> objects, ArrayList<String> paths, List<ChatItem> chatObjects, List<ChatItem> selectedChats) {
        this.context = c;
        this.paths = paths;
        this.items = objects;
        this.chatObjects = chatObjects;
        this.selectedChats = selectedChats;
    }
    // total number of rows
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the first path whose file name, minus its last four characters, equals name; for
     * example, "/pics/Bob.png" matches "Bob". Otherwise it returns the logo resource id, which
     * Glide accepts just like a path string.
     */
    public Object findImagePath(String name) {
        for (int i = 0; i < paths.size(); i++) {
            String fileName = paths.get(i).substring(paths.get(i).lastIndexOf("/") + 1);
            String baseName = fileName.substring(0, fileName.length() - 4);
            if (name.equals(baseName))
            {
                return paths.get(i);
            }

        }
        return R.drawable.logo;
    }

    @Override
    public void onBindViewHolder(final OtherChatViewHolder holder, final int position) {

        final String name = items.get(position).getName();

        try {
            // Memory and disk caching are both off, so the file is read again on every bind. An
            // exception thrown here is swallowed, and the ImageView keeps its previous image.
            RequestBuilder<Drawable> load = Glide.with(context).load(findImagePath(name));
            load.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true));
            load.into(holder.ivProfile);
        } catch (Exception e) {

        }
        // With a null name the text is left unchanged, so a recycled holder still shows the name
        // from its previous bind.
        if (name!=null)
        holder.tvName.setText(name);


        // chatObjects must have an entry at every position that items has, or this lookup throws.
        if (selectedChats.contains(chatObjects.get(position)))
            holder.llListItem.setBackgroundColor(ContextCompat.getColor(context,R.color.list_item_selected_state));
        else
            holder.llListItem.setBackgroundColor(ContextCompat.getColor(context,R.color.list_item_normal_state));

    }

    // inflates the row layout from xml when needed
    @Override
    public OtherChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rowforlistotherchat, parent, false);
        return new OtherChatViewHolder(view);

    }


    /**
     * The name doubles as the chat key, the same value used to find the profile image.
     */
    public String getChatKey(int position){
        return items.get(position).getName();
    }

    // stores and recycles views as they are scrolled off screen
    class OtherChatViewHolder extends RecyclerView.ViewHolder  {
        ImageView ivProfile;
        TextView tvName;
        RelativeLayout llListItem;

        OtherChatViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_chat_name);
            RelativeLayout rlProfile = itemView.findViewById(R.id.rl_circle);
            ivProfile = itemView.findViewById(R.id.iv_circle);
            llListItem = itemView.findViewById(R.id.ll_listitem);

        }


    }
}
