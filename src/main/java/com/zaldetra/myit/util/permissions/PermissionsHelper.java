package com.zaldetra.myit.util.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;

import java.util.ArrayList;

public class PermissionsHelper {

	/**
	 * Checks if a rationale should be displayed for the given request code.
	 * @param context The current context
	 * @param requestCode A request code corresponding to the permission.
     * @return boolean true if a rationale should be displayed, otherwise false.
     */
	static boolean shouldDisplayRationale(@NonNull Activity context, int requestCode) {
		// PERMISSIONS_LIST.get returns null for an unknown code, and the loop would throw. Callers
		// check indexOfKey first. The result is true if any permission that is still missing wants
		// a rationale.
		for (String permission : PermissionsConstants.PERMISSIONS_LIST.get(requestCode)) {
			if (ContextCompat.checkSelfPermission(context, permission) !=  PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Retrieves a list of permission strings that have not been granted.
	 * @param context The current context.
	 * @param requestCode A request code corresponding to a set of permissions.
     * @return An array of permission strings that can be passed to requestPermissions.
     */
	static String[] getPermissionsNotGranted(@NonNull Context context, int requestCode) {
		ArrayList<String> permissionsNeeded = new ArrayList<>();
		for (String permission : PermissionsConstants.PERMISSIONS_LIST.get(requestCode)) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				permissionsNeeded.add(permission);
			}
		}
		// The result is empty when every permission for the code is already granted.
		return permissionsNeeded.toArray(new String[permissionsNeeded.size()]);
	}


	/**
	 * Shows an alert to the user in case at least one permission is denied.
	 * The best implementation is to find a parent view to the Activity
	 * A fallback is to show the default Toast message
	 * @param activity The current Activity
	 */
	public static void showAlert(@NonNull final Activity activity) {
		// Falls back from SituationalAlert, to Snackbar, to Toast.
		View viewParent = getDefaultParentView(activity);
		if (viewParent == null) {
			Toast.makeText(activity, R.string.permissions_error_notification,Toast.LENGTH_LONG).show();
			return;
		}

		if (activity instanceof AppCompatActivity) {
			// SituationalAlert needs an AppCompatActivity and the parent view's id.
			new SituationalAlert((AppCompatActivity) activity, viewParent.getId(), R.drawable.situational_alert_warning_transition)
					.addDuration(SituationalAlertDuration.LONG)
					.addIcon(R.drawable.ic_alert_warning)
					.addMessage(activity.getString(R.string.permissions_error_notification))
					.addActionButton(R.drawable.ic_close_white)
					.setOnClickListener(view -> goToSettings(activity))
					.show();
		} else {
			// Snackbar.make throws IllegalArgumentException when it finds no suitable parent from
			// the given view.
			try {
				showSnackBar(activity, R.string.permissions_error_notification, viewParent);
			} catch (IllegalArgumentException e) {
				// Add show Toast message as last chance fallback
				Toast.makeText(activity, R.string.permissions_error_notification, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Finds a parent view in the activity to be used for later adding a SituationalAlert.
	 * @param activity The current activity
	 * @return A valid parent view or null if there is none
	 */
	private static View getDefaultParentView(@NonNull Activity activity) {
		View contentView = activity.findViewById(R.id.content_view);
		if (contentView != null) {
			return contentView;
		}
		// Order tried: R.id.content_view, then the first child of android.R.id.content, then the
		// same lookup through the decor view.
		ViewGroup contentRoot = (ViewGroup) activity.findViewById(android.R.id.content);
		// Try child
		View viewParent = contentRoot.getChildAt(0);
		if (viewParent != null) {
			return viewParent;
		}
		// Try decorView
		viewParent = ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
		return viewParent;
	}

	/**
	 * Build the Dialog for Rationale Permission messages
	 * @param activity The current activity
	 * @param requestCode The permission type whose Rationale message is shown
	 * @return An {@link AlertDialog} with a valid message.
	 */
	static AlertDialog createDialog(@NonNull Activity activity, int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// setCancelable(true) lets back or an outside tap dismiss the dialog. In showRationale
		// that still triggers the request.
		builder.setMessage(activity.getString(PermissionsConstants.RATIONALES_LIST.get(requestCode)))
				.setCancelable(true);
		return builder.create();
	}

	/**
	 * Show Default App SnackBar when SituationalAlert can't be displayed
	 * @param activity Activity
	 * @param messageResId Text resource used as the SnackBar content
	 * @param parentView Parent of the SnackBar view hierarchy
	 */
	private static void showSnackBar(@NonNull Activity activity, int messageResId, View parentView) {
		Snackbar snackbar = Snackbar.make(parentView,
				activity.getString(messageResId), PermissionsConstants.MESSAGE_DURATION);
		snackbar.setAction("SETTINGS", view -> goToSettings(activity));
		// Changing message text color
		TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		//Changing the Button text color
		snackbar.setActionTextColor(Color.WHITE);
		snackbar.show();
	}

	/**
	 * Jumps to the app's details permissions settings screen
	 * @param context context
	 */
	private static void goToSettings(@NonNull Activity context) {
		// The "package:<name>" data selects this app's details screen.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + context.getPackageName()));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Settings is started in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
