/*
 * Wraps a listener so it fires once, after a fixed number of completions, passing on only the last
 * result.
 */
package com.zaldetra.myit.data.storage;

public class MultiTaskListener implements DataStorage.CompleteListener {

    private int mTasksCount;
    private DataStorage.CompleteListener mListener;

    public MultiTaskListener(int count, DataStorage.CompleteListener listener) {
        if (count <= 0) throw new IllegalArgumentException("count <= 0");
        if (listener == null) throw new IllegalArgumentException("listener is null.");

        mTasksCount = count;
        mListener = listener;
    }

    @Override
    public void onOperationCompleted(Object result) {
        // Once the count has reached zero, further calls drive it negative and never fire the
        // wrapped listener again.
        mTasksCount--;
        if (mTasksCount == 0) {
            mListener.onOperationCompleted(result);
        }
    }
}
