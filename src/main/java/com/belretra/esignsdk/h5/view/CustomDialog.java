/*
 * Builds a plain dialog entirely in code: Builder collects a title, a message, a centring flag and
 * one positive button, and create stacks a title TextView, a message TextView and a Button
 * vertically inside a new CustomDialog. Nothing is inflated from XML. Values changed on the
 * builder after create are not applied to a dialog already built.
 */
package com.belretra.esignsdk.h5.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Each setter returns the builder so calls can be chained; strings left unset stay null, which
     * a TextView shows as empty text.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private boolean messageCenter;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageCenter(boolean messageCenter) {
            this.messageCenter = messageCenter;
            return this;
        }

        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView titleView = new TextView(context);
            // The views take the framework's title, message and button1 ids, so callers can look
            // them up with findViewById on the dialog.
            titleView.setId(android.R.id.title);
            titleView.setText(title);
            TextView messageView = new TextView(context);
            messageView.setId(android.R.id.message);
            messageView.setText(message);
            // Centring applies only when the flag is true; otherwise the message keeps the default
            // TextView gravity.
            if (messageCenter) {
                messageView.setGravity(Gravity.CENTER);
            }
            Button button = new Button(context);
            button.setId(android.R.id.button1);
            button.setText(positiveText);
            // Clicking does not dismiss the dialog: the listener receives the dialog and
            // BUTTON_POSITIVE and must dismiss it itself, and with no listener the button does
            // nothing.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            layout.addView(titleView);
            layout.addView(messageView);
            layout.addView(button);
            // requestWindowFeature must come before setContentView or the framework throws; hiding
            // the system title leaves titleView as the only heading.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
