/*
 * Binds a notification row for a request that needs attention and wires its dismiss button to the
 * data provider. setupRequestNeedAttentionView fills the title, display id and date and binds the
 * dismiss click for the item's id. On click, the network is checked, a dismiss request is sent
 * through this holder's own DataProvider, and progress is reported to whatever listener
 * setDismissListener installed.
 */
package com.zaldetra.myit.socialprofiles.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.ActivityFeedCursorAdapter;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.util.DateUtil;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.vo.ActivityFeedRequestItemVO;
import com.zaldetra.myit.vo.feeddata.RequestFeedData;

import java.text.SimpleDateFormat;

public class RequestNeedAttentionNotificationItemViewHolder extends CommonViewHolder {

    public final ImageView requestIcon;
    public final ImageView dismissBtn;
    public final TextView mTitle;
    public final TextView mDate;
    /**
     * Created once per holder in the constructor and reused for every dismiss sent from this row.
     */
    private DataProvider mDataProvider;

    public final TextView mRequestId;
    /**
     * Read at click time and again when the request completes, so it can be set before or after
     * binding; while it is null, no dismiss events are reported.
     */
    private ActivityFeedCursorAdapter.NotificationDismissListener generalEventListener;

    public RequestNeedAttentionNotificationItemViewHolder(View itemView) {
        super(itemView);
        requestIcon = (ImageView) itemView.findViewById(R.id.icon);
        dismissBtn = (ImageView) itemView.findViewById(R.id.dismiss);
        mTitle = (TextView) itemView.findViewById(R.id.title);
        mDate = (TextView) itemView.findViewById(R.id.create_date_view);
        mRequestId = (TextView) itemView.findViewById(R.id.request_id);

        mDataProvider = DataProviderFactory.create();
    }


    /**
     * The dismiss listener is bound before the null check on the feed data. Dismiss works even
     * when the feed data is null, while the title, id and date are cleared. The
     * feed data must be a RequestFeedData or the cast fails.
     */
    public void setupRequestNeedAttentionView(ActivityFeedRequestItemVO feedItem, SimpleDateFormat formattedCreateDate, final Context ctx){
        initDismissClickListener(ctx, feedItem.getId());

        RequestFeedData requestFeedData = (RequestFeedData) feedItem.getFeedData();
        if (requestFeedData != null) {
                mTitle.setText(requestFeedData.getTitle());
                mRequestId.setText(requestFeedData.getDisplayId());
            // Without a formatter, DateUtil's string is used; with one, a create date of 0 or less
            // shows empty text instead of a formatted epoch.
            if (formattedCreateDate == null) {
                mDate.setText(DateUtil.getDateTimeString(feedItem.getCreateDate()));
            } else if (feedItem.getCreateDate() > 0) {
                mDate.setText(formattedCreateDate.format(feedItem.getCreateDate()));
            } else {
                mDate.setText("");
            }
        } else {
            mTitle.setText("");
            mRequestId.setText("");
            mDate.setText("");
        }
    }

    private void initDismissClickListener(final Context ctx, String feedItemId) {
        // The id is captured per bind, and each rebind installs a fresh listener holding the new
        // item's id.
        final String id = feedItemId;
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean networkAvailable = DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(ctx);
                if (networkAvailable) {
                    // Offline, the helper shows a toast and nothing is sent. onDismiss fires right
                    // after the request is issued, without waiting for the result. onDismissOk
                    // fires on success, onDismissFail on an error.
                    mDataProvider.dismissNotification(new DataListener<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            if (generalEventListener != null) {
                                generalEventListener.onDismissOk();
                            }
                        }

                        @Override
                        public void onError(ErrorCode errorCode) {
                            if (generalEventListener != null) {
                                generalEventListener.onDismissFail();
                            }
                        }
                    }, id);
                    if (generalEventListener != null) {
                        generalEventListener.onDismiss();
                    }
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; null stops all callbacks, since every call site checks for
     * it.
     */
    public void setDismissListener(ActivityFeedCursorAdapter.NotificationDismissListener generalEventListener) {
        this.generalEventListener = generalEventListener;
    }
}
