/*
 * Shows a connection-failure alert for a server, with an OK button that dismisses it and a details
 * button that opens a second alert with the stored detail text. newInstance puts both strings in
 * the fragment arguments, so they survive the fragment being recreated, and onCreateDialog reads
 * them back from there.
 */
package com.zaldetra.myit.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zaldetra.myit.R;

/**
 * Alert dialog that displays details for the connection failure
 */
public class ConnectionErrorDialogFragment extends DialogFragment {

	private static final String SERVER = "server";
	private static final String DETAIL_MESSAGE = "detail_message";

	public static ConnectionErrorDialogFragment newInstance(String server, String detailMessage) {
		ConnectionErrorDialogFragment fragment = new ConnectionErrorDialogFragment();
		Bundle args = new Bundle();
		args.putString(SERVER, server);
		args.putString(DETAIL_MESSAGE, detailMessage);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(R.string.login_connection_error);
		String server = getArguments().getString(SERVER);
		// The server string fills the format slot of login_cannot_connect_server.
		alertDialogBuilder.setMessage(String.format(getResources().getString(R.string.login_cannot_connect_server), server));
		alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getDialog().dismiss();
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.login_details, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A separate AlertDialog not owned by this fragment, built without buttons and
				// styled after show().
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				alertDialogBuilder.setTitle(R.string.login_details);
				alertDialogBuilder.setMessage(getArguments().getString(DETAIL_MESSAGE));
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
				StyleUtils.applyBmcStyle(alertDialog);
			}
		});
		return alertDialogBuilder.create();
	}

	@Override
	public void onStart() {
		super.onStart();

		// getDialog() can return null, for example when the fragment is not shown as a dialog;
		// styling is then skipped.
		Dialog d = getDialog();
		if (d != null) {
			StyleUtils.applyBmcStyle(d);
		}
	}
}
