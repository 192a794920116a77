/*
 * Shows a one-time acceptance dialog before login continues, and remembers acceptance per app
 * version code in the default shared preferences. show() reads the package's version code and
 * builds a key from it. If acceptance is already stored, it hands control straight back to
 * LoginActivity.continueAfterOptIn; otherwise it locks the screen orientation and shows a
 * non-cancelable dialog. Accepting stores the flag, restores sensor orientation and continues,
 * while rejecting finishes the activity. The dialog and an optional Espresso idling resource are
 * shared fields, linked whichever of show() and getEULAIdlingResource() runs first.
 */
package com.zaldetra.myit.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.test.espresso.IdlingResource;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.LoginActivity;
import com.zaldetra.myit.idling.EULAIdlingResource;

/**
 * This is a helper class to display the custom EULA on first use of the application.
 * It also contains a resource to support Espresso UI testing.
 */
public class BmcOptInDialog {

  /**
   * Constructor arguments kept only to be handed back to continueAfterOptIn, either at once when
   * acceptance is stored or after the accept button.
   */
  private Bundle savedInstanceState;
  private LoginActivity activity;
  private boolean bAutoLogin;
  private String VERSION_PREFIX = "optin";
  /**
   * Set only when the dialog is actually built; stays null when acceptance was already stored.
   */
  private AlertDialog alertDialog;

  @Nullable
  @VisibleForTesting
  private EULAIdlingResource mIdlingResource;

  /**
   * If the package manager cannot find this app's own package, the stack trace is printed and null
   * is returned to the caller.
   */
  private PackageInfo getPackageInfo(){
    PackageInfo packageInfo = null;
    try {
      packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return packageInfo;
  }

  public BmcOptInDialog(LoginActivity activity, boolean bAutoLogin, Bundle savedInstanceState){
    this.activity = activity;
    this.bAutoLogin = bAutoLogin;
    this.savedInstanceState = savedInstanceState;
  }


  public void show(){
    final PackageInfo packageInfo = getPackageInfo();
    // The key is the prefix plus the version code, so version code 42 gives "optin42" and every
    // new version code asks again.
    final String optinKey = VERSION_PREFIX + packageInfo.versionCode;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
    final SharedPreferences prefsFinal = prefs;
    // A missing key reads as false, so a first run, or the first run of a new version code, shows
    // the dialog.
    boolean isAccepted = prefs.getBoolean(optinKey, false);
    if(isAccepted){
      activity.continueAfterOptIn(this.bAutoLogin, this.savedInstanceState);
    }else{
      String title = activity.getString(R.string.app_name) + " " + packageInfo.versionName;
      String message = activity.getString(R.string.optin_message);
      // Orientation stays fixed while the dialog is up; both buttons set it back to
      // SCREEN_ORIENTATION_SENSOR.
      lockOrientation();
      // Not cancelable, so back press and outside taps do nothing and the user can leave only
      // through accept or reject.
      alertDialog = new AlertDialog.Builder(activity)
              .setTitle(title)
              .setMessage(message)
              .setCancelable(false)
              .setPositiveButton(R.string.optin_accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  SharedPreferences.Editor editor = prefsFinal.edit();
                  editor.putBoolean(optinKey, true);
                  // commit() writes synchronously, so the flag is stored before login continues.
                  editor.commit();
                  dialogInterface.dismiss();
                  activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                  activity.continueAfterOptIn(bAutoLogin, savedInstanceState);
                }
              })
              .setNegativeButton(R.string.optin_reject, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  activity.finish();
                  activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
              })
              .create();
      alertDialog.show();
      // Styling is applied after show(), when the dialog's buttons and views have been created.
      StyleUtils.applyBmcStyle(alertDialog);
      // If a test already created the idling resource, it gets the new dialog here; otherwise
      // getEULAIdlingResource passes it on when called later.
      if (mIdlingResource != null) {
        mIdlingResource.setAlertDialog(alertDialog);
      }
    }
  }

  //lock orientation on EULA dialog to the current one
  private void lockOrientation() {
    Display display = activity.getWindowManager().getDefaultDisplay();
    int rotation = display.getRotation();
    Point size = new Point();
    display.getSize(size);
    int height = size.y;
    int width = size.x;
    // Maps the current rotation plus which side is longer to a fixed orientation. For example,
    // ROTATION_90 with a size of 1920x1080 (width > height) gives LANDSCAPE, while 1080x1920 gives
    // REVERSE_PORTRAIT.
    switch (rotation) {
      case Surface.ROTATION_90:
        if (width > height)
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        break;
      case Surface.ROTATION_180:
        if (height > width)
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        else
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        break;
      case Surface.ROTATION_270:
        if (width > height)
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        else
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        break;
      // Covers ROTATION_0: taller than wide gives PORTRAIT, otherwise LANDSCAPE.
      default :
        if (height > width)
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  public AlertDialog getAlertDialog() {
    return alertDialog;
  }

  /**
   * Only called from test, returns the {@link EULAIdlingResource}, creating it if needed.
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  @NonNull
  public IdlingResource getEULAIdlingResource() {
    Log.i("test ", "getEULAIdlingResource");
    // Created lazily once; later calls return the same instance.
    if (mIdlingResource == null) {
      mIdlingResource = new EULAIdlingResource();
      if (alertDialog != null) {
        mIdlingResource.setAlertDialog(alertDialog);
      }
    }
    return mIdlingResource;
  }
}
