/*
 * Stores cached RoboSpice results as UTF-8 JSON files, using the same Gson configuration as the
 * network layer. Reading parses a file's text into the handled class, and writing serializes the
 * object and replaces the file that belongs to the cache key.
 */
package com.zaldetra.myit.spice.service;

import android.app.Application;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.exception.CacheSavingException;
import com.octo.android.robospice.persistence.springandroid.SpringAndroidObjectPersister;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class MyitGsonObjectPersister<T> extends SpringAndroidObjectPersister<T> {

    private final Gson gson;

    public MyitGsonObjectPersister(Application application, Class<T> clazz, File cacheFolder) throws CacheCreationException {
        super(application, clazz, cacheFolder);
        // Using the service's shared Gson keeps the polymorphic adapters in effect for cached
        // data, so an object read from disk is parsed the same way as a fresh response.
        gson = MyitSpiceService.createGson();
    }

    @Override
    protected T deserializeData(String jsonData) {
        // The target class comes from the base persister, which is created for exactly one class.
        return gson.fromJson(jsonData, getHandledClass());
    }

    @Override
    protected void saveData(T data, Object cacheKey) throws IOException, CacheSavingException {
        String jsonData = gson.toJson(data);
        // An empty serialization is refused with CacheSavingException, so no empty cache file is
        // ever written.
        if (StringUtils.isEmpty(jsonData)) {
            throw new CacheSavingException("Data was null and could not be serialized in json");
        }
        // writeStringToFile replaces the file's earlier content instead of appending to it.
        FileUtils.writeStringToFile(getCacheFile(cacheKey), jsonData, "UTF-8");
    }
}
