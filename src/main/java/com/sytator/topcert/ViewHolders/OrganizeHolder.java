/*
 * Keeps references to one row's delete and rearrange images, a view and a title, found by id as
 * the holder is constructed so an adapter reuses them on each bind.
 */
package com.sytator.topcert.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.topcert.R;

public class OrganizeHolder extends RecyclerView.ViewHolder {

    public ImageView deleteIV;
    public View expiredVW;
    public TextView titleTV;
    public ImageView rearrangeIV;

    public OrganizeHolder(@NonNull View itemView) {
        super(itemView);
        initView(itemView);
    }

    /**
     * Lookups run against the passed view; a missing id yields null.
     */
    public void initView(View itemView) {
        deleteIV = itemView.findViewById(R.id.deleteIV);
        expiredVW = itemView.findViewById(R.id.expiredVW);
        titleTV = itemView.findViewById(R.id.titleTV);
        rearrangeIV = itemView.findViewById(R.id.rearrangeIV);
    }
}
