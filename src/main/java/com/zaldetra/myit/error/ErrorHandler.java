/*
 * Static entry points for reporting errors: a long toast for a plain message, or one of three
 * error activities started with the extras each expects. The activities are ErrorActivity,
 * BundledServiceUnavailableActivity and ServiceUnavailableActivity. Callers choose a method by how
 * much text they have, and ErrorActivity fills in a default title and description for any they
 * leave out.
 */
package com.zaldetra.myit.error;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zaldetra.myit.R;

/**
 * Handles default errors for the app
 */
public class ErrorHandler {

    public static void handleSimpleError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * No extras are set, so ErrorActivity shows both of its default texts.
     */
    public static void handleOpenError(Context context) {
        Intent intent = new Intent(context, ErrorActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only the description is set, so the title falls back to ErrorActivity's default.
     */
    public static void handleError(Context context, String message) {
        Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra(ErrorActivity.ARG_DESCRIPTION, message);
        context.startActivity(intent);
    }

    public static void handleError(Activity activity,String title, String message){
        Intent intent = new Intent(activity, ErrorActivity.class);
        intent.putExtra(ErrorActivity.ARG_TITLE, title);
        intent.putExtra(ErrorActivity.ARG_DESCRIPTION, message);
        // startActivityIfNeeded starts ErrorActivity only when a new instance is needed, not when
        // the calling activity is already the one handling the intent; the negative request code
        // asks for no result.
        activity.startActivityIfNeeded(intent, -1);
    }

    /**
     * Both the title and the description are read from the given context's resources.
     */
    public static void linkUnavailable(Context context) {
        String title = context.getResources().getString(R.string.link_unavailable);
        String description = context.getResources().getString(R.string.link_unavailable_description);
        Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra(ErrorActivity.ARG_TITLE, title);
        intent.putExtra(ErrorActivity.ARG_DESCRIPTION, description);
        context.startActivity(intent);
    }

    public static void surveyUnavailable(Context context) {
        String title = context.getResources().getString(R.string.survey_unavailable);
        String description = context.getResources().getString(R.string.survey_unavailable_description);
        Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra(ErrorActivity.ARG_TITLE, title);
        intent.putExtra(ErrorActivity.ARG_DESCRIPTION, description);
        context.startActivity(intent);
    }

    public static void bundledServiceUnavailable(Context context) {
        Intent intent = new Intent(context, BundledServiceUnavailableActivity.class);
        context.startActivity(intent);
    }

    public static void serviceUnavailable(Context context, String serviceName) {
        Intent intent = new Intent(context, ServiceUnavailableActivity.class);
        // The key is always put, even for a null name, so ServiceUnavailableActivity's
        // required-extra check passes.
        intent.putExtra(ServiceUnavailableActivity.BUNDLE_SERVICE_NAME, serviceName);
        context.startActivity(intent);
    }

}
