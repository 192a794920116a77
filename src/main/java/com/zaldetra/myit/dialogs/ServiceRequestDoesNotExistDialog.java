/*
 * Shows a message that the service request could not be loaded, with a single OK button that
 * finishes the hosting activity. The fragment cannot be cancelled, and each time it starts, its
 * dialog gets the StyleUtils look.
 */
package com.zaldetra.myit.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zaldetra.myit.R;

/**
 * Tells the user that the request could not be loaded; OK closes the screen that showed it.
 */
public class ServiceRequestDoesNotExistDialog extends DialogFragment {

	public static ServiceRequestDoesNotExistDialog newInstance() {
		return new ServiceRequestDoesNotExistDialog();
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setMessage(R.string.service_request_does_not_exist);
		alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		});
		// Without this, back or a tap outside would close only the dialog and leave the screen
		// open behind it.
		setCancelable(false);
		return alertDialogBuilder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog d = getDialog();
		if (d != null) {
			StyleUtils.applyBmcStyle(d);
		}
	}
}
