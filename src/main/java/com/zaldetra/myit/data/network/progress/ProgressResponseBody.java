/*
 * Wraps a response body so that each read reports the running byte count to a
 * ProgressUpdateListener. Content type and length come straight from the wrapped body. source()
 * builds one counting, buffered source on first use and returns that same source on every later
 * call.
 */
package com.zaldetra.myit.data.network.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a response body and tells the listener how many bytes have been read as it is consumed.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody mResponseBody;
    private final ProgressUpdateListener mProgressListener;
    private BufferedSource mBufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressUpdateListener progressListener) {
        mResponseBody = responseBody;
        mProgressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return mResponseBody.contentType();
    }

    @Override
    public long contentLength() {
        return mResponseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Caching the source means every caller shares one counter; building a fresh wrapper per
        // call would restart the count at 0.
        if (mBufferedSource == null) {
            mBufferedSource = Okio.buffer(source(mResponseBody.source()));
        }
        return mBufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read returns -1 at the end of the body.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // The listener runs on every read, and once more at the end with done set to true.
                // For example, reads of 8192 and then 100 bytes report 8192, then 8292, then 8292
                // with done. contentLength may be -1 when the length is unknown.
                mProgressListener.update(totalBytesRead, mResponseBody.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
