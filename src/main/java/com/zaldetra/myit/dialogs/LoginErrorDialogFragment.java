/*
 * Shows a login-failure alert configured by a parcelable Configuration that says whether sign-in
 * uses SAML, whether the server may be changed, and which server was used. newInstance stores the
 * configuration and an optional detail message in the fragment arguments, and onCreateDialog
 * builds the buttons from them. The button handlers cast to LoginActivity and call its methods, so
 * the host activity must be a LoginActivity. A details button opens a second alert repeating the
 * same message.
 */
package com.zaldetra.myit.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.LoginActivity;

/**
 * Alert dialog that displays details for the login failure
 */
public class LoginErrorDialogFragment extends DialogFragment {

	private static final String PARAMS = "params";
	private static final String DETAIL_MESSAGE = "detail_message";

	/**
	 * Passes a null message, so onCreateDialog builds one from the configuration's server.
	 */
	public static LoginErrorDialogFragment newInstance(Configuration params){
		return newInstance(null,params);
	}

	public static LoginErrorDialogFragment newInstance(String detailMessage, Configuration params) {
		LoginErrorDialogFragment fragment = new LoginErrorDialogFragment();
		Bundle args = new Bundle();
		args.putString(DETAIL_MESSAGE,detailMessage);
		args.putParcelable(PARAMS,params);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		final Configuration configuration = getArguments().getParcelable(PARAMS);
		String message = getArguments().getString(DETAIL_MESSAGE);
		// With no detail message, the default text has the configured server filled into its
		// format slot.
		if (message == null){
			message = String.format(getResources().getString(R.string.login_failure_message), configuration.getServer());
		}
		final String fMessage = message;
		// SAML logins get a Login button that restarts SSO; all others get a plain OK.
		int display = configuration.isSAML() ? R.string.login_login : R.string.dialog_ok;
		alertDialogBuilder.setTitle(R.string.login_failed);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(display, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getDialog().dismiss();
				//sso
				if (configuration.isSAML()) {
					LoginActivity activity = (LoginActivity) getActivity();
					activity.startSSOLoginActivity(true);
				}
			}
		});
		// The neutral button is added only when allowed, and a fresh Configuration allows it by
		// default.
		if (configuration.isAllowChangeServer()) {
			alertDialogBuilder.setNeutralButton(R.string.login_change_server, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((LoginActivity) getActivity()).showConnectUI();
				}
			});
		}
		alertDialogBuilder.setNegativeButton(R.string.login_details, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				alertDialogBuilder.setTitle(R.string.login_details);
				// Shows the same text as the main message, including the generated fallback.
				alertDialogBuilder.setMessage(fMessage);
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

		Dialog d = getDialog();
		if (d != null) {
			StyleUtils.applyBmcStyle(d);
		}
	}

	/**
	 * Parcelable settings for the dialog. The defaults are: not SAML, server change allowed, and
	 * no server.
	 */
	public static class Configuration implements Parcelable{
		private boolean isSAML;
		private boolean allowChangeServer;
		private String server;

		public Configuration(){
			allowChangeServer = true;
		}

		/**
		 * Reads the fields in the same order writeToParcel writes them: SAML flag, change-server
		 * flag, then server. Changing one order without the other would mix up the values.
		 */
		protected Configuration(Parcel in) {
			isSAML = in.readByte() != 0;
			allowChangeServer = in.readByte() != 0;
			server = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Booleans are stored as single bytes, 1 for true and 0 for false.
			dest.writeByte((byte) (isSAML ? 1 : 0));
			dest.writeByte((byte) (allowChangeServer ? 1 : 0));
			dest.writeString(server);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<Configuration> CREATOR = new Creator<Configuration>() {
			@Override
			public Configuration createFromParcel(Parcel in) {
				return new Configuration(in);
			}

			@Override
			public Configuration[] newArray(int size) {
				return new Configuration[size];
			}
		};

		public boolean isSAML(){
			return isSAML;
		}

		public void setSAML(boolean isSAML){
			this.isSAML = isSAML;
		}

		public boolean isAllowChangeServer(){
			return allowChangeServer;
		}

		public void setAllowChangeServer(boolean allowChangeServer){
			this.allowChangeServer = allowChangeServer;
		}

		public String getServer(){
			return server;
		}

		public void setServer(String server){
			this.server = server;
		}
	}
}
