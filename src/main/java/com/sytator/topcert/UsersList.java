/*
 * Lists all users from the server and sends the title and message received from CreateMessage to
 * some or all of them as push notifications. onCreate reads the extras first, then binds views,
 * sets up the list, wires listeners and finally fetches users; the adapter exists only once that
 * fetch succeeds, so both send buttons do nothing until then. Both send paths build the same JSON
 * array of per-user entries and post it with the session user's bearer token; they differ in
 * whether the checked flag filters users and whether a progress dialog is shown. Success is
 * recognised by a fixed phrase in the reply text, after which the screen closes.
 */
package com.sytator.topcert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.topcert.Activities.Base;
import com.sytator.topcert.Activities.Login;
import com.sytator.topcert.Adapter.UsersListAdapter;
import com.sytator.topcert.Classes.SessionManager;
import com.sytator.topcert.Libraries.Retrofit.Controller;
import com.sytator.topcert.Libraries.Retrofit.Responses.Auth.User;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UsersList extends Base {
    private ImageView backIcon;
    RecyclerView usersRV;
    private TextView backAppBarTitle;
    private TextView logoutTV;
    private ConstraintLayout constraintLayout;
    private TextView sendToAllBt;
    private TextView sendBt;
    /**
     * Empty defaults mean a missing extra still yields a string title and body in each
     * notification.
     */
    String title = "", message = "";
    /**
     * Null until getAllUsers succeeds; both send listeners check it before building a request.
     */
    UsersListAdapter usersListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);
        getExtrasFromIntent();
        initView();
        initialize();
        setListeners();
        getAllUsers();

    }

    private void getExtrasFromIntent() {
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.getString("title") != null) {
                title = bundle.getString("title");
            }
            if (bundle.getString("message") != null) {
                message = bundle.getString("message");
            }
        }
    }

    private void setListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        sendBt.setOnClickListener(view -> {
            // Only users whose isChecked is exactly true are included; a null flag counts as
            // unchecked.
            if (usersListAdapter != null) {
                JSONArray jsonArray = new JSONArray();
                for (User user : usersListAdapter.getUserList()) {
                    if (user.isChecked != null && user.isChecked) {
                        try {
                            JSONObject object = new JSONObject();
                            JSONObject notification = new JSONObject();
                            JSONObject pushMessage = new JSONObject();
                            object.put("id", user.id);
                            // A token is sent only when longer than 5 characters; otherwise put is
                            // called with null, which in org.json removes the key, so such entries
                            // carry no fcm_token at all.
                            if (user.getFcmToken() != null && user.getFcmToken().length() > 5) {
                                object.put("fcm_token", user.getFcmToken());
                            } else {
                                object.put("fcm_token", null);
                            }
                            // Each entry nests the notification under message; category and read
                            // flag are always the string "0". Example for one checked user with id
                            // 7:
                            // {"id":7,"fcm_token":"...","message":{"notification":{"title":...,"body":...,"message_category":"0","is_read":"0"}}}.
                            notification.put("title", title);
                            notification.put("body", message);
                            notification.put("message_category", "0");
                            notification.put("is_read", "0");
                            pushMessage.put("notification", notification);
                            object.put("message", pushMessage);
                            jsonArray.put(object);
                        } catch (JSONException e) {
                        }
                    }
                }
                // With no user checked the array is empty and "[]" is still posted.
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonArray.toString());
                // The bearer token comes from the user saved in SessionManager, so this assumes a
                // stored user.
                Controller.getApi().createMessages("Bearer " + SessionManager.getInstance().getUser(getApplicationContext()).getAuthorization(), body).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.body() != null) {
                            // Success is detected by substring match on the raw reply; any other
                            // non-null body shows the error, and a null body does nothing.
                            if (response.body().contains("Fcm Notification Sent successfully!")) {
                                Toast.makeText(UsersList.this, "Successfully Sent", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                showErrorAlert("Unable to send the message.Please try again later.");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        showErrorAlert("Unable to send the message.Please try again later.");
                    }
                });
            }

        });
        sendToAllBt.setOnClickListener(view -> {
            if (usersListAdapter != null) {
                JSONArray jsonArray = new JSONArray();
                List<User> userList = usersListAdapter.getUserList();
                // Every user in the adapter is included, whatever its checked flag.
                for (int i = 0; i < userList.size(); i++) {
                    try {
                        JSONObject object = new JSONObject();
                        JSONObject notification = new JSONObject();
                        JSONObject pushMessage = new JSONObject();
                        object.put("id", userList.get(i).id);
                        if (userList.get(i).getFcmToken() != null && userList.get(i).getFcmToken().length() > 5) {
                            object.put("fcm_token", userList.get(i).getFcmToken());
                        } else {
                            object.put("fcm_token", null);
                        }
                        notification.put("title", title);
                        notification.put("body", message);
                        notification.put("message_category", "0");
                        notification.put("is_read", "0");
                        pushMessage.put("notification", notification);
                        object.put("message", pushMessage);
                        jsonArray.put(object);
                    } catch (JSONException e) {
                    }
                }
                // Unlike the selected-users send, this path shows a progress dialog and hides it
                // in both callbacks.
                showProgressDialog();
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonArray.toString());
                Controller.getApi().createMessages("Bearer " + SessionManager.getInstance().getUser(getApplicationContext()).getAuthorization(), body).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        hideProgressDialog();
                        if (response.body() != null) {
                            if (response.body().contains("Fcm Notification Sent successfully!")) {
                                Toast.makeText(UsersList.this, "Successfully Sent", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                showErrorAlert("Unable to send the message.Please try again later.");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        hideProgressDialog();
                        showErrorAlert("Unable to send the message.Please try again later.");

                    }
                });
            }

        });
        logoutTV.setOnClickListener(view -> {
            // Saving a null user clears the session; the flags then empty the task so back cannot
            // return here after logout.
            SessionManager.getInstance().setUser(null, getApplicationContext());
            startActivity(new Intent(this, Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });
    }

    private void initialize() {
        backAppBarTitle.setText("Users");
        // The vertical layout manager is set up front; the adapter is attached later, when
        // getAllUsers succeeds.
        usersRV.setLayoutManager(new LinearLayoutManager(this));
    }

    private void getAllUsers() {
        showProgressDialog();
        // Runs once from onCreate; the dialog shown here is hidden in both callbacks.
        Controller.getApi().getAllUsers("Bearer " + SessionManager.getInstance().getUser(getApplicationContext()).getAuthorization()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                hideProgressDialog();
                if (response.body() != null) {
                    try {
                        // The reply must be a JSON array of users; Arrays.asList wraps it in a
                        // fixed-size list, and a parse error shows a retry message and leaves the
                        // adapter null.
                        List<User> usersList = Arrays.asList(new Gson().fromJson(response.body(), User[].class));
                        // The adapter is created only here; it holds the list whose checked flags
                        // the send button reads.
                        usersListAdapter = new UsersListAdapter(usersList, UsersList.this);
                        usersRV.setAdapter(usersListAdapter);
                    } catch (Exception e) {
                        showErrorAlert("Please try again");
                    }

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideProgressDialog();
                // A network failure also leaves the adapter null, so the send buttons stay
                // inactive.
                showErrorAlert("Please check your internet connection and try again");

            }
        });

    }

    private void initView() {
        backIcon = findViewById(R.id.backIcon);
        usersRV = findViewById(R.id.usersRV);
        backAppBarTitle = findViewById(R.id.backAppBarTitle);
        logoutTV = findViewById(R.id.logoutTV);
        constraintLayout = findViewById(R.id.constraintLayout);
        sendToAllBt = findViewById(R.id.sendToAllBt);
        sendBt = findViewById(R.id.sendBt);

    }
}
