/*
 * Stand-in for the RoboSpice library (not served from any repository): a small working replacement
 * written for this app, with only the members the app calls. See SpiceManager.
 */
package com.octo.android.robospice.persistence.springandroid.json.gson;

import android.app.Application;

import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.file.InFileObjectPersister;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the file persister of each result class (the app's subclass says how), all in one cache
 * folder under the application's cache dir.
 */
public abstract class GsonObjectPersisterFactory {

    private final Application application;
    private final File cacheFolder;
    private final Map<Class<?>, InFileObjectPersister<?>> persisters = new HashMap<>();

    public GsonObjectPersisterFactory(Application application) {
        this.application = application;
        this.cacheFolder = new File(application.getCacheDir(), "robospice-cache");
    }

    public abstract <DATA> InFileObjectPersister<DATA> createInFileObjectPersister(Class<DATA> clazz, File cacheFolder) throws CacheCreationException;

    public Application getApplication() {
        return application;
    }

    @SuppressWarnings("unchecked")
    public synchronized <DATA> InFileObjectPersister<DATA> getPersister(Class<DATA> clazz) throws CacheCreationException {
        InFileObjectPersister<DATA> persister = (InFileObjectPersister<DATA>) persisters.get(clazz);
        if (persister == null) {
            persister = createInFileObjectPersister(clazz, cacheFolder);
            persisters.put(clazz, persister);
        }
        return persister;
    }
}
