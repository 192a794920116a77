/*
 * Shows a blocking progress dialog with a title and message and no buttons, so it stays up until
 * code dismisses it. The texts are passed through the fragment arguments, and TAG gives a fixed
 * name under which callers can add the fragment and find it again.
 */
package com.zaldetra.myit.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public class LoadingModalDialogSupportFragment extends DialogFragment {

    public static final String TITLE = "title";
    public static final String MESSAGE = "message";

    public static final String TAG = LoadingModalDialogSupportFragment.class.getCanonicalName();

    public static LoadingModalDialogSupportFragment newInstance(String title, String message) {
        LoadingModalDialogSupportFragment fragment = new LoadingModalDialogSupportFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable: back press and outside taps do nothing, and there is no button to close
        // it.
        setCancelable(false);
        String title = getArguments().getString(TITLE);
        String detailMessage = getArguments().getString(MESSAGE);
        ProgressDialog alertDialog = new ProgressDialog(getActivity());
        alertDialog.setTitle(title);
        alertDialog.setMessage(detailMessage);
        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Styled at each start once the dialog exists; skipped while getDialog() is null.
        Dialog d = getDialog();
        if (d != null) {
            StyleUtils.applyBmcStyle(d);
        }
    }
}
