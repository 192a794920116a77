/*
 * Counts finished requests and, once the given number have reported, tells the listener whether
 * every one succeeded.
 */
package com.zaldetra.myit.spice.util;

public class RequestCountDown {
    private int mCount;
    private boolean mFail;
    private final Listener mListener;

    public RequestCountDown(int count, Listener listener) {
        mCount = count;
        mListener = listener;
        mFail = false;
    }

    public void countDown(boolean succeed) {
        if (!succeed) {
            mFail = true;
        }
        // Fires only on the call that reaches exactly zero: with count 3 and results true, false,
        // true, the third call reports false. Later calls go negative and stay silent.
        if (--mCount == 0) {
            mListener.onRequestsFinished(!mFail);
        }
    }

    public interface Listener {
        void onRequestsFinished(boolean success);
    }
}
