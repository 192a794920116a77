/*
 * Shows a service-unavailable screen for the bundled service with a fixed message, reusing the
 * activity_service_unavailable layout. The close icon and close button both finish the activity,
 * and touches outside it do not.
 */
package com.zaldetra.myit.error;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zaldetra.myit.R;

public class BundledServiceUnavailableActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_unavailable);
        setFinishOnTouchOutside(false);

        // The layout must provide icon_close, button_close, title and primaryText, since each
        // lookup is used without a null check.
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

        TextView titleTextView = ((TextView) findViewById(R.id.title));
        // Only the typeface changes here; the title text is left as the layout sets it.
        titleTextView.setTypeface(null, Typeface.BOLD);
        ((TextView) findViewById(R.id.primaryText)).setText(getString(R.string.bundled_service_unavailable_message));
    }
}
