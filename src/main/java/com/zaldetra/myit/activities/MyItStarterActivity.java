package com.zaldetra.myit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zaldetra.myit.fcm.ApprovalNotificationBody;
import com.zaldetra.myit.fcm.FirebaseMessagingUtils;

/**
 * Activity without own content that forwards to {@link LoginActivity}.
 * When started with extras (e.g. from a push notification), the launch intent
 * is built from the notification data.
 */
public class MyItStarterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With extras, as from a push notification, the intent is built from the notification's
        // context, extra data and approval body; without extras, LoginActivity starts in a new
        // task. Finishing keeps this activity out of the back stack.
        Bundle bundle = getIntent().getExtras();

        Intent newIntent;
        if (bundle != null) {

            newIntent = FirebaseMessagingUtils.createLaunchIntent(this,
                    bundle.getString(FirebaseMessagingUtils.CONTEXT_JSON_KEY),
                    bundle.getString(FirebaseMessagingUtils.EXTRA_DATA_KEY, null),
                    (ApprovalNotificationBody) bundle.getParcelable(FirebaseMessagingUtils.EXTRA_APPROVAL_NOTIFICATION_BODY),
                    LoginActivity.class);

        } else {
            newIntent = new Intent(this, LoginActivity.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        startActivity(newIntent);
        finish();
    }
}
