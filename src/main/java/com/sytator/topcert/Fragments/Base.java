/*
 * Lets a fragment ask its host activity for the progress overlay or an error alert: each method
 * passes the call on only when the host is an Activities.Base.
 */
package com.sytator.topcert.Fragments;

import androidx.fragment.app.Fragment;


/**
 * Fragments show the progress overlay and alerts of the activity that holds them.
 */
public class Base extends Fragment {

    public void showProgressDialog() {
        // instanceof is false for a null activity, so a detached fragment, or one held by any
        // other activity, makes the call do nothing.
        if (getActivity() instanceof com.sytator.topcert.Activities.Base) {
            ((com.sytator.topcert.Activities.Base) getActivity()).showProgressDialog();
        }
    }

    public void hideProgressDialog() {
        if (getActivity() instanceof com.sytator.topcert.Activities.Base) {
            ((com.sytator.topcert.Activities.Base) getActivity()).hideProgressDialog();
        }
    }

    public void showErrorAlert(String message) {
        if (getActivity() instanceof com.sytator.topcert.Activities.Base) {
            ((com.sytator.topcert.Activities.Base) getActivity()).showErrorAlert(message);
        }
    }
}
