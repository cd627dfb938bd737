/*
 * Shared helpers for the activities that extend it: a progress overlay, an alert with only an OK
 * button, and hiding the soft keyboard for a given activity. The overlay is created on the first
 * show and then reused; hiding it does nothing before that or while it isn't showing.
 */
package com.sytator.topcert.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.sytator.topcert.Dialogs.CustomProgressDialog;

/**
 * What every screen shares: the progress overlay, the error alert and hiding the keyboard.
 */
public class Base extends AppCompatActivity {

    private CustomProgressDialog progressDialog;

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
        }
        progressDialog.showProgressDialog();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showErrorAlert(String message) {
        // Skipped while the activity is finishing, so no dialog is shown for a screen that is
        // closing.
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle("Alert")
                    .setMessage(message)
                    .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    public void hideSoftKeyboard(Activity activity) {
        // Nothing is hidden when no view has focus, because the window token comes from the
        // focused view.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
