/*
 * Declares a sign-up screen built on Base that handles its own clicks. onCreate only delegates to
 * the superclass.
 */
package com.sytator.topcert.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytator.topcert.R;

public class Signup extends Base implements View.OnClickListener {

    protected TextView appBarTitleForBackLayout;
    protected ImageView backIcon;
    protected ImageView logoIV;
    protected EditText emailET;
    protected EditText passwordET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Looks up the back icon, the logo and the credential fields, and makes this activity the back
     * icon's listener so its taps reach onClick.
     */
    private void initView() {

        backIcon = findViewById(R.id.imageCIV);
        backIcon.setOnClickListener(this);
        logoIV = findViewById(R.id.logoIV);
        emailET = findViewById(R.id.emailET);
        passwordET = findViewById(R.id.passwordET);
    }
}
