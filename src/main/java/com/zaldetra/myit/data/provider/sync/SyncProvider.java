/*
 * Declares the sync batches; each reports a single onSuccess(null) to its listener once all of
 * that batch's requests have answered.
 */
package com.zaldetra.myit.data.provider.sync;

import com.zaldetra.myit.data.DataListener;

public interface SyncProvider {

    void syncAll(DataListener<Void> listener, boolean shouldSkipSocial);

    void syncSRDs(DataListener<Void> listener);

    void syncServices(DataListener<Void> listener);

    void syncLocations(DataListener<Void> listener);

    void syncActivityStream(DataListener<Void> listener);

    void syncSupport(DataListener<Void> listener);
}
