package com.sytator.topcert.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.topcert.Libraries.Retrofit.Responses.GetMessages.Message;
import com.sytator.topcert.R;
import com.sytator.topcert.ViewHolders.MessageHolder;

import java.util.List;

/**
 * Inbox rows: title and description, a red dot while unread, and a check box that marks the
 * message for the Read and Delete buttons through Message.isChecked.
 */
public class MessagesAdapter extends RecyclerView.Adapter<MessageHolder> {

    private List<Message> messages;
    private Activity activity;

    public MessagesAdapter(List<Message> messages, Activity activity) {
        this.messages = messages;
        this.activity = activity;
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.row_message, parent, false);
        return new MessageHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        Message message = messages.get(position);
        holder.messageTV.setText(message.getTitle() + "\n" + message.getDescription());
        holder.dotVw.setVisibility("0".equals(message.getIsRead()) ? View.VISIBLE : View.INVISIBLE);
        // The listener is cleared first so a recycled row doesn't write its old message's state.
        holder.checkBoxCB.setOnCheckedChangeListener(null);
        holder.checkBoxCB.setChecked(message.isChecked != null && message.isChecked);
        holder.checkBoxCB.setOnCheckedChangeListener((buttonView, isChecked) -> message.isChecked = isChecked);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }
}
