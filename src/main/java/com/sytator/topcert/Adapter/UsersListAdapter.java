/*
 * Binds user records to selectable rows that show the name, email, zip code and photo. Each row's
 * check box writes the choice straight into the user's isChecked field, so getUserList returns the
 * same list with the selections on it. Photos load through Glide from the API base URL joined with
 * the user's image path; rows without one show the placeholder.
 */
package com.sytator.topcert.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytator.topcert.Libraries.Retrofit.Controller;
import com.sytator.topcert.Libraries.Retrofit.Responses.Auth.User;
import com.sytator.topcert.R;
import com.sytator.topcert.ViewHolders.UsersListHolder;

import java.util.List;

/**
 * The administrator's user rows: photo, name, email, zip code and a check box that picks the user
 * for Send through User.isChecked.
 */
public class UsersListAdapter extends RecyclerView.Adapter<UsersListHolder> {

    private List<User> userList;
    private Activity activity;

    public UsersListAdapter(List<User> userList, Activity activity) {
        this.userList = userList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public UsersListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.row_user, parent, false);
        return new UsersListHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull UsersListHolder holder, int position) {
        User user = userList.get(position);
        // First and last name are joined with a space; a null part shows as the text "null".
        holder.nameTV.setText(user.getFirstName() + " " + user.getLastName());
        holder.emailTV.setText(user.getEmail());
        holder.zipCodeTV.setText(user.getZipCode());
        if (user.image != null && !user.image.isEmpty()) {
            Glide.with(activity)
                    .load(Controller.API_BASE_URL + user.image)
                    .apply(new RequestOptions().placeholder(R.drawable.profile_placeholder))
                    .into(holder.picCIV);
        } else {
            // A recycled row may still hold another user's photo.
            Glide.with(activity).clear(holder.picCIV);
            holder.picCIV.setImageResource(R.drawable.profile_placeholder);
        }
        // The listener is cleared before setChecked so the state restored here isn't written into
        // the user this recycled row showed before; a null isChecked counts as unchecked.
        holder.selectedCB.setOnCheckedChangeListener(null);
        holder.selectedCB.setChecked(user.isChecked != null && user.isChecked);
        holder.selectedCB.setOnCheckedChangeListener((buttonView, isChecked) -> user.isChecked = isChecked);
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    public List<User> getUserList() {
        return userList;
    }
}
