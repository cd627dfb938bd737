/*
 * Builds a title-less progress dialog with a transparent window background that back presses and
 * outside touches cannot dismiss, and shows it only while its activity is alive.
 */
package com.sytator.topcert.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.sytator.topcert.R;

public class CustomProgressDialog extends Dialog {
    Activity activity;
    private static CustomProgressDialog dialog;

    public CustomProgressDialog(Activity a) {
        super(a, R.style.CustomProgressDialog);
        activity = a;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_progress);
        Window window = getWindow();
        View v = window.getDecorView();
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        v.setBackgroundResource(android.R.color.transparent);
    }

    public void showProgressDialog() {
        // Skips showing once the activity is finishing, and the isShowing check makes repeated
        // calls harmless.
        if (!activity.isFinishing()) {
            if (!this.isShowing()) {
                this.show();
            }
        }
    }
}
