/*
 * Holds one message row's checkbox, dot view and text, looked up once by id when the holder is
 * built, for an adapter to bind.
 */
package com.sytator.topcert.ViewHolders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.topcert.R;

public class MessageHolder extends RecyclerView.ViewHolder {

    public CheckBox checkBoxCB;
    public View dotVw;
    public TextView messageTV;

    public MessageHolder(@NonNull View itemView) {
        super(itemView);
        initView(itemView);
    }

    /**
     * An id absent from the row's layout leaves that field null.
     */
    public void initView(View itemView) {
        checkBoxCB = itemView.findViewById(R.id.checkBoxCB);
        dotVw = itemView.findViewById(R.id.dotVw);
        messageTV = itemView.findViewById(R.id.messageTV);
    }
}
