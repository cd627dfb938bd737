/*
 * Caches the views of one certification list row so a RecyclerView adapter can bind data without
 * repeated lookups. The constructor runs initView once on the inflated row and stores each child
 * found by id in a public field for the adapter to read.
 */
package com.sytator.topcert.ViewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.topcert.R;

public class CertificationsHolder extends RecyclerView.ViewHolder {

    public View redCircle;
    public CardView containerCV;
    public TextView titleTV;
    public TextView textView2;
    public TextView credentialTV;
    public TextView textView4;
    public TextView expirationTV;
    public TextView viewTV;
    public TextView updateTV;

    public CertificationsHolder(@NonNull View itemView) {
        super(itemView);
        initView(itemView);
    }

    /**
     * Public, so it can re-point the fields at another view; any id missing from that layout
     * leaves its field null.
     */
    public void initView(View itemView) {
        redCircle = itemView.findViewById(R.id.redCircle);
        containerCV = itemView.findViewById(R.id.containerCV);
        titleTV = itemView.findViewById(R.id.titleTV);
        textView2 = itemView.findViewById(R.id.textView2);
        credentialTV = itemView.findViewById(R.id.credentialTV);
        textView4 = itemView.findViewById(R.id.textView4);
        expirationTV = itemView.findViewById(R.id.expirationTV);
        viewTV = itemView.findViewById(R.id.viewTV);
        updateTV = itemView.findViewById(R.id.updateTV);
    }
}
