/*
 * Shows a dialog-style screen explaining favorites. It reuses the service-unavailable layout, puts
 * the favorites title and message into it with their own sizes, and hides the secondary text. Both
 * the close icon and the close button finish the activity.
 */
package com.zaldetra.myit.unifiedcatalog.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zaldetra.myit.R;

/**
 * {@link android.app.Activity} for Favorites support learn more dialog.
 */
public class FavoritesLearnMoreActivity extends AppCompatActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_unavailable);
        // Touching outside the dialog does not dismiss it, so the close controls are the only way
        // out.
        setFinishOnTouchOutside(false);

        View.OnClickListener closeButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        findViewById(R.id.icon_close).setOnClickListener(closeButtonClickListener);
        findViewById(R.id.button_close).setOnClickListener(closeButtonClickListener);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.unified_catalog_favorites_learn_more_title));
        // getDimension already returns pixels, so the unit must be COMPLEX_UNIT_PX; any other unit
        // would scale the value a second time.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.favorites_learn_more_title));

        TextView primaryText = (TextView) findViewById(R.id.primaryText);
        primaryText.setText(getString(R.string.unified_catalog_favorites_learn_more_message));
        primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.favorites_learn_more_text_size));

        TextView secondaryText = (TextView) findViewById(R.id.secondaryText);
        // GONE rather than INVISIBLE, so the unused text takes no space in the reused layout.
        secondaryText.setVisibility(View.GONE);
    }
}
