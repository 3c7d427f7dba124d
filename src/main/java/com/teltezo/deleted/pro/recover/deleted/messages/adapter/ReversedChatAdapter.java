/*
 * Shows chat messages in reverse list order by binding row position p to index size − 1 − p, so
 * row 0 shows the last message. Each row gets the trimmed text and a 12-hour time in the receiver
 * views, and is highlighted when its mirrored allItems entry is in selectedItems.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltezo.deleted.pro.recover.deleted.messages.database.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class ReversedChatAdapter extends RecyclerView.Adapter<ReversedChatAdapter.ReversedChatViewHolder> {

    private List<ChatMessage> messages = new ArrayList<>();
    Context context;
    public List<ChatMessage> selectedItems;
    /**
     * Mirrored with its own size, so it must match messages in length and order for highlights to
     * land on the right rows.
     */
    public List<ChatMessage> allItems;

    public ReversedChatAdapter(Context context, List<ChatMessage> messages,List<ChatMessage> allItems, List<ChatMessage> selectedItems) {

        this.context = context;
        this.messages = messages;
        this.allItems = allItems;
        this.selectedItems = selectedItems;
    }

    @Override
    public ReversedChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.rowforallchatactivity, parent, false);
        return new ReversedChatViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ReversedChatViewHolder holder, int position) {

        // With 5 messages, position 0 reads index 4 and position 4 reads index 0.
        String message = messages.get(messages.size() - 1 - position).getMessage();
        String time = messages.get(messages.size() - 1 - position).getTime();

        holder.messageView.setText(message.trim());
        try {
            // formatTime throws on an unparsable string, so the raw time is shown instead.
            holder.timeView.setText(formatTime(time));
        } catch (Exception e) {
            holder.timeView.setText(time);
        }

        // The index is reversed the same way as the message lookup above, so the highlight
        // matches the message shown.
        if (selectedItems.contains(allItems.get(allItems.size() - 1 - position))) {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_selected_state));
        } else {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_normal_state));
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Only the receiver-side views are looked up; the sender bubble in the shared row layout is
     * left as inflated.
     */
    class ReversedChatViewHolder extends RecyclerView.ViewHolder {


        TextView messageView;
        TextView timeView;
        FrameLayout container;

        ReversedChatViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_listitem);
            messageView = itemView.findViewById(R.id.textview_message);
            timeView = itemView.findViewById(R.id.textviewtime);

        }

    }


    /**
     * Parses with the default locale; on failure the error is printed and d stays null, so format
     * throws to the caller. Output keeps only the 12-hour hour, minute and AM/PM marker.
     */
    private String formatTime(String time) {
        String str = null;

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aaa");
        Date d = null;
        try {
            d = sdf.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SimpleDateFormat output = new SimpleDateFormat("hh:mm aaa");
        str = output.format(d);
        System.out.println(".....Date..." + str);
        return str;
    }


}
