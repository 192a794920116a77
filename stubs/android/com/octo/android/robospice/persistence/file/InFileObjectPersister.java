/*
 * Stand-in for the RoboSpice library (not served from any repository): a small working replacement
 * written for this app, with only the members the app calls. See SpiceManager.
 */
package com.octo.android.robospice.persistence.file;

import android.app.Application;

import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.exception.CacheSavingException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps the results of one class in files, one file per cache key, in the given cache folder.
 */
public abstract class InFileObjectPersister<T> {

    private final Application application;
    private final Class<T> handledClass;
    private final File cacheFolder;

    public InFileObjectPersister(Application application, Class<T> handledClass, File cacheFolder) throws CacheCreationException {
        this.application = application;
        this.handledClass = handledClass;
        this.cacheFolder = cacheFolder;
        if (!cacheFolder.isDirectory() && !cacheFolder.mkdirs()) {
            throw new CacheCreationException("Cannot create cache folder " + cacheFolder);
        }
    }

    protected abstract T deserializeData(String data);

    protected abstract void saveData(T data, Object cacheKey) throws IOException, CacheSavingException;

    public Application getApplication() {
        return application;
    }

    public Class<T> getHandledClass() {
        return handledClass;
    }

    public File getCacheFile(Object cacheKey) {
        String name = handledClass.getName() + "_" + cacheKey;
        return new File(cacheFolder, name.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    /** The cached result, or null when there is none or it is older than maxTimeInCache ms. */
    public T loadDataFromCache(Object cacheKey, long maxTimeInCache) throws IOException {
        File file = getCacheFile(cacheKey);
        if (!file.exists() || System.currentTimeMillis() - file.lastModified() > maxTimeInCache) {
            return null;
        }
        return deserializeData(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public T saveDataToCacheAndReturnData(T data, Object cacheKey) throws IOException, CacheSavingException {
        saveData(data, cacheKey);
        return data;
    }
}
