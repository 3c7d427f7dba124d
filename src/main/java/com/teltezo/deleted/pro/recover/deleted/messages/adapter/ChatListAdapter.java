/*
 * Shows one RecyclerView row per ChatItem, with the chat name, a profile image and the last
 * message, time and unread count. The image path is found by matching the chat name against the
 * file names in paths. The message details come from ChatDatabase through one background AsyncTask
 * per bind and are applied on the main thread. The name tagged on the row decides whether a
 * finished task's result is still used. Highlighting reads chatObjects at the row's position and
 * checks it against selectedChats, so chatObjects must line up index by index with items.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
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
import com.teltezo.deleted.pro.recover.deleted.messages.database.ChatDatabase;
import com.teltezo.deleted.pro.recover.deleted.messages.database.ChatItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder> {

    Context context;
    /**
     * Full file paths searched by findImagePath; each entry is matched by its file name without
     * the last four characters.
     */
    private ArrayList<String> paths;
    private List<ChatItem> items;
    /**
     * Read by the same position as items; its element, not the items element, is looked up in
     * selectedChats.
     */
    public List<ChatItem> chatObjects;
    /**
     * Only read here; a change made by the owner shows on a row the next time that row is bound.
     */
    public List<ChatItem> selectedChats;
    // Provide a constructor for the adapter.
    ChatDatabase database;
    public ChatListAdapter(Context c, List<ChatItem> objects, ArrayList<String> paths, List<ChatItem> chatObjects, List<ChatItem> selectedChats) {
        this.context = c;
        this.paths = paths;
        this.items = objects;
        this.chatObjects = chatObjects;
        this.selectedChats = selectedChats;
        // One database object per adapter, queried from background threads by every loadDetails
        // task.
        database = new ChatDatabase(context);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadDetails(final String key, final TextView tvLastMessage, final TextView tvDate, final TextView tvUnreadCount, final RelativeLayout unreadCountCircle) {
        // Each bind starts a new background query. A recycled holder may receive the result of an
        // earlier bind after it has been rebound to another chat; the tag set at bind time tells
        // which chat the row shows now, so such a result is dropped.
        new AsyncTask<Void, Void, Void>() {

            String lastMessage;
            String lastTime;
            int unreadChatCount;
            @Override
            protected void onPreExecute() {

            }
            @Override
            protected Void doInBackground(Void... voids) {
                // Three separate queries, all keyed by the chat name; the results wait in the
                // task's fields until onPostExecute runs on the main thread.
                lastMessage = database.getLastWhatsAppMessage(key);
                lastTime = database.getLastMessageTime(key);
                unreadChatCount = database.getUnreadCount(key);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (!key.equals(tvLastMessage.getTag())) return;
                tvLastMessage.setText(lastMessage);
                tvDate.setText(formatTime(lastTime));

                // A zero or negative count hides the circle with INVISIBLE rather than GONE, so
                // the row keeps its layout space.
                if (unreadChatCount > 0) {
                    unreadCountCircle.setVisibility(View.VISIBLE);
                    tvUnreadCount.setText(unreadChatCount + "");
                }
                else unreadCountCircle.setVisibility(View.INVISIBLE);
            }
        }.execute();
    }

    /**
     * The input is expected as "yyyy-MM-dd K:mm:ss.SSS", where K is the 0-11 hour. For example,
     * "2020-01-05 3:07:09.120" gives "03:07 AM", because no AM/PM field is parsed. A missing time,
     * as for a chat deleted while its row is bound, or one that does not parse gives an empty
     * string.
     */
    private String formatTime(String unformattedTime) {
        Log.e("TimeOnly", "" + unformattedTime);
        Date dt = null;
        // A new parser is made on each call, so no SimpleDateFormat instance is shared between
        // calls; SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd K:mm:ss.SSS");
        try {
            dt = sdf.parse(unformattedTime);
            Log.e("TimeOnly1",dt.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dt == null) return "";

        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
        String formattedTime = formatter.format(dt);
        Log.e("TimeOnly2",formattedTime);

        return formattedTime;

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Scans paths in order and returns the first whose file name minus its last four characters
     * equals name; for example, "/pics/Alice.jpg" matches "Alice". With no match it returns the
     * logo resource id. The return type is Object because Glide's load accepts either a path
     * string or a resource int.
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
    public void onBindViewHolder(final ChatViewHolder holder, final int position) {
        final String name = items.get(position).getName();

        try {
            // Memory and disk caching are both off, so each bind reads the image file again. An
            // exception thrown while the request is built is swallowed, and the ImageView keeps
            // what it already showed.
            RequestBuilder<Drawable> load = Glide.with(context).load(findImagePath(name));
            load.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true));
            load.into(holder.ivProfile);
        } catch (Exception e) {

        }
        holder.tvName.setText(name);
        // The tag must be set before loadDetails starts, because onPostExecute compares it with
        // the key the task was started for.
        holder.tvLastMessage.setTag(name);
        loadDetails(name,holder.tvLastMessage,holder.tvDate,holder.tvUnreadCount,holder.rlUnreadCount);

        // chatObjects must hold at least getItemCount() entries, or this lookup throws.
        if (selectedChats.contains(chatObjects.get(position)))
            holder.llListItem.setBackgroundColor(ContextCompat.getColor(context,R.color.list_item_selected_state));
        else
            holder.llListItem.setBackgroundColor(ContextCompat.getColor(context,R.color.list_item_normal_state));

    }

    // inflates the row layout from xml when needed
    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rowforlistviewallchat, parent, false);
        return new ChatViewHolder(view);

    }


    /**
     * Returns the chat name, the same key used for the database queries and the row tag.
     */
    public String getChatKey(int position){
        return items.get(position).getName();
    }

    // stores and recycles views as they are scrolled off screen
    class ChatViewHolder extends RecyclerView.ViewHolder  {
        ImageView ivProfile;
        TextView tvName;
        TextView tvLastMessage;
        TextView tvDate;
        TextView tvUnreadCount;
        RelativeLayout llListItem;
        RelativeLayout rlUnreadCount;

        /**
         * rlUnreadCount is the circle that loadDetails shows or hides, and tvUnreadCount inside it
         * holds the count.
         */
        ChatViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_chat_name);
            RelativeLayout rlProfile = itemView.findViewById(R.id.rl_circle);
            ivProfile = itemView.findViewById(R.id.iv_circle);
            llListItem = itemView.findViewById(R.id.ll_listitem);
            tvLastMessage = itemView.findViewById(R.id.tv_last_message);
            tvDate = itemView.findViewById(R.id.tv_date);
            rlUnreadCount = itemView.findViewById(R.id.rl_unread_msg);
            tvUnreadCount = itemView.findViewById(R.id.tv_unread_msg);

        }


    }
}
