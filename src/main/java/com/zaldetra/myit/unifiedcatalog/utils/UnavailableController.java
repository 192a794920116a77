package com.zaldetra.myit.unifiedcatalog.utils;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.view.View;

import com.zaldetra.myit.R;
import com.zaldetra.myit.error.ErrorHandler;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;

/**
 * Contain static utility method(s) to display unavailable errors from different screens.
 */
public class UnavailableController {

    /** Show a situational alert when bundled services are not available. */
    public static void bundledItemsUnavailable(final Context context, final Spanned message){
        // The context must be an AppCompatActivity, or the cast throws ClassCastException. The
        // alert is placed in the view with id content_view.
        AppCompatActivity activity = (AppCompatActivity) context;
        // INFINITE duration: the alert stays until the user acts on it.
        new SituationalAlert(activity, R.id.content_view, R.drawable.situational_alert_warning_transition)
                .addDuration(SituationalAlertDuration.INFINITE)
                .addIcon(R.drawable.ic_alert_warning)
                .addMessage(message)
                .addActionButton(R.drawable.ic_close_white)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentlyUnavailableDialog(context);
                    }
                })
                .show();
    }

    public static void serviceUnavailable(Context context, String message){
        ErrorHandler.serviceUnavailable(context, message);
    }

    /** Show an error when a bundled service is no longer available. */
    public static void currentlyUnavailableDialog(final Context context){
        ErrorHandler.bundledServiceUnavailable(context);
    }

    /** Show a situational alert when cart items are not available. */
    public static void cartItemsUnavailable(final Context context, final String message){
        AppCompatActivity activity = (AppCompatActivity) context;
        // Unlike bundledItemsUnavailable, no click listener is set, so the button opens nothing
        // further.
        new SituationalAlert(activity, R.id.content_view, R.drawable.situational_alert_warning_transition)
                .addDuration(SituationalAlertDuration.INFINITE)
                .addIcon(R.drawable.ic_alert_warning)
                .addMessage(message)
                .addActionButton(R.drawable.ic_close_white)
                .show();
    }


}
