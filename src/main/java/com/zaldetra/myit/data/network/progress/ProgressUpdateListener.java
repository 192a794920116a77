package com.zaldetra.myit.data.network.progress;

/**
 * Listener that is notified about the progress of the ProgressResponseBody reading.
 */
public interface ProgressUpdateListener {
    /**
     * Called as the response body is read.
     *
     * @param bytesRead     number of bytes read
     * @param contentLength the total content length
     * @param done          true if the download is completed
     */
    void update(long bytesRead, long contentLength, boolean done);
}
