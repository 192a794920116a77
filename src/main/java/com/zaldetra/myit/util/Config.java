/*
 * Holds compile-time debug switches and a helper that shows a long toast at once and returns it to
 * the caller.
 */
package com.zaldetra.myit.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Class used for showing some debugging settings
 * */
public class Config {
	public static final boolean SHOW_TOAST_ERROR_MSGs = true;
	public static final boolean USE_ASSERTS = false;

	private Config() {
	}

	public static Toast showErrorToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
		return toast;
	}
}
