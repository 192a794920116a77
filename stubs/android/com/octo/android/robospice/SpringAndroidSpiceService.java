/*
 * Stand-in for the RoboSpice library (not served from any repository): a small working replacement
 * written for this app, with only the members the app calls. See SpiceManager.
 */
package com.octo.android.robospice;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;

import org.springframework.web.client.RestTemplate;

/**
 * What a SpiceManager runs its requests with: the RestTemplate, the cache and the number of
 * threads. SpiceManager creates one instance of the app's subclass per manager (it is not bound as
 * an Android service) and calls onCreate() on start and onDestroy() on shouldStop().
 */
public abstract class SpringAndroidSpiceService extends Service {

    private RestTemplate restTemplate;

    public abstract CacheManager createCacheManager(Application application) throws CacheCreationException;

    public abstract RestTemplate createRestTemplate();

    public int getThreadCount() {
        return 1;
    }

    /** The RestTemplate every request of this service uses, made once by createRestTemplate(). */
    public synchronized RestTemplate getRestTemplate() {
        if (restTemplate == null) {
            restTemplate = createRestTemplate();
        }
        return restTemplate;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
