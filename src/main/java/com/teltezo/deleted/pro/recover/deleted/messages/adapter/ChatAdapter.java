/*
 * Binds chat messages to rows showing either a received or a sent bubble with a short time,
 * highlighting rows whose entry is in selectedItems. Each bind also writes the message's date to a
 * static date view on OpenSingleChatActivity, so that view ends up showing the date of whichever
 * row was bound last. messages supplies the content while allItems at the same position decides
 * selection, and parsing failures fall back to the raw time string.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltezo.deleted.pro.recover.deleted.messages.ChatActivity.OpenSingleChatActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.database.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder>  {

    private List<ChatMessage> messages = new ArrayList<>();
    Context context;
    /**
     * Both lists are held by reference and only read here, so a selection change shows after the
     * caller rebinds.
     */
    public List<ChatMessage> selectedItems;
    public List<ChatMessage> allItems;

    public ChatAdapter(Context context, List<ChatMessage> messages, List<ChatMessage> allItems, List<ChatMessage> selectedItems ) {

        this.context = context;
        this.messages = messages;
        this.allItems = allItems;
        this.selectedItems = selectedItems;

    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.rowforallchatactivity, parent, false);
        return new ChatViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {

        // type holds the message type; "0" means received and any other value means sent. A
        // null type throws here.
        String message= messages.get(position).getMessage();
        String time= messages.get(position).getTime();
        String type= messages.get(position).getType();

        try {
            // formatDate throws on an unparsable string, so the raw time string is shown instead.
            OpenSingleChatActivity.dateView.setText(formatDate(time));
        } catch (Exception e) {
            OpenSingleChatActivity.dateView.setText(time);
        }
        if(type.equals("0")) {
            holder.receiverLayout.setVisibility(View.VISIBLE);
            holder.senderLayout.setVisibility(View.GONE);
            // A null message throws here; trim removes surrounding whitespace before display.
            holder.messageView.setText(message.trim());
            try {
                holder.timeView.setText(formatTime(time));
            } catch (Exception e) {
                holder.timeView.setText(time);
            }

        }else {
            // Both branches set both layouts' visibility because a recycled holder keeps whatever
            // the previous row set.
            holder.senderLayout.setVisibility(View.VISIBLE);
            holder.receiverLayout.setVisibility(View.GONE);
            holder.senderMessageView.setText(message.trim());

            try {
                holder.senderTimeView.setText(formatTime(time));
            } catch (Exception e) {
                holder.senderTimeView.setText(time);
            }
        }

        // allItems, not messages, is checked at this position, so the two lists must be in the
        // same order.
        if (selectedItems.contains(allItems.get(position))) {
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
     * Holds both bubble variants from one row layout; only one is visible per row.
     */
    class ChatViewHolder extends RecyclerView.ViewHolder {


        TextView messageView;
        TextView timeView;
        TextView senderMessageView;
        TextView senderTimeView;
        RelativeLayout receiverLayout;
        RelativeLayout senderLayout;
        FrameLayout container;

        ChatViewHolder(View itemView) {
            super(itemView);
            container=itemView.findViewById(R.id.ll_listitem);
            messageView = itemView.findViewById(R.id.textview_message);
            timeView = itemView.findViewById(R.id.textviewtime);
            senderMessageView = itemView.findViewById(R.id.textview_message_sender);
            senderTimeView = itemView.findViewById(R.id.textviewtime_sender);
            receiverLayout=itemView.findViewById(R.id.layout_receiver);
            senderLayout=itemView.findViewById(R.id.layout_sender);

        }

    }


    /**
     * Parses with the default locale, so month names and the AM/PM marker must match it. A parse
     * failure is printed and swallowed, leaving d null so format throws; the caller catches that.
     * Output keeps month, day and year, with no space after the comma.
     */
    private String formatDate(String time) {
        String str = null;

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aaa");
        Date d = null;
        try {
            d = sdf.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SimpleDateFormat output = new SimpleDateFormat("MMM dd,yyyy");
        str = output.format(d);
        System.out.println(".....Date..." + str);
        return str;
    }


    /**
     * Same parse and failure behavior as formatDate, but keeps only the 12-hour hour, minute and
     * AM/PM marker.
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
