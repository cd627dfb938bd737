/*
 * A stand-in for the CFAlertDialog library (com.crowdfire.cfalertdialog), which isn't served anywhere
 * reachable. Instead of its styled bottom sheet it shows a plain AlertDialog: the title and message
 * on top, then one list item per button.
 */
package com.crowdfire.cfalertdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the builder is used; the dialog it shows is a plain AlertDialog.
 */
public class CFAlertDialog {

    public enum CFAlertStyle { BOTTOM_SHEET }

    public enum CFAlertActionStyle { DEFAULT }

    public enum CFAlertActionAlignment { JUSTIFIED }

    public static class Builder {

        private final Context context;
        private CharSequence title = "";
        private CharSequence message;
        private final List<String> texts = new ArrayList<>();
        private final List<DialogInterface.OnClickListener> listeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Every style shows the same plain dialog.
         */
        public Builder setDialogStyle(CFAlertStyle style) {
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Adds a button as a list item; colours, style and alignment are not drawn.
         */
        public Builder addButton(String text, int textColor, int backgroundColor, CFAlertActionStyle style,
                                 CFAlertActionAlignment alignment, DialogInterface.OnClickListener listener) {
            texts.add(text);
            listeners.add(listener);
            return this;
        }

        public AlertDialog show() {
            // An AlertDialog hides its items when it has a message, so the title and message go
            // into a title view above them.
            TextView header = new TextView(context);
            int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
            header.setPadding(padding, padding, padding, padding / 2);
            header.setTextSize(18);
            header.setText(message == null ? title : title + "\n\n" + message);

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setCustomTitle(header)
                    .setItems(texts.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listeners.get(which).onClick(dialog, which);
                        }
                    })
                    .create();
            dialog.show();
            return dialog;
        }
    }
}
