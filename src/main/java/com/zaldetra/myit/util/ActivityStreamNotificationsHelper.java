package com.zaldetra.myit.util;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;

import java.util.List;

/** Controls data loading from Activity Stream notifications feed
 */
public class ActivityStreamNotificationsHelper {
    private static final String TAG = ActivityStreamNotificationsHelper.class.getSimpleName();

    private ActivityStreamNotificationsHelper() {
    }

    /** Loads notifications (if they are exist). Possible errors won't be propagated to UI.
     */
    public static void loadNotifications() {
        loadNotifications(null);
    }

    /** Loads notifications (if they are exist). Results go to the given listener;
     * without a listener, errors are only logged.
     * @param listener - data listener
     */
    public static void loadNotifications(DataListener<?> listener) {
        // A new provider is created on every call.
        DataProvider provider = DataProviderFactory.create();
        if (listener == null) {
            // Without a listener, success output is dropped and errors are only logged.
            provider.activityStreamNotifications(new DataListener<List<FeedItem>>() {
                @Override
                public void onSuccess(List<FeedItem> output) {
                }

                @Override
                public void onError(ErrorCode errorCode) {
                    LogUtils.e(TAG, "Notifications loading error [dwp/rest/v2/activity_stream/notifications]");
                }
            });
        } else {
            // Unchecked cast: the caller's listener must accept List<FeedItem>. A listener of
            // another type fails only when results are delivered, not here.
            provider.activityStreamNotifications((DataListener<List<FeedItem>>) listener);
        }
    }

}
