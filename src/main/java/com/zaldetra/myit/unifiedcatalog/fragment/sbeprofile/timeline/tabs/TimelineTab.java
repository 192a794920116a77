/*
 * Contract for one switchable timeline tab: activation, deactivation, refresh and handling of
 * submit clicks.
 */
package com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline.tabs;

import android.view.View;

public interface TimelineTab {
    public void init();
    public void deinit();
    public void onUpdate();
    public void onSubmitClick(final View view);
}
