/*
 * Shows a service-unavailable screen that names the service passed in BUNDLE_SERVICE_NAME. The
 * close icon and close button both finish it, and outside touches do not. Starting it without that
 * extra throws in onCreate, so callers use ErrorHandler.serviceUnavailable or set the extra
 * themselves.
 */
package com.zaldetra.myit.error;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zaldetra.myit.R;

public class ServiceUnavailableActivity extends AppCompatActivity {

    public static final String BUNDLE_SERVICE_NAME = "bundle_service_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_unavailable);
        setFinishOnTouchOutside(false);

        View closeIcon = findViewById(R.id.icon_close);
        View closeButton = findViewById(R.id.button_close);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        closeIcon.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        Bundle extras = getIntent().getExtras();
        // Only the key's presence is checked, so a name put as null still passes.
        if (null != extras && extras.containsKey(BUNDLE_SERVICE_NAME)) {
            String serviceName = extras.getString(BUNDLE_SERVICE_NAME);

            ((TextView) findViewById(R.id.primaryText))
                    .setText(String.format(
                            getString(R.string.service_unavailable_message),
                            serviceName
                    ));
        } else {
            // This is thrown after the close listeners are set, and it ends onCreate with an
            // exception.
            throw new IllegalArgumentException(
                    "Required parameter missing: " + BUNDLE_SERVICE_NAME);
        }
    }
}
