/*
 * Approval action buttons from the parent component, with the hold button hidden whenever feature
 * settings report the HOLD approval feature unsupported.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.zaldetra.myit.R;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.featuresetting.approval.ApprovalFeature;

public class ApprovalDetailsActionsComponent extends ApprovalOptionsComponent {
    public ApprovalDetailsActionsComponent(Context context) {
        super(context);
        setup();
    }

    public ApprovalDetailsActionsComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ApprovalDetailsActionsComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        // Runs after the parent constructor and depends on it having inflated a view with the
        // hold_button id.
        Button buttonHold = (Button) findViewById(R.id.hold_button);

        if(!FeatureSettingsHelper.isSupportedApprovalFeature(ApprovalFeature.HOLD)) {
            buttonHold.setVisibility(View.GONE);
        }
    }
}
