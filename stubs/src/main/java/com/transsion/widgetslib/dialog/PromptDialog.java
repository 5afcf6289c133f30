/*
 * Stand-in for the outside widgets library (com.transsion.widgetslib), written for this module.
 * The real PromptDialog is the library's styled alert dialog; this one is the platform
 * android.app.AlertDialog showing the given title, message, custom view and buttons.
 */
package com.transsion.widgetslib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

/**
 * An alert dialog built by {@link Builder}. Being a Dialog, it offers isShowing(), show(),
 * dismiss(), getButton(int) and findViewById(int).
 */
public class PromptDialog extends AlertDialog {

    private PromptDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Collects the dialog's parts; create() puts them on a new PromptDialog.
     */
    public static class Builder {

        private final Context context;
        private final int themeResId;
        private CharSequence title;
        private CharSequence message;
        private int layoutRes;
        private View view;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;
        private Boolean canceledOnTouchOutside;
        private DialogInterface.OnKeyListener keyListener;

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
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
         * The layout is inflated in create(); its views are then found with the dialog's
         * findViewById once it is shown.
         */
        public Builder setView(int layoutRes) {
            this.layoutRes = layoutRes;
            this.view = null;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            this.layoutRes = 0;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        /**
         * Builds the dialog without showing it. A button with a null listener just dismisses.
         */
        public PromptDialog create() {
            PromptDialog dialog = new PromptDialog(context, themeResId);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            View content = view;
            if (content == null && layoutRes != 0) {
                content = LayoutInflater.from(dialog.getContext()).inflate(layoutRes, null);
            }
            if (content != null) {
                dialog.setView(content);
            }
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            // Left to the theme unless set; touch-outside cancelling would re-enable cancelling.
            if (cancelable && canceledOnTouchOutside != null) {
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            }
            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }
            return dialog;
        }

        /**
         * Builds the dialog, shows it and returns it.
         */
        public PromptDialog show() {
            PromptDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
