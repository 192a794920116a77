/*
 * Immutable data for the comment fragment: its layout id, the list adapter, two resource ids and
 * an optional list of activity logs. The activity builds a new instance for each refresh, and the
 * presenter shows it.
 */
package com.zaldetra.myit.comments;

import android.widget.BaseAdapter;

import com.zaldetra.myit.dialogs.FragmentData;
import com.zaldetra.myit.vo.ServiceRequestActivityLog;

import java.util.List;

public class CommentData extends FragmentData {
    /**
     * Transient, so Java serialization skips the adapter and the logs; after deserialization both
     * are null, while the layout and resource ids survive.
     */
    private final transient BaseAdapter mAdapter;
    private final int mRequestTitleId;
    private final int mRequestStatusId;
    private final transient List<ServiceRequestActivityLog> mServiceRequestActivityLogs;
    public CommentData(int layoutId, BaseAdapter adapter, int requestTitleId, int requestStatusId,
                       List<ServiceRequestActivityLog> serviceRequestActivityLogs) {
        super(layoutId);
        mAdapter = adapter;
        mRequestTitleId = requestTitleId;
        mRequestStatusId = requestStatusId;
        mServiceRequestActivityLogs = serviceRequestActivityLogs;
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    public int getRequestStatusId() {
        return mRequestStatusId;
    }

    public int getRequestTitleId() {
        return mRequestTitleId;
    }

    public List<ServiceRequestActivityLog> getServiceRequestActivityLogs() {
        return mServiceRequestActivityLogs;
    }
}
