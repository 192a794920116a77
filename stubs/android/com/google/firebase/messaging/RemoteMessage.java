/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the push service cannot be
 * had here and every served version needs androidx. A plain stand-in written for this app, with only
 * the members the app calls.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** One push message: its data as key/value pairs. */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
