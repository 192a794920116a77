/*
 * Supplies two SSL error dialogs as DialogFragments. Compatible shows a string or resource message
 * with a cancel button and an optional OK button, both with caller-supplied listeners. Strict
 * shows a fixed insecure-connection message with a single change-server button, whose default
 * listener just dismisses. Both ignore outside touches and consume the back key, which leaves the
 * buttons as the user's way out.
 */
package com.zaldetra.myit.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.zaldetra.myit.R;

/**
 * Helper dialog to let user know about connectivity problems
 */

public class SSLUntrustedDialog {

    /**
     * SSL error dialog with a required cancel button and an optional OK button. Message and
     * listeners are set only by newInstance; the message goes into arguments so it survives
     * fragment recreation.
     */
    public static class Compatible extends DialogFragment {

        /**
         * MESSAGE_ID holds a string resource ID, while MESSAGE holds an optional literal text that
         * takes precedence over it.
         */
        private static final String MESSAGE_ID = "message_id";
        private static final String MESSAGE = "message";
        private DialogInterface.OnClickListener okClickListener;
        private DialogInterface.OnClickListener cancelClickListener;

        public static Compatible newInstance(
                int messageId,
                DialogInterface.OnClickListener okClickListener,
                @NonNull DialogInterface.OnClickListener cancelClickListener
        ) {
            Compatible fragment = new Compatible();
            Bundle args = new Bundle();
            args.putInt(MESSAGE_ID, messageId);
            fragment.setArguments(args);
            fragment.okClickListener = okClickListener;
            fragment.cancelClickListener = cancelClickListener;
            return fragment;
        }

        /**
         * The same dialog with a message text instead of a string resource.
         */
        public static Compatible newInstance(
                String message,
                DialogInterface.OnClickListener okClickListener,
                @NonNull DialogInterface.OnClickListener cancelClickListener
        ) {
            // Reuses the resource factory with ID 0, then adds the literal. onCreateDialog reads
            // MESSAGE first, so as long as it is non-null the resource 0 is never looked up.
            Compatible fragment = newInstance(0, okClickListener, cancelClickListener);
            fragment.getArguments().putString(MESSAGE, message);
            return fragment;
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String message = getArguments().getString(MESSAGE);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.ssl_error)
                    .setMessage(message != null ? message : getString(getArguments().getInt(MESSAGE_ID)))
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.cancel, cancelClickListener);
            // With no OK listener the dialog has only the cancel button.
            if (okClickListener != null) {
                builder.setPositiveButton(android.R.string.ok, okClickListener);
            }
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            // Returning true for KEYCODE_BACK consumes the key, so back cannot close the dialog
            // even if the fragment leaves it cancelable; other keys pass through.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent
                        event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            return dialog;
        }

    }

    public static class Strict extends DialogFragment {

        /**
         * The default action only dismisses; newInstance(listener) replaces it.
         */
        @NonNull
        private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };

        public static Strict newInstance() {
            return new Strict();
        }

        public static Strict newInstance(DialogInterface.OnClickListener onClickListener) {
            Strict fragment = new Strict();
            fragment.onClickListener = onClickListener;
            return fragment;
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Your connection is not secure")
                    .setMessage("Enter a secure server information. If this issue persists, please contact " +
                            "your IT administrator or help desk to get help running this application")
                    .setCancelable(false)
                    .setPositiveButton(R.string.login_change_server, onClickListener);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            // This consumes the back key the same way as Compatible.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent
                        event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            return dialog;
        }

    }

}
