/*
 * Base for the app's REST requests: subclasses implement loadData, and loadDataFromNetwork either
 * runs it or, if loadData carries an enabled MockResponse annotation, parses a bundled asset
 * instead. Paths are joined to the REST URL from the preferences manager. Each request gets its
 * own retry policy, so retry counters are not shared between requests.
 */
package com.zaldetra.myit.spice.request;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.spice.service.MyitSpiceService;
import com.zaldetra.myit.spice.util.SpiceExceptionQualifier;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.PreferencesManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.retry.RetryPolicy;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;

public abstract class BaseRequest<T> extends SpringAndroidSpiceRequest<T> {

    private final Class<T> mResultType;
    private PreferencesManager mPreferencesManager;

    public BaseRequest(Class<T> clazz) {
        super(clazz);
        mResultType = clazz;
        setRetryPolicy(new MyitRetryPolicy());
        mPreferencesManager = MyitApplication.getPreferencesManager();
    }

    protected URI buildUri(String urlEnd) {
        try {
            return new URI(buildUriString(urlEnd));
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Concatenates provided url part with REST URL part depending on the
     * URL structure.
     * @param urlEnd URL part
     * @return concatenated URL string
     */
    protected String buildUriString(String urlEnd) {
        // Only urlEnd's leading slash decides the separator: with REST URL R, both "/a" and "a"
        // give "R/a".
        String format = urlEnd.startsWith("/") ? "%s%s" : "%s/%s";
        return String.format(format, mPreferencesManager.getRestUrl(), urlEnd);
    }

    /**
     * getDeclaredMethod looks only at the runtime class, so loadData must be declared there
     * directly or NoSuchMethodException is thrown. MockResponse has runtime retention, so its
     * annotation is visible here.
     */
    @Override
    public final T loadDataFromNetwork() throws Exception {
        Method method = getClass().getDeclaredMethod("loadData");
        MockResponse config = method.getAnnotation(MockResponse.class);
        if (config != null && config.enabled()) {
            return mockResponse(config.path());
        } else {
            return loadData();
        }
    }

    @SuppressWarnings("unchecked")
    protected T mockResponse(String path) throws IOException {
        InputStream is = MyitApplication.getInstance().getAssets().open(path);
        String json = IOUtils.streamToString(is);
        return MyitSpiceService.createGson().fromJson(json, mResultType);
    }

    protected abstract T loadData() throws Exception;

    private static class MyitRetryPolicy implements RetryPolicy {

        public static final int DEFAULT_RETRY_COUNT = 3;
        public static final long DEFAULT_DELAY_BEFORE_RETRY = 1000;

        private boolean mRetryLastRequest = false;

        private int mMaxAttempts = DEFAULT_RETRY_COUNT;

        /**
         * Returns 0 until a failure occurs. retry() lowers mMaxAttempts from 3 on each failure and
         * latches the flag on an expired session. After that this returns 1 while mMaxAttempts
         * stays positive, so an expired session gives 1, 1, then 0 over three failures.
         */
        @Override
        public int getRetryCount() {
            if (mMaxAttempts <= 0) {
                return mMaxAttempts;
            } else {
                return mRetryLastRequest ? 1 : 0;
            }
        }

        @Override
        public void retry(SpiceException spiceException) {
            if (SpiceExceptionQualifier.isSessionExpired(spiceException)) {
                mRetryLastRequest = true;
            }
            mMaxAttempts--;
        }

        @Override
        public long getDelayBeforeRetry() {
            return DEFAULT_DELAY_BEFORE_RETRY;
        }
    }

}
