/*
 * Stand-in for the RoboSpice library (not served from any repository): a small working replacement
 * written for this app, with only the members the app calls. See SpiceManager.
 */
package com.octo.android.robospice.persistence;

import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.file.InFileObjectPersister;
import com.octo.android.robospice.persistence.springandroid.json.gson.GsonObjectPersisterFactory;

import java.util.ArrayList;
import java.util.List;

/** Finds the persister of a result class through the persister factories added to it. */
public class CacheManager {

    private final List<GsonObjectPersisterFactory> factories = new ArrayList<>();

    public void addPersister(GsonObjectPersisterFactory factory) {
        factories.add(factory);
    }

    /** The persister of this result class, or null when no factory was added. */
    public <T> InFileObjectPersister<T> getPersister(Class<T> clazz) throws CacheCreationException {
        return factories.isEmpty() ? null : factories.get(0).getPersister(clazz);
    }
}
