/*
 * Shows a non-cancelable progress dialog while a file downloads, with a Cancel button as the only
 * way for the user to close it. Title and message travel in the fragment arguments, and the
 * fragment that should hear about cancellation is attached as the target fragment. Pressing Cancel
 * dismisses the dialog and, if that target implements OnCancelFileDownloadingListener, calls
 * onCancelFileDownloading.
 */
package com.zaldetra.myit.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialogFragment;

import com.zaldetra.myit.R;

public class DownloadingDialogFragment extends AppCompatDialogFragment {
	
	public static final String TITLE = "title";
	public static final String DETAIL_MESSAGE = "detailMessage";

	public static DownloadingDialogFragment newInstance(String title, String detailMessage, Fragment targetFragment) {
		DownloadingDialogFragment fragment = new DownloadingDialogFragment();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(DETAIL_MESSAGE, detailMessage);
		fragment.setArguments(args);
		// The request code is not used; the target is read back only when Cancel is pressed.
		fragment.setTargetFragment(targetFragment, 0);
		return fragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Blocks back press and outside taps, so Cancel is the user's only way out.
		setCancelable(false);
		String title = getArguments().getString(TITLE);
		String detailMessage = getArguments().getString(DETAIL_MESSAGE);
		ProgressDialog alertDialog = new ProgressDialog(getActivity());
		alertDialog.setTitle(title);
		alertDialog.setMessage(detailMessage);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                Fragment targetFragment = getTargetFragment();
                // A null target, or one that does not implement the listener, is skipped silently.
                if (targetFragment instanceof OnCancelFileDownloadingListener) {
                    ((OnCancelFileDownloadingListener) targetFragment).onCancelFileDownloading();
                }
            }
        });
		return alertDialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Restyled on each start once the dialog exists; skipped while getDialog() returns null.
		Dialog d = getDialog();
		if (d != null) {
			StyleUtils.applyBmcStyle(d);
		}
	}

    /**
     * The calling fragment must implement this interface to get notified if file downloading is canceled
     */
	public static interface OnCancelFileDownloadingListener {
	    /**
         * Called when the downloading of an attachment file is canceled
         */
		public void onCancelFileDownloading();
	}
}
