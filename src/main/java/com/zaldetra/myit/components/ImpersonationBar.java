/*
 * Displays a name and a "learn more" link; tapping the link shows an alert that explains making
 * requests as someone else. The alert text names the unified catalog, and uses the rebranded name
 * when that feature is on. The alert is built on the first tap and reused afterwards. All four
 * constructors inflate the same layout through initView.
 */
package com.zaldetra.myit.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.fragments.MenuFragment;
import com.zaldetra.myit.util.RebrandingHelper;

public class ImpersonationBar extends LinearLayout {
    private View.OnClickListener learMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLearnMoreDetailsAlert();
        }
    };

    private AlertDialog learMoreDetailsAlert;

    private TextView nameView;

    public ImpersonationBar(Context context) {
        super(context);
        initView();
    }

    public ImpersonationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ImpersonationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImpersonationBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView()
    {
        View rootView = inflate(getContext(), R.layout.component_impersonation_bar, this);

        nameView = (TextView)rootView.findViewById(R.id.person_viewing_this_page);
        View learnMore = rootView.findViewById(R.id.learn_more);
        learnMore.setOnClickListener(learMoreClickListener);
    }

    public void setName(String name)
    {
        nameView.setText(name);
    }

    public String getName()
    {
        // Returns whatever text the name view currently holds, as set by setName.
        return nameView.getText().toString();
    }

    /**
     * Built once and cached, so the message keeps the catalog name and padding as they were on the
     * first tap. The HTML string is rendered with Html.fromHtml, and the close button has no
     * listener, so it only dismisses the dialog.
     */
    private void showLearnMoreDetailsAlert() {
        if (learMoreDetailsAlert == null) {
            int padding = (int) getResources().getDimension(R.dimen.impersonation_toolbar_learn_more_details_alert_padding);

            TextView textView = new TextView(getContext());
            String unifiedCatalogName = getUnifiedCatalogName();
            textView.setText(Html.fromHtml(getContext().getString(R.string.impersonation_requesting_as_somenone_else_details, unifiedCatalogName)));

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.impersonation_requesting_as_somenone_else);
            builder.setPositiveButton(R.string.impersonation_lear_more_details_alert_close, null);
            builder.setView(textView, padding, padding, padding, padding);
            learMoreDetailsAlert = builder.create();
        }

        learMoreDetailsAlert.show();
    }

    /**
     * Defaults to the menu_array entry at index MenuFragment.UNIFIED_CATALOG; with the
     * UnifiedCatalog feature enabled, a non-null rebranded string replaces it.
     */
    private String getUnifiedCatalogName() {
        String[] menuItems = getResources().getStringArray(R.array.menu_array);
        String unifiedCatalogName = menuItems[MenuFragment.UNIFIED_CATALOG];

        if (FeatureSettingsHelper.isFeatureEnabled("UnifiedCatalog")) {
            String rebranded = RebrandingHelper.getString(getContext(), "UNIFIEDCATALOG");
            if (rebranded != null) {
                unifiedCatalogName = rebranded;
            }
        }

        return unifiedCatalogName;
    }
}
