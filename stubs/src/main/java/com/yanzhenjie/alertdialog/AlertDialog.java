/*
 * Stand-in for com.yanzhenjie:alertdialog, which no registry serves: newBuilder and the Builder
 * members that the app and the served com.yanzhenjie:permission:1.1.2 call, on
 * android.app.AlertDialog (which needs no AppCompat theme). Builder is an interface, as the
 * permission library calls it through invokeinterface.
 */
package com.yanzhenjie.alertdialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Every setter forwards to a wrapped android.app.AlertDialog.Builder, and show() displays that
 * framework dialog. The AlertDialog that show() returns is a fresh object with no members and no
 * link to the dialog on screen, so, unlike the library's, it cannot dismiss or query that dialog.
 */
public class AlertDialog {
    private AlertDialog() {
    }

    public static Builder newBuilder(Context context) {
        return new DialogBuilder(context);
    }

    public interface Builder {
        Builder setCancelable(boolean cancelable);

        Builder setTitle(CharSequence title);

        Builder setTitle(int titleId);

        Builder setMessage(CharSequence message);

        Builder setMessage(int messageId);

        Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener);

        Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener);

        Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener);

        Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener);

        /** Builds the dialog and shows it. */
        AlertDialog show();
    }

    private static class DialogBuilder implements Builder {
        private final android.app.AlertDialog.Builder builder;

        DialogBuilder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        @Override
        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        @Override
        public Builder setTitle(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        @Override
        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        @Override
        public Builder setMessage(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        @Override
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        @Override
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        @Override
        public AlertDialog show() {
            builder.show();
            return new AlertDialog();
        }
    }
}
