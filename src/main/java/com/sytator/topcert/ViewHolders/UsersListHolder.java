/*
 * The constructor finds the row's picture, name, email, zip code and selection checkbox by id and
 * keeps them in public fields for an adapter to bind.
 */
package com.sytator.topcert.ViewHolders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.topcert.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class UsersListHolder extends RecyclerView.ViewHolder {

    public TextView nameTV;
    public CircleImageView picCIV;
    public CheckBox selectedCB;
    public TextView emailTV;
    public TextView zipCodeTV;

    public UsersListHolder(@NonNull View itemView) {
        super(itemView);
        initView(itemView);
    }

    /**
     * Private and called only by the constructor, so each holder looks up its views once; absent
     * ids leave nulls.
     */
    private void initView(View itemView) {
        picCIV = itemView.findViewById(R.id.picCIV);
        emailTV = itemView.findViewById(R.id.emailTV);
        zipCodeTV = itemView.findViewById(R.id.zipCodeTV);
        nameTV = itemView.findViewById(R.id.nameTV);
        selectedCB = itemView.findViewById(R.id.selectedCB);
    }
}
