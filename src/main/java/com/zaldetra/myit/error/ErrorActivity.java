/*
 * Shows an error screen whose title and message come from the launching intent's extras. For each
 * one that is missing it falls back to the generic service-unavailable title or description, and
 * the close button finishes the activity. ErrorHandler fills ARG_TITLE and ARG_DESCRIPTION.
 */
package com.zaldetra.myit.error;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldetra.myit.R;

/**
 * Error activity with description and title
 */

public class ErrorActivity extends AppCompatActivity {

    /**
     * These are the extra keys read in onCreate, and either one may be omitted.
     */
    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_DESCRIPTION = "ARG_DESCRIPTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.error_dialog_view);

        final TextView title = (TextView) findViewById(R.id.error_title);
        final TextView message = (TextView) findViewById(R.id.error_message);

        String titleString = null;
        String messageString = null;
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            titleString = extras.getString(ARG_TITLE);
            messageString = extras.getString(ARG_DESCRIPTION);
        }

        // Each fallback is independent: an intent with only ARG_DESCRIPTION shows the default
        // title above the given message.
        if(null == titleString) {
            titleString = getString(R.string.error_service_unavailable_title);
        }
        if(null == messageString) {
            messageString = getString(R.string.error_service_unavailable_description);
        }

        message.setText(messageString);
        message.setOnClickListener(null);
        title.setText(titleString);

        ((Button) findViewById(R.id.error_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
