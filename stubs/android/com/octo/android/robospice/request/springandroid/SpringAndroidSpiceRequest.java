/*
 * Stand-in for the RoboSpice library (not served from any repository): a small working replacement
 * written for this app, with only the members the app calls. See SpiceManager.
 */
package com.octo.android.robospice.request.springandroid;

import com.octo.android.robospice.retry.RetryPolicy;

import org.springframework.web.client.RestTemplate;

/**
 * One network call: SpiceManager hands it the service's RestTemplate and runs loadDataFromNetwork()
 * off the main thread.
 */
public abstract class SpringAndroidSpiceRequest<RESULT> {

    private final Class<RESULT> resultType;
    private RestTemplate restTemplate;
    private RetryPolicy retryPolicy;
    private volatile boolean cancelled;

    public SpringAndroidSpiceRequest(Class<RESULT> resultType) {
        this.resultType = resultType;
    }

    public abstract RESULT loadDataFromNetwork() throws Exception;

    public Class<RESULT> getResultType() {
        return resultType;
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
