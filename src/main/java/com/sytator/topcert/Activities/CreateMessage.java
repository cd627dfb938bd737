/*
 * Collects a title and message body for a notification and forwards both to UsersList, where
 * recipients are chosen and the send happens. The back icon is hidden in initView, and logout
 * clears the stored user and restarts at Login.
 */
package com.sytator.topcert.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytator.topcert.Classes.SessionManager;
import com.sytator.topcert.R;
import com.sytator.topcert.UsersList;

public class CreateMessage extends Base {
    private EditText titleET;
    private EditText typeMessageET;
    private Button selectUsersBt;
    private ImageView backIcon;
    private TextView backAppBarTitle;
    private TextView logoutTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_message);
        initView();
        initialize();
        setListeners();

    }

    private void initialize() {
        backAppBarTitle.setText("Send Message");
    }

    private void setListeners() {
        backIcon.setOnClickListener(view -> {
            finish();
        });
        // Navigation happens only when both fields are non-empty; the texts travel as the
        // "message" and "title" extras that UsersList reads.
        selectUsersBt.setOnClickListener(view -> {
            if (validate()) {
                startActivity(new Intent(this, UsersList.class).putExtra("message", typeMessageET.getText().toString()).putExtra("title", titleET.getText().toString()));
            }
        });
        logoutTV.setOnClickListener(view -> {
            // Saving a null user clears the session; NEW_TASK with CLEAR_TASK then drops every
            // activity in the task so back cannot return to signed-in screens.
            SessionManager.getInstance().setUser(null, getApplicationContext());
            startActivity(new Intent(this, Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });
    }

    /**
     * Title is checked before the message, so only the first missing field is reported.
     */
    private boolean validate() {
        if (titleET.getText().toString().isEmpty()) {
            showErrorAlert("Title Required");
            return false;
        } else if (typeMessageET.getText().toString().isEmpty()) {
            showErrorAlert("Message Required");
            return false;
        } else {
            return true;
        }
    }

    private void initView() {
        backIcon = findViewById(R.id.backIcon);
        backAppBarTitle = findViewById(R.id.backAppBarTitle);
        logoutTV = findViewById(R.id.logoutTV);
        titleET = findViewById(R.id.titleET);
        typeMessageET = findViewById(R.id.typeMessageET);
        selectUsersBt = findViewById(R.id.selectUsersBt);
        // With the back icon GONE, its finish listener has no visible target on this screen.
        backIcon.setVisibility(View.GONE);
    }
}
