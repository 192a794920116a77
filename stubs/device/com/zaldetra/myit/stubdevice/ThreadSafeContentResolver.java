package com.zaldetra.myit.stubdevice;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Stand-in for a device behaviour that Robolectric lacks (test side, not part of the app; registered
 * in robolectric.properties): on a device, ContentResolver.notifyChange may be called from any thread.
 * Robolectric's shadow records each notified uri in a plain list, which breaks when the app's storage
 * threads (data/storage/DatabaseStorage) notify at the same time; here one notification goes in at a time.
 */
@Implements(ContentResolver.class)
public class ThreadSafeContentResolver extends ShadowContentResolver {

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        synchronized (ThreadSafeContentResolver.class) {
            super.notifyChange(uri, observer, flags);
        }
    }
}
